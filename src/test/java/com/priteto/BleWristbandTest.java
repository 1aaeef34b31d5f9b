/*
 * Takes the wristband through its whole cycle on the health tab. It scans and binds through
 * BleFlow, then checks the saved MAC and the app's open connection. Next it reads the band's
 * details on the device screen reached from running. Finally it unbinds and confirms, then checks
 * that the saved MAC is empty, the connection is null, and the device screen has started the main
 * screen.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaRunningActivity;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Health tab: find the wristband, bind and connect it, then unbind it from its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BleWristbandTest {

	@Test
	public void scanBindAndUnbind() throws Exception {
		Activity main = BleFlow.healthTab();
		// scanAndBind clicks the first result only if the list has any. The count check below
		// tells an empty scan apart from a duplicate listing.
		ListView lvScanResults = BleFlow.scanAndBind(main);
		// the band is heard every second of the scan, listed once
		assertEquals(1, lvScanResults.getCount());
		assertTrue(BleFlow.toasted(main.getString(R.string.live_health_connect_success)));
		assertEquals("C1:5A:7E:00:10:01", SharedPreferencesUtil.getWristbandMac());
		assertNotNull(MaApplication.getBleConnection());

		main.findViewById(R.id.tv_running).performClick();
		Activity running = AppFlow.next(main);
		assertEquals(MaRunningActivity.class, running.getClass());
		// The running screen's right title button opens the band's device screen.
		running.findViewById(R.id.btn_right).performClick();
		Activity device = AppFlow.next(running);
		// Half a second of looper time so the device screen has the band's MAC and battery level
		// before they are read.
		BleFlow.idle(500);
		assertEquals("C1:5A:7E:00:10:01", ((TextView) device.findViewById(R.id.tv_mac)).getText().toString());
		assertEquals(main.getString(R.string.live_health_electric_quantity) + "86%",
				((TextView) device.findViewById(R.id.tv_battery)).getText().toString());

		device.findViewById(R.id.btn_unbind_bracelet).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BleFlow.idle(500);
		// Unbinding clears the saved MAC to an empty string, not null.
		assertEquals("", SharedPreferencesUtil.getWristbandMac());
		assertNull(MaApplication.getBleConnection());
		// getNextStartedActivity reads the intent the device screen started after unbinding.
		assertEquals("com.activity.defense.MaMainActivity", shadowOf(device).getNextStartedActivity().getComponent().getClassName());
	}
}
