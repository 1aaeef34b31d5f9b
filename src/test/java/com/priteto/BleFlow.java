package com.priteto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.seldeto.api.StandInServer;
import com.standin.HealthServerStandIn;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper for the wristband screens: Bluetooth on, the health data server stand-in up, logged in, the
 * health tab shown (as its radio button does), and the band "C1s" of the BLE stand-in scanned and bound.
 */
final class BleFlow {
	private BleFlow() {
	}

	static void idle(long s64Ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s64Ms));
	}

	/** Waits up to 3 s (toasts are shown from another thread) for the latest toast to be this text. */
	static boolean toasted(String strText) {
		AppFlow.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 3000);
		return strText.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Login, then the health tab. */
	static Activity healthTab() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		HealthServerStandIn.start();
		HealthServerStandIn.reset();
		StandInServer.reset();
		Activity main = MainScreens.loginToMain();
		main.findViewById(R.id.rb_health).performClick();
		idle(100);
		return main;
	}

	/** A tile of the health tab with no band bound opens the scan dialog: scan, pick the band, connect. */
	static ListView scanAndBind(Activity main) {
		main.findViewById(R.id.tv_running).performClick();
		idle(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(3500);
		ListView lvScanResults = (ListView) dialog.findViewById(R.id.lv_scan_results);
		if (lvScanResults.getCount() > 0) {
			lvScanResults.performItemClick(null, 0, 0);
			idle(1500);
		}
		return lvScanResults;
	}

	/** Login, health tab, band bound and connected. */
	static Activity connected() throws Exception {
		Activity main = healthTab();
		scanAndBind(main);
		return main;
	}
}
