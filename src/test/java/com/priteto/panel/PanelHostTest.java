/*
 * Edits device codes and runs host maintenance commands through the settings screens, checking
 * each result either by reading the value back from the host or by the toast the screen shows.
 * saveCode serves both the doorbell and the siren pages: it types a code, saves with the
 * right-hand button, waits for success and returns what the host now stores, so callers compare it
 * with the code they typed.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.activity.panel.b2c.MaDoorbellSettingActivity;
import com.activity.panel.b2c.MaHiFiHostSirenSettingActivity;
import com.activity.panel.b2c.MaHiFiHostSystemSettingActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: doorbell code, siren code, and the HiFi host's restart, factory reset and check for an update. */
@RunWith(RobolectricTestRunner.class)
public class PanelHostTest {

	private static String saveCode(Activity screen, String strDevId, String strGet, String strCode) {
		EditText etCode = (EditText) screen.findViewById(R.id.et_code);
		etCode.setText(strCode);
		PanelFlow.click(screen, R.id.btn_right);
		PanelFlow.waitForToast(screen, R.string.all_ctrl_success);
		// strGet names the host request whose Code field holds the saved value, so the same helper
		// serves GetDoorBell and GetSiren.
		return XmlDevice.getStrResult(PanelFlow.hostGet(strDevId, strGet, "Code").get("Code"));
	}

	@Test
	public void doorbellCode() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.TWO_ID), R.id.iv_setting);
		Activity doorbell = PanelFlow.openRow(settings, R.id.lv_module, 5);
		assertTrue(doorbell instanceof MaDoorbellSettingActivity);
		EditText etCode = (EditText) doorbell.findViewById(R.id.et_code);
		// The field starts empty and fills only when the device answers, so the test waits before
		// checking the loaded "1234".
		PanelFlow.waitFor(() -> etCode.getText().length() > 0, 10000);
		assertEquals("1234", etCode.getText().toString());
		assertEquals("4321", saveCode(doorbell, PanelFlow.TWO_ID, "GetDoorBell", "4321"));
	}

	@Test
	public void hifiSirenAndSystem() {
		Activity hifiSettings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.HIFI_ID), R.id.iv_more);
		Activity siren = PanelFlow.openRow(hifiSettings, R.id.lv_module, 4);
		assertTrue(siren instanceof MaHiFiHostSirenSettingActivity);
		assertEquals("2468", saveCode(siren, PanelFlow.HIFI_ID, "GetSiren", "2468"));

		Activity system = PanelFlow.openRow(hifiSettings, R.id.lv_module, 6);
		assertTrue(system instanceof MaHiFiHostSystemSettingActivity);
		// Rows 3 and 4 are the restart and the factory reset; each asks for confirmation first,
		// hence the positive dialog button before the toast.
		PanelFlow.tapRow(system, R.id.lv_list, 3);
		PanelFlow.dialogButton(AlertDialog.BUTTON_POSITIVE);
		PanelFlow.waitForToast(system, R.string.all_ctrl_success);
		assertEquals(system.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		PanelFlow.tapRow(system, R.id.lv_list, 4);
		PanelFlow.dialogButton(AlertDialog.BUTTON_POSITIVE);
		PanelFlow.waitForToast(system, R.string.all_ctrl_success);
		assertEquals(system.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		// Row 5 checks for an update and needs no confirmation; with no newer version the screen
		// shows the already-latest toast.
		PanelFlow.tapRow(system, R.id.lv_list, 5);
		PanelFlow.waitForToast(system, R.string.setting_dev_already_latest_version);
		assertEquals(system.getString(R.string.setting_dev_already_latest_version), ShadowToast.getTextOfLatestToast());
	}
}
