/*
 * Runs measurements on the bound band from the health tab, after BleFlow.connected has logged in
 * and connected it. Each test opens a measurement screen from the main screen and taps start. It
 * then advances looper time in steps chosen to fall between the band's messages, checking the
 * screen at each step.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The health tab's measurements on the bound band: heart rate and blood pressure. */
@RunWith(RobolectricTestRunner.class)
public class BleMeasureTest {

	private static String text(Activity activity, int s32Id) {
		return ((TextView) activity.findViewById(s32Id)).getText().toString();
	}

	@Test
	public void heartRateShowsTheResultNotTheLiveReadings() throws Exception {
		Activity main = BleFlow.connected();
		main.findViewById(R.id.tv_heart_rate).performClick();
		Activity heartRate = AppFlow.next(main);
		heartRate.findViewById(R.id.btn_Start_measure_heart_rate).performClick();
		// the band sends three live readings a second apart, then the result
		BleFlow.idle(3500);
		// At 3.5 s the three live readings have come, yet the field still shows 0 and the
		// measuring label is visible. The result arrives within the next second.
		assertEquals("0", text(heartRate, R.id.tv_heart_rate));
		assertEquals(View.VISIBLE, heartRate.findViewById(R.id.tv_being_measured).getVisibility());
		BleFlow.idle(1000);
		assertEquals("72", text(heartRate, R.id.tv_heart_rate));
		assertEquals(View.INVISIBLE, heartRate.findViewById(R.id.tv_being_measured).getVisibility());
	}

	@Test
	public void bloodPressureWaitsForAValidReading() throws Exception {
		Activity main = BleFlow.connected();
		main.findViewById(R.id.tv_blood_pressure).performClick();
		Activity bloodPressure = AppFlow.next(main);
		View btnStart = bloodPressure.findViewById(R.id.btn_start_measurement);
		btnStart.performClick();
		// first reading 0xff/0xff: no value yet, still measuring
		BleFlow.idle(2100);
		// Zero in both fields and an unclickable start button show that the first reading was
		// skipped and measuring goes on. By 4.1 s the valid 118/76 reading has arrived and start
		// works again.
		assertEquals("0", text(bloodPressure, R.id.tv_systolic_blood_pressure));
		assertEquals("0", text(bloodPressure, R.id.tv_diastolic_blood_pressure));
		assertFalse(btnStart.isClickable());
		BleFlow.idle(2000);
		assertEquals("118", text(bloodPressure, R.id.tv_systolic_blood_pressure));
		assertEquals("76", text(bloodPressure, R.id.tv_diastolic_blood_pressure));
		assertTrue(btnStart.isClickable());
	}
}
