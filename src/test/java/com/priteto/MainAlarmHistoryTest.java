package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.seldeto.api.StandInServer;
import com.tech.custom.PullableLoadMoreListView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main screen, alarm history tab: pages of alarms, the time filter, one alarm's screen. */
@RunWith(RobolectricTestRunner.class)
public class MainAlarmHistoryTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	private static void settleList() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		MainScreens.settle();
	}

	/** In the time range dialog, sets one end with the date and time pickers to some minutes ago. */
	private static void pick(Dialog dialog, int s32Button, int s32MinutesAgo) {
		dialog.findViewById(s32Button).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, -s32MinutesAgo);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.timepicker);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		picker.findViewById(R.id.btn_confirm_time).performClick();
	}

	/** Chooses the alarms between some minutes ago and some fewer minutes ago, and waits for the list. */
	private static void chooseRange(MaMainActivity main, int s32StartMinutesAgo, int s32EndMinutesAgo) {
		main.findViewById(R.id.iv_more).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.btn_set_start_time, s32StartMinutesAgo);
		pick(dialog, R.id.btn_set_end_time, s32EndMinutesAgo);
		dialog.findViewById(R.id.btn_confirm).performClick();
		settleList();
	}

	@Test
	public void pagedListTimeFilterAndSingleAlarm() {
		MaMainActivity main = MainScreens.loginToMain();
		MainScreens.settle();
		// The seed's alarm of 30 minutes ago plus eleven new ones: two pages.
		for (int i = 0; i < 11; i++) {
			StandInServer.raiseAlarm("SDT000000003", "1131");
		}
		MainScreens.settle();
		main.findViewById(R.id.rb_alarm_info).performClick();
		settleList();
		PullableLoadMoreListView lvList = (PullableLoadMoreListView) main.findViewById(R.id.lv_list);
		assertEquals(10, lvList.getAdapter().getCount() - 1);

		// A pull up at the end of the list brings the next page.
		for (int i = 0; i < 50 && lvList.getLastVisiblePosition() < lvList.getCount() - 1; i++) {
			lvList.scrollListBy(lvList.getHeight() / 2);
		}
		long s64Now = SystemClock.uptimeMillis();
		lvList.onTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		lvList.onTouchEvent(MotionEvent.obtain(s64Now, s64Now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		settleList();
		assertEquals(12, lvList.getAdapter().getCount() - 1);

		// The chosen time range is the one asked for: only the seed's alarm lies 40 to 20 minutes back.
		chooseRange(main, 40, 20);
		assertEquals(1, lvList.getAdapter().getCount() - 1);

		// Its row opens the alarm's own screen with its details.
		lvList.performItemClick(null, 0, 0);
		Activity single = AppFlow.next(main);
		assertTrue(single instanceof MaSingleAlarmInfoActivity);
		assertEquals("SDT000000001", ((TextView) single.findViewById(R.id.tv_dev_id)).getText().toString());
		assertEquals("Front door", ((TextView) single.findViewById(R.id.tv_sub_dev_name)).getText().toString());
	}

	@Test
	public void emptyTimeRangeEmptiesTheShownList() {
		MaMainActivity main = MainScreens.loginToMain();
		MainScreens.settle();
		main.findViewById(R.id.rb_alarm_info).performClick();
		settleList();
		PullableLoadMoreListView lvList = (PullableLoadMoreListView) main.findViewById(R.id.lv_list);
		assertEquals(1, lvList.getAdapter().getCount() - 1);

		// A time range without alarms empties the shown list: only the footer row stays on screen.
		chooseRange(main, 20, 10);
		assertEquals(0, lvList.getAdapter().getCount() - 1);
		assertEquals(1, lvList.getChildCount());
	}
}
