package com.priteto.periph;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.activity.defense.MaDevColorLedActivity;
import com.activity.defense.MaDevColorTempLedActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The colour lamp and the colour-temperature lamp of a host's peripherals (here the DVR alarm
 * host's): on, brightness, colour or colour temperature, off; the lamp keeps what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriphLampTest {
	private static final String DVR_GD = "SDT000000008";

	@Test
	public void colourAndColourTemperatureLampsAreSwitchedAndSet() {
		Activity gd = PeriphFlow.openDevice(DVR_GD);
		PeriphFlow.click(gd, R.id.btn_peripheral_dev);
		Activity list = PeriphFlow.next(gd);
		ListView lvDevice = (ListView) list.findViewById(R.id.lv_device);

		// kinds in order: door contact, motion, switch, colour lamp (row 7), temperature lamp (row 9)
		PeriphFlow.row(lvDevice, 7).findViewById(R.id.ll_dev).performClick();
		Activity led = PeriphFlow.next(list);
		assertEquals(MaDevColorLedActivity.class, led.getClass());
		PeriphFlow.click(led, R.id.btn_open);
		assertEquals(1, PeriphFlow.s32(lamp(4).get("OnOffStatus")));
		((SeekBar) led.findViewById(R.id.sb_light)).setProgress(40);
		PeriphFlow.settle(null);
		assertEquals(40, PeriphFlow.s32(lamp(4).get("Level")));
		// a touch straight below the centre of the wheel: hue 90 degrees, full saturation
		View wheel = led.findViewById(R.id.hsv_color_view);
		// Hue 90 degrees is scaled to 0..255 with integer maths: 90 × 255 / 360 = 22950 / 360 =
		// 63. A touch at the wheel's rim gives full saturation, 255.
		touch(wheel, wheel.getWidth() / 2f, wheel.getHeight());
		assertEquals(90 * 255 / 360, PeriphFlow.s32(lamp(4).get("Hue")));
		assertEquals(255, PeriphFlow.s32(lamp(4).get("Sat")));
		PeriphFlow.click(led, R.id.btn_close);
		assertEquals(0, PeriphFlow.s32(lamp(4).get("OnOffStatus")));

		PeriphFlow.row(lvDevice, 9).findViewById(R.id.ll_dev).performClick();
		Activity temp = PeriphFlow.next(list);
		assertEquals(MaDevColorTempLedActivity.class, temp.getClass());
		PeriphFlow.click(temp, R.id.btn_open);
		assertEquals(1, PeriphFlow.s32(lamp(5).get("OnOffStatus")));
		View warm = temp.findViewById(R.id.colorWarmView);
		// The middle of the warm view only has to give a colour temperature strictly between 40
		// and 60, not one exact value.
		touch(warm, warm.getWidth() / 2f, warm.getHeight() / 2f);
		assertEquals(true, PeriphFlow.s32(lamp(5).get("ColorTemp")) > 40 && PeriphFlow.s32(lamp(5).get("ColorTemp")) < 60);
		((SeekBar) temp.findViewById(R.id.sb_light)).setProgress(70);
		PeriphFlow.settle(null);
		assertEquals(70, PeriphFlow.s32(lamp(5).get("Level")));
		PeriphFlow.click(temp, R.id.btn_close);
		assertEquals(0, PeriphFlow.s32(lamp(5).get("OnOffStatus")));
	}

	private static void touch(View view, float x, float y) {
		long s64Now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 10, MotionEvent.ACTION_UP, x, y, 0));
		PeriphFlow.settle(null);
	}

	/**
	 * Returns the record whose decoded DevNo matches; an unknown number throws AssertionError.
	 */
	private static Map<?, ?> lamp(int s32DevNo) {
		for (Object o : StandInServer.get().device(DVR_GD).m_hmLists.get("Home/DevList")) {
			if (PeriphFlow.s32(((Map<?, ?>) o).get("DevNo")) == s32DevNo) {
				return (Map<?, ?>) o;
			}
		}
		throw new AssertionError(s32DevNo);
	}
}
