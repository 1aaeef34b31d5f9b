package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.seldeto.api.StandInServer;
import com.tech.custom.PullableLoadMoreListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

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

	private static String ago(long s64Minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - s64Minutes * 60000));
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
		System.out.println("DBG first=" + lvList.getFirstVisiblePosition() + " children=" + lvList.getChildCount() + " c0h=" + (lvList.getChildCount() > 0 ? lvList.getChildAt(0).getHeight() : -1) + " attached=" + lvList.isAttachedToWindow() + " shown=" + lvList.isShown());
		System.out.println("DBG last=" + lvList.getLastVisiblePosition() + " count=" + lvList.getCount() + " h=" + lvList.getHeight() + " slop=" + android.view.ViewConfiguration.get(main).getScaledTouchSlop());
		long s64Now = SystemClock.uptimeMillis();
		lvList.onTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		lvList.onTouchEvent(MotionEvent.obtain(s64Now, s64Now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		System.out.println("DBG2 last=" + lvList.getLastVisiblePosition() + " count=" + lvList.getCount());
		settleList();
		System.out.println("DBG3 last=" + lvList.getLastVisiblePosition() + " count=" + lvList.getCount());
		assertEquals(12, lvList.getAdapter().getCount() - 1);

		// The chosen time range is the one asked for: only the seed's alarm lies 40 to 20 minutes back.
		main.findViewById(R.id.iv_more).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_start_time)).setText(ago(40));
		((EditText) dialog.findViewById(R.id.et_end_time)).setText(ago(20));
		dialog.findViewById(R.id.btn_confirm).performClick();
		settleList();
		assertEquals(1, lvList.getAdapter().getCount() - 1);

		// Its row opens the alarm's own screen with its details.
		lvList.performItemClick(null, 0, 0);
		Activity single = AppFlow.next(main);
		assertTrue(single instanceof MaSingleAlarmInfoActivity);
		assertEquals("SDT000000001", ((TextView) single.findViewById(R.id.tv_dev_id)).getText().toString());
		assertEquals("Front door", ((TextView) single.findViewById(R.id.tv_sub_dev_name)).getText().toString());
	}
}
