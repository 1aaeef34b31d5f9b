/*
 * Drives each way of giving a Wi-Fi panel the home network through the app's real screens, then
 * checks the result on both the screen and the server. Every test starts with AddDevFlow.main()
 * and AddDevFlow.homeWifi(). It then reaches a setup screen in one of two ways: through the device
 * tree's Wi-Fi dialog (setup), or through the add-device selection screen. Next it types the
 * password and starts. Replies come from other threads, so results are awaited with
 * AppFlow.waitFor or by advancing the main looper with BleFlow.idle. Success is read twice: first
 * the screen's success text, then the panel's online state and the Ssid label the server holds for
 * it.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;

import com.activity.defense.MaApConfigActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaMainActivity;
import com.activity.panel.MaWifiSmartConfigAcitvity;
import com.activity.panel.MaWifiSmartConfigEsptouchAcitvity;
import com.seldeto.api.StandInServer;
import com.seldeto.api.StandInWire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Giving a new Wi-Fi panel the home Wi-Fi: through its own access point (the two kinds of panel), by smart
 * config and by EspTouch. Each ends with the app's success message and the panel online with that Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddDevWallClockSleep.class)
public class AddDevWifiTest {
	/**
	 * Device id checked only by the colour-panel test; the other three tests check
	 * AddDevFlow.AP_PANEL instead.
	 */
	private static final String COLOUR_PANEL = "SDT000000051";

	private static String ssidOf(String strDevId) {
		// Reads the Ssid entry of the device's Host/WifiAp labels from StandInServer and turns it
		// into a String with StandInWire.valueOf. After setup, it shows which network the panel
		// was given.
		return StandInWire.valueOf(StandInServer.get().device(strDevId).labels("Host/WifiAp").get("Ssid"));
	}

	/** The offline panel of the tree → Wi-Fi setup → a mode → the kind of panel (0 blue, 1 colour). */
	private static Activity setup(MaMainActivity main, int s32Mode, int s32Kind) {
		// s32Mode is the view id of the mode entry in the Wi-Fi dialog (R.id.tv_ap or
		// R.id.tv_smart). Clicking it leaves an alert dialog whose items are the panel kinds.
		AddDevFlow.configureWifiDialog(main).findViewById(s32Mode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(s32Kind);
		// Picking the kind starts the setup activity from the main screen, so AppFlow.next builds
		// it from main's last started intent.
		return AppFlow.next(main);
	}

	@Test
	public void accessPointMode() {
		MaMainActivity main = AddDevFlow.main();
		AddDevFlow.homeWifi();
		Activity ap = setup(main, R.id.tv_ap, 0);
		assertEquals(MaApConfigActivity.class, ap.getClass());
		// Sends a finished Wi-Fi scan broadcast. The 100 ms of looper time lets its handling run
		// before the SSID field is read.
		ap.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		BleFlow.idle(100);
		assertEquals("HomeNet", ((EditText) ap.findViewById(R.id.et_ssid)).getText().toString());
		((EditText) ap.findViewById(R.id.et_psw)).setText("home-pass");
		ap.findViewById(R.id.btn_start_config).performClick();
		// the phone joins the panel's access point, and the app logs in to the panel there
		AddDevFlow.connectTo("WIFI_PANEL");
		Button btnConfiguring = (Button) ap.findViewById(R.id.btn_configuring);
		// Setup runs on other threads, and under AddDevWallClockSleep their sleeps take real time,
		// so this polls for up to 20 s. waitFor returns quietly on timeout, so the assert below is
		// what reports a failure.
		AppFlow.waitFor(() -> ap.getString(R.string.all_ctrl_success).equals(btnConfiguring.getText().toString()), 20000);
		assertEquals(ap.getString(R.string.all_ctrl_success), btnConfiguring.getText().toString());
		assertTrue(AddDevFlow.online(AddDevFlow.AP_PANEL));
		assertEquals("HomeNet", ssidOf(AddDevFlow.AP_PANEL));
	}

	@Test
	public void accessPointModeColourPanel() {
		MaMainActivity main = AddDevFlow.main();
		AddDevFlow.homeWifi();
		// Here the panel kind is chosen first, on the selection screen, and the mode comes second
		// from its dialog. The setup screen is therefore started from select, not main.
		Activity select = AddDevFlow.selectAddDev(main);
		select.findViewById(R.id.btn_type_wifi_panel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ap).performClick();
		Activity ap = AppFlow.next(select);
		assertEquals(MaApConfigColorHostActivity.class, ap.getClass());
		((EditText) ap.findViewById(R.id.et_psw)).setText("home-pass");
		// the user joins the panel's access point in the phone's settings, then starts
		AddDevFlow.connectTo("WIFI_PANEL");
		ap.findViewById(R.id.btn_start_config).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Button btnConfiguring = (Button) ap.findViewById(R.id.btn_configuring);
		AppFlow.waitFor(() -> ap.getString(R.string.all_ctrl_success).equals(btnConfiguring.getText().toString()), 20000);
		assertEquals(ap.getString(R.string.all_ctrl_success), btnConfiguring.getText().toString());
		// The colour panel's own id is the one expected online with the home SSID.
		assertTrue(AddDevFlow.online(COLOUR_PANEL));
		assertEquals("HomeNet", ssidOf(COLOUR_PANEL));
	}

	@Test
	public void smartConfig() {
		MaMainActivity main = AddDevFlow.main();
		AddDevFlow.homeWifi();
		Activity smart = setup(main, R.id.tv_smart, 0);
		assertEquals(MaWifiSmartConfigAcitvity.class, smart.getClass());
		assertEquals("HomeNet", ((EditText) smart.findViewById(R.id.et_ssid)).getText().toString());
		((EditText) smart.findViewById(R.id.et_psw)).setText("home-pass");
		smart.findViewById(R.id.btn_config).performClick();
		// 2.1 s of looper time, not wall-clock time. The result alert must be showing by then.
		BleFlow.idle(2100);
		// In this mode, success is an alert message rather than the configuring button's text.
		assertEquals(smart.getString(R.string.alert_network_connect_ok),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(AddDevFlow.online(AddDevFlow.AP_PANEL));
		assertEquals("HomeNet", ssidOf(AddDevFlow.AP_PANEL));
	}

	@Test
	public void espTouch() {
		MaMainActivity main = AddDevFlow.main();
		AddDevFlow.homeWifi();
		Activity select = AddDevFlow.selectAddDev(main);
		select.findViewById(R.id.btn_type_wifi_panel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_smart).performClick();
		Activity esp = AppFlow.next(select);
		assertEquals(MaWifiSmartConfigEsptouchAcitvity.class, esp.getClass());
		((EditText) esp.findViewById(R.id.et_psw)).setText("home-pass");
		esp.findViewById(R.id.btn_config).performClick();
		// The progress dialog is captured right after start. The test expects this same dialog's
		// message to change to the result.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Expected text is the success string, then "! SSID=", then the AP_PANEL device id, then
		// the loopback IP and a newline.
		String strDone = esp.getString(R.string.smartconfig_esptouch_success) + "! SSID=" + AddDevFlow.AP_PANEL
				+ ", IP=127.0.0.1\n";
		// String.valueOf keeps the poll from throwing while the message is still null.
		AppFlow.waitFor(() -> strDone.equals(String.valueOf(shadowOf((AlertDialog) progress).getMessage())), 10000);
		assertEquals(strDone, shadowOf((AlertDialog) progress).getMessage().toString());
		assertTrue(AddDevFlow.online(AddDevFlow.AP_PANEL));
		assertEquals("HomeNet", ssidOf(AddDevFlow.AP_PANEL));
	}
}
