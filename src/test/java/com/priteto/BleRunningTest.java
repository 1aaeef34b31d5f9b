/*
 * Checks the running screen after the band is bound. First it confirms the day's step count is
 * uploaded, by waiting for the record the server's answer saves. It then checks the step, distance
 * and calorie fields, and sets a goal. The goal is set by a simulated drag on the dialog's picker,
 * so the test depends on the picker's row height.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.util.DateUtil;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Running: today's steps from the band, uploaded to the health server; the goal (none yet, then one set). */
@RunWith(RobolectricTestRunner.class)
public class BleRunningTest {

	private static String text(Activity activity, int s32Id) {
		return ((TextView) activity.findViewById(s32Id)).getText().toString();
	}

	/**
	 * Sends down, move and up events 50 ms apart, at x 10 and moving from y 300 by dy. A negative
	 * dy drags upwards.
	 */
	private static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	@Test
	public void stepsUploadAndGoal() throws Exception {
		Activity main = BleFlow.connected();
		// the steps the band synced on connecting are uploaded; the server's answer saves the record
		String strRecord = "C1:5A:7E:00:10:01#" + DateUtil.getCurrentDate() + "#6480";
		AppFlow.waitFor(() -> strRecord.equals(SharedPreferencesUtil.getWristbandStep()), 5000);
		assertEquals(strRecord, SharedPreferencesUtil.getWristbandStep());

		main.findViewById(R.id.tv_running).performClick();
		Activity running = AppFlow.next(main);
		BleFlow.idle(500);
		// The step count the band synced on connecting is the one the screen shows.
		assertEquals(main.getString(R.string.live_health_step_s, 6480), text(running, R.id.tv_step_number));
		assertEquals("4536", text(running, R.id.tv_distance));
		assertEquals("259", text(running, R.id.tv_calorie));
		// a band with no goal yet: 0, and no progress
		assertEquals(main.getString(R.string.live_health_aims, 0), text(running, R.id.tv_target_they_count));
		assertEquals(View.INVISIBLE, running.findViewById(R.id.ll_target).getVisibility());

		running.findViewById(R.id.tv_set_target).performClick();
		BleFlow.idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// 2000, 3000, … : four rows up is 6000
		float rowHeight = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				running.getResources().getDisplayMetrics());
		drag(dialog.findViewById(R.id.second_pv), -4 * rowHeight);
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Confirming the dialog updates the goal text at once, with no idle needed.
		assertEquals(main.getString(R.string.live_health_aims, 6000), text(running, R.id.tv_target_they_count));
		// 6480 of 6000: goal reached
		assertEquals(View.VISIBLE, running.findViewById(R.id.ll_target).getVisibility());
	}
}
