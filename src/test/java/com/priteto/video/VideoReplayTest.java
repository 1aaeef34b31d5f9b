package com.priteto.video;

import static com.priteto.video.VideoFlow.click;
import static com.priteto.video.VideoFlow.find;
import static com.priteto.video.VideoFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.activity.defense.MaReplayActivity;
import com.priteto.R;
import com.view.RealView;
import com.view.TimeBarScaleView;
import com.view.calendarview.CalendarView;
import com.view.calendarview.CustomViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Replay (camera → functions → replay): a day picked in the calendar, the server's recordings of it
 * on the time bar, playing from the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoReplayTest {

	@SuppressWarnings("unchecked")
	@Test
	public void pickDayAndPlayTheServersRecording() throws Exception {
		Activity ipc = VideoFlow.openDevice(VideoFlow.IPC);
		VideoFlow.tab(ipc, 1);
		click(ipc, R.id.btn_replay);
		Activity replay = VideoFlow.next(ipc);
		assertTrue(replay instanceof MaReplayActivity);

		click(replay, R.id.iv_more);
		Dialog calendar = ShadowDialog.getLatestDialog();
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.viewpager);
		CalendarView month = ((CustomViewPagerAdapter<CalendarView>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 5];
		// the fourth row of days (cell 24 under the weekday row), middle column: the 25th less the weekday of the 1st
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int s32Day = 25 - (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
		float x = month.getWidth() * 3.5f / 7, y = month.getHeight() * 4.5f / 7;
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		calendar.findViewById(R.id.btn_positive).performClick();
		settle(null);
		assertFalse(calendar.isShowing());
		settle(null);

		click(replay, R.id.btn_ctrl);
		RealView video = find(replay.findViewById(R.id.layout_video), RealView.class);
		assertTrue(video.isPlay());
		// the first recording the server keeps starts at 01:00:00
		assertEquals("01:00:00", ((TextView) video.findViewById(R.id.tv_timeStart)).getText().toString());
		// the time bar holds the day the server answered for: the day picked
		Field day = TimeBarScaleView.class.getDeclaredField("m_s8Day");
		day.setAccessible(true);
		assertEquals(s32Day, ((Byte) day.get(replay.findViewById(R.id.tbv_time))).intValue());
	}
}
