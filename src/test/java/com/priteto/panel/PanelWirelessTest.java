/*
 * Walks the wireless device screens for several panel kinds, checking list sizes, the codes shown
 * and the codes the host stores. wirelessMenu opens the legacy home from a logged-in main screen
 * and goes through its settings grid to the wireless menu; its rows 1, 2 and 3 open sensors,
 * switches and the combined device list, and on the Wi-Fi panel row 0 opens the switch scan.
 * Changes go through child screens: an edit screen is filled and the test returns to its parent,
 * so success toasts are often awaited on the parent. The Max and Wi-Fi panels reach remotes,
 * switches and zones from their own settings list.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.MaIndexActivity;
import com.activity.panel.SettingAlarmDevConfigActivity;
import com.activity.panel.SettingFskSingleStatusActivity;
import com.activity.panel.SettingFskWirelessConfigActivity;
import com.activity.panel.SettingSingleSensorExActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingWirelessSwitchScanActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: wireless remotes, sensors and switches by kind; learning and deleting; Wi-Fi panels' zones and switches. */
@RunWith(RobolectricTestRunner.class)
public class PanelWirelessTest {

	/** The wireless menu of the settings grid of the legacy home (MaIndexActivity). */
	static Activity wirelessMenu(String strDevId) {
		// Logs in afresh; the two-argument form is for tests that need the same main screen again.
		return wirelessMenu(PanelFlow.login(strDevId), strDevId);
	}

	static Activity wirelessMenu(Activity main, String strDevId) {
		Activity home = PanelFlow.open(new Intent(main, MaIndexActivity.class).putExtra("IT_HMDATA", PanelFlow.deviceMap(main, strDevId)));
		// iv_more opens the settings grid, where item 4 is the wireless menu.
		return PanelFlow.openRow(PanelFlow.tap(home, R.id.iv_more), R.id.gv_setting, 4);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void sensorsAndSwitchesByKind() {
		Activity menu = wirelessMenu(PanelFlow.TWO_ID);
		Activity sensors = PanelFlow.openRow(menu, R.id.lv_setting_system, 1);
		assertEquals(menu.getString(R.string.wireless_title_sensor), title(sensors));
		// 16 sensor slots are listed, so row 3 is slot 4.
		PanelFlow.waitRows(sensors, R.id.lv_list, 16);
		// A code for the free sensor slot 4 goes to the panel.
		Activity code = PanelFlow.openRow(sensors, R.id.lv_list, 3);
		PanelFlow.edit(code, "123123123");
		PanelFlow.back(sensors, code);
		// The code is sent when the edit screen is closed, so the toast appears on the sensor
		// list.
		PanelFlow.waitForToast(sensors, R.string.all_ctrl_success);
		// Host index 3 is slot 4 counted from 0.
		assertEquals("123123123", XmlDevice.getStrResult(PanelFlow.hostLeaf(PanelFlow.TWO_ID, "GetSensor", 3)));

		Activity switches = PanelFlow.openRow(menu, R.id.lv_setting_system, 2);
		assertEquals(menu.getString(R.string.wireless_title_switch), title(switches));
		ListView lvSwitch = PanelFlow.waitRows(switches, R.id.lv_list, 8);
		// Switch codes show their middle group 112 higher.
		assertEquals("100117100", ((TextView) PanelFlow.rowView(lvSwitch, 0).findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void learnAndDelete() {
		Activity devices = PanelFlow.openRow(wirelessMenu(PanelFlow.TWO_ID), R.id.lv_setting_system, 3);
		assertTrue(devices instanceof SettingAlarmDevConfigActivity);
		// 2 remotes, 3 sensors and 1 switch.
		ListView lvDevices = PanelFlow.waitRows(devices, R.id.lv_list, 6);
		assertEquals(6, PanelFlow.rows(lvDevices));

		// The iv_more button begins learning; the wait ends once a dialog shows the learned code
		// 201202203.
		PanelFlow.click(devices, R.id.iv_more);
		PanelFlow.waitFor(() -> AlertDialogs.showing() && AlertDialogs.message().contains("201202203"), 10000);
		PanelFlow.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// Confirming adds the learned device, so the list grows from 6 to 7 and the host stores
		// its code at sensor index 3, the free slot.
		PanelFlow.waitRows(devices, R.id.lv_list, 7);
		assertEquals("201202203", XmlDevice.getStrResult(PanelFlow.hostLeaf(PanelFlow.TWO_ID, "GetSensor", 3)));

		// The long-click listener is called directly with position 0 and no row view; the host
		// check below shows row 0 is remote 0.
		lvDevices.getOnItemLongClickListener().onItemLongClick(lvDevices, null, 0, 0);
		PanelFlow.dialogButton(AlertDialog.BUTTON_POSITIVE);
		PanelFlow.waitRows(devices, R.id.lv_list, 6);
		// Deleting leaves all zeros in remote index 0 and the list shrinks back to 6.
		assertEquals("000000000", XmlDevice.getStrResult(PanelFlow.hostLeaf(PanelFlow.TWO_ID, "GetRemote", 0)));
	}

	@Test
	public void maxSensorEditedOnItsScreen() {
		Activity sensors = PanelFlow.openRow(wirelessMenu(PanelFlow.MAX_ID), R.id.lv_setting_system, 1);
		// The list is kept so its first row can be checked after returning from the sensor screen.
		ListView lvSensors = PanelFlow.waitRows(sensors, R.id.lv_list, 6);
		Activity sensor = PanelFlow.openRow(sensors, R.id.lv_list, 0);
		assertTrue(sensor instanceof SettingSingleSensorExActivity);
		Activity code = PanelFlow.openRow(sensor, R.id.lv_setting_system, 0);
		PanelFlow.edit(code, "111222111");
		PanelFlow.back(sensor, code);
		// This sensor screen saves itself with btn_right, whereas the sensor list of the two-id
		// panel sends on return.
		PanelFlow.click(sensor, R.id.btn_right);
		PanelFlow.waitForToast(sensor, R.string.all_ctrl_success);
		PanelFlow.back(sensors, sensor);
		// Checks that the list row shows the new code after return and that host item 0 stores the
		// same code.
		assertEquals("111222111", ((TextView) PanelFlow.rowView(lvSensors, 0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("111222111", XmlDevice.getStrResult(PanelFlow.hostItem(PanelFlow.MAX_ID, "GetSensorEx", 0).get("Code")));
	}

	@Test
	public void maxPanelSettingRowsOpenTheirKinds() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.MAX_ID), R.id.iv_setting);
		// Row 0 is the partitions; the remote and switch rows follow it.
		Activity remotes = PanelFlow.openRow(settings, R.id.lv_module, 1);
		assertTrue(remotes instanceof SettingWirelessDeviceActivity);
		assertEquals(settings.getString(R.string.wireless_remote), title(remotes));
		// The remote list is expected to show 8 rows.
		PanelFlow.waitRows(remotes, R.id.lv_list, 8);
		Activity switches = PanelFlow.openRow(settings, R.id.lv_module, 3);
		assertEquals(settings.getString(R.string.wireless_title_switch), title(switches));
	}

	@Test
	public void wifiPanelZonesAndSwitchScan() {
		Activity main = PanelFlow.login(PanelFlow.WIFI_ID);
		// The same main screen serves both the wireless menu and, below, tapDevice, so the test
		// logs in once.
		Activity scan = PanelFlow.openRow(wirelessMenu(main, PanelFlow.WIFI_ID), R.id.lv_setting_system, 0);
		assertTrue(scan instanceof SettingWirelessSwitchScanActivity);
		PanelFlow.waitRows(scan, R.id.lv_setting_system, 1);
		PanelFlow.click(scan, R.id.iv_more);
		// Scanning adds one row to the single starting row; row 1 shows the found switch's
		// address.
		ListView lvScan = PanelFlow.waitRows(scan, R.id.lv_setting_system, 2);
		assertEquals("AC:12:03:00:00:02", ((TextView) PanelFlow.rowView(lvScan, 1).findViewById(R.id.tv_content)).getText().toString());

		Activity settings = PanelFlow.tap(PanelFlow.tapDevice(main, PanelFlow.WIFI_ID), R.id.iv_setting);
		Activity zones = PanelFlow.openRow(settings, R.id.lv_module, 0);
		assertTrue(zones instanceof SettingFskWirelessConfigActivity);
		PanelFlow.waitRows(zones, R.id.lv_list, 3);
		Activity zone = PanelFlow.openRow(zones, R.id.lv_list, 1);
		assertTrue(zone instanceof SettingFskSingleStatusActivity);
		ListView lvStatus = PanelFlow.waitRows(zone, R.id.lv_setting_system, 5);
		// Rows 0 and 1 of the second zone's status page are compared with the exact texts "2" and
		// "3.7".
		assertEquals("2", ((TextView) PanelFlow.rowView(lvStatus, 0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("3.7", ((TextView) PanelFlow.rowView(lvStatus, 1).findViewById(R.id.tv_content)).getText().toString());
	}
}
