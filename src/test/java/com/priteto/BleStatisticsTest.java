package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Statistics: the past week's blood pressure from the health server, drawn oldest to newest. */
@RunWith(RobolectricTestRunner.class)
public class BleStatisticsTest {

	/** The health server's week (oldest first), as seeded: systolic and diastolic. */
	private static final int[][] WEEK = { { 118, 121, 116, 124, 119, 117, 120 }, { 76, 79, 75, 81, 77, 74, 78 } };

	@Test
	public void bloodPressureCurveOfThePastWeek() throws Exception {
		Activity main = BleFlow.connected();
		main.findViewById(R.id.tv_statistics).performClick();
		Activity statistics = AppFlow.next(main);
		statistics.findViewById(R.id.btn_blood_pressure).performClick();
		View chart = ((ViewGroup) statistics.findViewById(R.id.ll_content)).getChildAt(2);
		AppFlow.waitFor(() -> false, 3000);
		assertEquals(View.VISIBLE, chart.getVisibility());

		chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 600, 400);
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowLegacyCanvas shadowCanvas = (ShadowLegacyCanvas) shadowOf(canvas);
		// a dot per day per line, each as high as its value: the later the day, the further right
		assertEquals(14, shadowCanvas.getCirclePaintHistoryCount());
		for (int l = 0; l < 2; l++) {
			for (int i = 0; i < 6; i++) {
				float y0 = shadowCanvas.getDrawnCircle(7 * l + i).centerY;
				float y1 = shadowCanvas.getDrawnCircle(7 * l + i + 1).centerY;
				assertEquals("line " + l + " day " + i, Integer.signum(WEEK[l][i + 1] - WEEK[l][i]),
						(int) Math.signum(y0 - y1));
			}
		}
	}
}
