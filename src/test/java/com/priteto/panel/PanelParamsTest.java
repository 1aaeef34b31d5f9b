/*
 * Opens panel settings pages, edits one row on each and saves, checking the value shown before the
 * edit and the one the host stores after it. editAndSave does that round trip for any page built
 * on lv_setting_system, given the row count to wait for, the row, the expected old text, the new
 * text and the host request and field to read back. The Wi-Fi test then confirms the reboot prompt
 * and waits for the wait dialog to close. The GPRS and network pages are reached through the
 * legacy home's settings grid.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.MaIndexActivity;
import com.activity.panel.SettingAlarmGprsActivity;
import com.activity.panel.SettingEmailActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.SettingWifiActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: e-mail, GPRS, the panel's Wi-Fi (with reboot), network, time server, system: shown, edited, read back. */
@RunWith(RobolectricTestRunner.class)
public class PanelParamsTest {

	/** Checks that the row shows the device's value, edits it, saves and returns the panel's new value. */
	private static String editAndSave(Activity screen, int s32Rows, int s32Row, String strShown, String strValue, String strGet,
			String strLabel) {
		// Waiting for the full row count lets the device values load before the shown text is
		// compared.
		ListView lv = PanelFlow.waitRows(screen, R.id.lv_setting_system, s32Rows);
		assertEquals(strShown, ((TextView) PanelFlow.rowView(lv, s32Row).findViewById(R.id.tv_content)).getText().toString());
		// The row edit reuses the helper of PanelCenterTest, so both tests edit rows the same way.
		PanelCenterTest.editRow(screen, s32Row, strValue);
		PanelFlow.click(screen, R.id.btn_right);
		PanelFlow.waitForToast(screen, R.string.all_ctrl_success);
		// The returned value comes from the host, not the screen, so the caller proves the edit
		// reached the panel.
		return XmlDevice.getStrResult(PanelFlow.hostGet(PanelFlow.PANEL_ID, strGet, strLabel).get(strLabel));
	}

	@Test
	public void systemPagesOfThePanel() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		// Row 8 of the settings list is the system menu; its rows 0, 2 and 4 open the time server,
		// e-mail and system parameter pages.
		Activity system = PanelFlow.openRow(settings, R.id.lv_module, 8);

		Activity time = PanelFlow.openRow(system, R.id.lv_list, 0);
		assertTrue(time instanceof SettingTimeServerActivity);
		assertEquals("time.example.com", editAndSave(time, 3, 1, "pool.ntp.org", "time.example.com", "GetNtp", "Server"));
		Activity email = PanelFlow.openRow(system, R.id.lv_list, 2);
		assertTrue(email instanceof SettingEmailActivity);
		assertEquals("587", editAndSave(email, 5, 1, "25", "587", "GetEmail", "Port"));
		Activity params = PanelFlow.openRow(system, R.id.lv_list, 4);
		assertTrue(params instanceof SettingSystemActivity);
		assertEquals("45", editAndSave(params, 4, 0, "30", "45", "GetSys", "InDelay"));
	}

	@Test
	public void wifiOfThePanelWithReboot() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		Activity wifi = PanelFlow.openRow(settings, R.id.lv_module, 7);
		assertTrue(wifi instanceof SettingWifiActivity);
		// The password row shows a masked value while the host returns the real one, so the shown
		// and saved texts differ.
		assertEquals("newpass1", editAndSave(wifi, 3, 2, "********", "newpass1", "GetWifiAp", "Pwd"));
		// Saved: the panel is asked to restart onto it.
		assertTrue(AlertDialogs.message().equals(wifi.getString(R.string.setting_wifi_reboot_now)));
		PanelFlow.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// After the reboot is confirmed the latest dialog is the wait dialog; the test passes only
		// when it closes by itself.
		Dialog wait = ShadowDialog.getLatestDialog();
		PanelFlow.waitFor(() -> !wait.isShowing(), 10000);
		assertFalse(wait.isShowing());
	}

	@Test
	public void gprsAndNetworkOfTheSettingsGrid() {
		Activity main = PanelFlow.login(PanelFlow.PANEL_ID);
		Activity home = PanelFlow.open(new Intent(main, MaIndexActivity.class).putExtra("IT_HMDATA", PanelFlow.deviceMap(main, PanelFlow.PANEL_ID)));
		Activity grid = PanelFlow.tap(home, R.id.iv_more);
		// In the grid, item 8 is GPRS and item 1 is the network page.
		Activity gprs = PanelFlow.openRow(grid, R.id.gv_setting, 8);
		assertTrue(gprs instanceof SettingAlarmGprsActivity);
		assertEquals("iot.example", editAndSave(gprs, 3, 0, "internet", "iot.example", "GetGprs", "Apn"));
		Activity net = PanelFlow.openRow(grid, R.id.gv_setting, 1);
		assertTrue(net instanceof SettingNetWorkActivity);
		assertEquals("8080", editAndSave(net, 7, 6, "80", "8080", "GetNet", "Port"));
	}
}
