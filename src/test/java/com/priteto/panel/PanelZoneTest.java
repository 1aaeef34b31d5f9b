/*
 * Checks the zone screens: the zone list loaded in two pages, a single zone edited and read back,
 * a zone-group interval and the Max panel's keyboard areas. Edits go through child screens: a
 * value screen is filled, the test goes back, and the parent saves with btn_right before the host
 * item is read. grid opens the legacy home's settings grid, whose item 5 is the zone menu.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.MaIndexActivity;
import com.activity.panel.SettingSingleZoneAreaActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.activity.panel.SettingZoneGroupActivity;
import com.activity.panel.SettingZoneKeyboardActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: zones listed page by page and one edited and read back; zone groups; keyboard areas. */
@RunWith(RobolectricTestRunner.class)
public class PanelZoneTest {

	@Test
	public void zonesPagedEditedAndReadBack() {
		Activity home = PanelFlow.openDevice(PanelFlow.PANEL_ID);
		Activity settings = PanelFlow.tap(home, R.id.iv_setting);
		Activity zones = PanelFlow.openRow(settings, R.id.lv_module, 3);
		assertTrue(zones instanceof SettingZoneAreaActivity);
		// 24 zones in two pages (the second when the list is scrolled to its end); zone 3 reports no
		// name and gets no row.
		ListView lvZones = PanelFlow.waitRows(zones, R.id.lv_list, 19);
		// The first page gives 19 rows, 20 zones less nameless zone 3; scrolling loads the rest,
		// 24 zones less that one giving 23.
		PanelFlow.scrollToEnd(lvZones);
		PanelFlow.waitRows(zones, R.id.lv_list, 23);
		assertEquals(23, PanelFlow.rows(lvZones));

		// Row 3 is zone 4 (the row after the nameless zone).
		Activity zone = PanelFlow.openRow(zones, R.id.lv_list, 2);
		assertTrue(zone instanceof SettingSingleZoneAreaActivity);
		// The title confirms that row 2 opened zone 4.
		assertEquals(zones.getString(R.string.all_zone) + "4:", ((TextView) zone.findViewById(R.id.tv_title)).getText().toString());
		Activity name = PanelFlow.openRow(zone, R.id.lv_setting_system, 0);
		PanelFlow.edit(name, "Lounge");
		PanelFlow.back(zone, name);
		Activity type = PanelFlow.openRow(zone, R.id.lv_setting_system, 1);
		// Row 5 of the type chooser sets the zone type to 5, as the host check below confirms.
		PanelFlow.tapRow(type, R.id.lv_setting_system, 5);
		PanelFlow.back(zone, type);
		// Name and type are sent together by this one save.
		PanelFlow.click(zone, R.id.btn_right);
		PanelFlow.waitForToast(zone, R.string.all_ctrl_success);
		PanelFlow.back(zones, zone);

		// After returning, row 2 of the zone list shows the new name.
		assertEquals("Lounge", ((TextView) PanelFlow.rowView(lvZones, 2).findViewById(R.id.tv_content)).getText().toString());
		// Host item 3 is zone 4 counted from 0.
		HashMap<String, String> hmZone = PanelFlow.hostItem(PanelFlow.PANEL_ID, "GetZone", 3);
		assertEquals("Lounge", XmlDevice.getStrResult(hmZone.get("Name")));
		assertEquals(5, XmlDevice.getS32Value(hmZone.get("Type")));

		// Zone 1 has a linked camera (channel 1 of the camera SDT000000003).
		Activity first = PanelFlow.openRow(zones, R.id.lv_list, 0);
		ListView lvFirst = PanelFlow.waitRows(first, R.id.lv_setting_system, 5);
		// Row 4 joins the camera id and channel as "SDT000000003-CH1".
		assertEquals("SDT000000003-CH1", ((TextView) PanelFlow.rowView(lvFirst, 4).findViewById(R.id.tv_content)).getText().toString());
	}

	/** The settings grid of the legacy home (MaIndexActivity), as it opens for the device. */
	private static Activity grid(String strDevId) {
		Activity main = PanelFlow.login(strDevId);
		Activity home = PanelFlow.open(new Intent(main, MaIndexActivity.class).putExtra("IT_HMDATA", PanelFlow.deviceMap(main, strDevId)));
		// Each call logs in again, so every test starts from a fresh main screen.
		return PanelFlow.tap(home, R.id.iv_more);
	}

	@Test
	public void zoneGroupsOfPanel() {
		Activity zoneMenu = PanelFlow.openRow(grid(PanelFlow.PANEL_ID), R.id.gv_setting, 5);
		Activity groups = PanelFlow.openRow(zoneMenu, R.id.lv_setting_system, 1);
		assertTrue(groups instanceof SettingZoneGroupActivity);
		// Four groups are awaited; row 1 opens the second group, whose row 2 is the interval.
		PanelFlow.waitRows(groups, R.id.lv_list, 4);
		Activity group = PanelFlow.openRow(groups, R.id.lv_list, 1);
		Activity interval = PanelFlow.openRow(group, R.id.lv_setting_system, 2);
		PanelFlow.edit(interval, "45");
		PanelFlow.back(group, interval);
		PanelFlow.click(group, R.id.btn_right);
		PanelFlow.waitForToast(group, R.string.all_ctrl_success);
		// The host's overlap-zone item 1 must store the interval 45.
		assertEquals(45, XmlDevice.getS32Value(PanelFlow.hostItem(PanelFlow.PANEL_ID, "GetOverlapZone", 1).get("Interval")));
	}

	@Test
	public void keyboardAreasOfMaxPanel() {
		Activity zoneMenu = PanelFlow.openRow(grid(PanelFlow.MAX_ID), R.id.gv_setting, 5);
		Activity keyboards = PanelFlow.openRow(zoneMenu, R.id.lv_setting_system, 1);
		assertTrue(keyboards instanceof SettingZoneKeyboardActivity);
		PanelFlow.waitRows(keyboards, R.id.lv_list, 4);
		// Keyboard 2 receives area 3; area 1 is added.
		Activity areas = PanelFlow.openRow(keyboards, R.id.lv_list, 1);
		// Area 3 arrives checked from the host; area 1 is added to it.
		assertTrue(((CheckBox) areas.findViewById(R.id.cb_area3)).isChecked());
		((CheckBox) areas.findViewById(R.id.cb_area1)).setChecked(true);
		PanelFlow.click(areas, R.id.btn_right);
		PanelFlow.back(keyboards, areas);
		// The toast is awaited on the keyboard list, after going back to it.
		PanelFlow.waitForToast(keyboards, R.string.all_ctrl_success);
		// Keyboard index 1 now stores the Area string "0101".
		assertEquals("0101", XmlDevice.getStrResult(PanelFlow.hostItem(PanelFlow.MAX_ID, "GetKeyboard", 1).get("Area")));
	}
}
