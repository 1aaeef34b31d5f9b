/*
 * Checks the track screen by drawing its map view into an off-screen canvas and reading what
 * Robolectric's legacy canvas shadow recorded. The test opens the screen from the device tree for
 * SDT000000003 and draws once for the default range. It then sets a narrower range through the
 * range dialog's two time dialogs and draws again. A recorded path paint counts as the track line,
 * and "Bitmap" in the canvas description counts as the marker.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.activity.defense.MaHistoryPosActivity;
import com.activity.defense.MaMainActivity;
import com.seldeto.api.StandInServer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** A device's track (long press → Track): the last day's positions as a marker and a red line; another range. */
@RunWith(RobolectricTestRunner.class)
public class BleHistoryPosTest {

	/**
	 * A fixed 400×400 measure and layout give the view a size without a window. Each call makes a
	 * new canvas, so the recorded history covers this draw alone.
	 */
	private static ShadowLegacyCanvas drawn(View mapView) {
		mapView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 400, 400);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		mapView.draw(canvas);
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	/** Sets one end of the range through the time dialogs, hours before now. */
	private static void setTime(Dialog range, int s32ButtonId, int s32HoursAgo) {
		range.findViewById(s32ButtonId).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		Calendar calendar = Calendar.getInstance();
		// Subtracting hours can cross midnight, which is why the date picker is set as well as the
		// time. For example, 36 hours before 10:00 on the 3rd is 22:00 on the 1st.
		calendar.add(Calendar.HOUR_OF_DAY, -s32HoursAgo);
		((DatePicker) time.findViewById(R.id.datepicker)).updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		TimePicker timePicker = (TimePicker) time.findViewById(R.id.timepicker);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		time.findViewById(R.id.btn_confirm_time).performClick();
	}

	@Test
	public void trackOfTheLastDayThenAnotherRange() {
		// Resets server state so changes from earlier tests don't alter the positions returned.
		StandInServer.reset();
		MaMainActivity main = MainScreens.loginToMain();
		MainScreens.longPress(MainScreens.tree(main), MainScreens.rowOf(MainScreens.tree(main), "SDT000000003"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_history_pos).performClick();
		Activity track = AppFlow.next(main);
		assertEquals(MaHistoryPosActivity.class, track.getClass());
		MainScreens.settle();
		View mapView = track.findViewById(R.id.mapView);
		ShadowLegacyCanvas canvas = drawn(mapView);
		assertEquals(1, canvas.getPathPaintHistoryCount());
		// The path paint's ARGB colour: alpha 0xAA over pure red.
		assertEquals(0xAAFF0000, canvas.getDrawnPathPaint(0).getColor());
		assertTrue(canvas.getDescription().contains("Bitmap"));

		// a range with one position: the marker alone, the last day's line gone
		track.findViewById(R.id.iv_more).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		// Start 36 h ago and end 30 h ago: a six-hour window that lies entirely outside the last
		// day.
		setTime(range, R.id.btn_set_start_time, 36);
		setTime(range, R.id.btn_set_end_time, 30);
		range.findViewById(R.id.btn_confirm).performClick();
		MainScreens.settle();
		canvas = drawn(mapView);
		// No path recorded on the new canvas: the earlier range's line is not redrawn.
		assertEquals(0, canvas.getPathPaintHistoryCount());
		assertTrue(canvas.getDescription().contains("Bitmap"));
	}
}
