/*
 * Exercises zone bypass, timed arming, partition status and RFID cards, confirming each change in
 * the host's stored data. Bypass reads both the screen's adapter list and the host status, waiting
 * until the adapter holds the new value. Timed arming drives the wheel dialog through pickTime,
 * which sets both wheels, confirms and idles so the next dialog is in place. Each dialog is
 * fetched as the latest one, so the steps must follow the order the screens open them. The Max
 * panel's area spinner result is read straight from StandInServer's device lists.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.panel.MaIndexActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingPartitionStatusActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.tech.time.WheelView;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job: bypass and restore a zone; timed arming set with the wheels; partition status; RFID cards. */
@RunWith(RobolectricTestRunner.class)
public class PanelZoneControlTest {

	@Test
	public void bypassAndRestore() {
		Activity main = PanelFlow.login(PanelFlow.PANEL_ID);
		Activity home = PanelFlow.open(new Intent(main, MaIndexActivity.class).putExtra("IT_HMDATA", PanelFlow.deviceMap(main, PanelFlow.PANEL_ID)));
		Activity bypass = PanelFlow.openRow(home, R.id.lv_module, 0);
		assertTrue(bypass instanceof SettingBypassActivity);
		// 20 rows are awaited; row 1 is zone 2.
		ListView lvZones = PanelFlow.waitRows(bypass, R.id.lv_list, 20);
		// Zone 2 bypassed (bit 2 of its status), then restored.
		PanelFlow.slide(PanelFlow.rowView(lvZones, 1).findViewById(R.id.sbtn_zone_bypass), true);
		// Status 1 with bit 2 set is 1 + 4 = 5; the test waits for the adapter to hold it before
		// reading the host.
		PanelFlow.waitFor(() -> zones(lvZones).get(1) == 5, 10000);
		assertEquals(5, status(1));
		PanelFlow.slide(PanelFlow.rowView(lvZones, 1).findViewById(R.id.sbtn_zone_bypass), false);
		// Clearing bit 2 takes 5 back to 1.
		PanelFlow.waitFor(() -> zones(lvZones).get(1) == 1, 10000);
		assertEquals(1, status(1));
	}

	/** The zone states the screen holds. */
	private static List<Integer> zones(ListView lv) {
		// A list with header or footer views hands out a HeaderViewListAdapter, so the bypass
		// adapter must be unwrapped; casting getAdapter directly would fail.
		return ((MaSettingZoneBypassAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getList();
	}

	private static int status(int s32Zone) {
		// s32Zone is the host index counted from 0, so status(1) is zone 2.
		return XmlDevice.getS32Value(PanelFlow.hostItem(PanelFlow.PANEL_ID, "GetByWayEx", s32Zone).get("Status"));
	}

	/** Picks a time on the wheel dialog and confirms it. */
	private static void pickTime(int s32Hour, int s32Minute) {
		// The wheel dialog must be the latest shown, so this runs right after the tap or step that
		// opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(s32Hour);
		((WheelView) dialog.findViewById(R.id.minute)).setCurrentItem(s32Minute);
		dialog.findViewById(R.id.btn_ok).performClick();
		// Idling lets the click's work finish, so the next dialog or request is in place before
		// the test continues.
		PanelFlow.idle();
	}

	@Test
	public void timedArmingWithTheWheels() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		Activity timed = PanelFlow.openRow(settings, R.id.lv_module, 6);
		assertTrue(timed instanceof SettingTimeDefenseActivity);
		PanelFlow.waitRows(timed, R.id.lv_setting_system, 4);
		PanelFlow.tapRow(timed, R.id.lv_setting_system, 1);
		// The first pick is the arming time and the second the disarming time: positions 6 and 45
		// give "06:45", 22 and 15 give "22:15", so wheel positions equal the hour and minute
		// values.
		pickTime(6, 45);
		pickTime(22, 15);
		PanelFlow.waitForToast(timed, R.string.all_ctrl_success);
		HashMap<String, String> hmTime = PanelFlow.hostItem(PanelFlow.PANEL_ID, "GetDefense", 1);
		assertEquals("06:45", XmlDevice.getStrResult(hmTime.get("Def")));
		assertEquals("22:15", XmlDevice.getStrResult(hmTime.get("Undef")));

		// Read back: the screen opened again shows the new times.
		Activity again = PanelFlow.openRow(settings, R.id.lv_module, 6);
		ListView lvTimes = PanelFlow.waitRows(again, R.id.lv_setting_system, 4);
		TextView tvDef = (TextView) PanelFlow.rowView(lvTimes, 1).findViewById(R.id.tv_content);
		// The reopened screen loads from the host again, so row 1 shows the new arming time.
		assertEquals("06:45", tvDef.getText().toString());
	}

	@Test
	public void maxPanelAreasAndTimedArming() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.MAX_ID), R.id.iv_setting);
		Activity areas = PanelFlow.openRow(settings, R.id.lv_module, 0);
		assertTrue(areas instanceof SettingPartitionStatusActivity);
		ListView lvAreas = PanelFlow.waitRows(areas, R.id.lv_area, 4);
		// getChildAt below needs the row views laid out, so the test also waits for 4 child views.
		PanelFlow.waitFor(() -> lvAreas.getChildCount() == 4, 5000);
		// Area 2 (disarmed) to stay.
		Spinner spinner = (Spinner) lvAreas.getChildAt(1).findViewById(R.id.spinner_area_status);
		assertEquals(0, spinner.getSelectedItemPosition());
		// Position 0 is disarmed; choosing 2 sets the area to stay, stored as Status 2.
		spinner.setSelection(2);
		PanelFlow.waitForToast(areas, R.string.all_ctrl_success);
		// Read from the stand-in itself: the list's rows may send their status again as they are laid out.
		assertEquals(2, XmlDevice.getS32Value((String) ((Map<?, ?>) StandInServer.get().device(PanelFlow.MAX_ID).m_hmLists.get("Host/Area").get(1)).get("Status")));

		// Timed arming by area: time, mode, areas.
		Activity timed = PanelFlow.openRow(settings, R.id.lv_module, 7);
		PanelFlow.waitRows(timed, R.id.lv_setting_system, 4);
		PanelFlow.tapRow(timed, R.id.lv_setting_system, 0);
		// Row 0 opens the time wheel, then a mode list and then an area list, each confirmed with
		// the positive button.
		pickTime(8, 5);
		AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();
		// Mode item 2 is stored as Status 2 on the host.
		mode.getListView().performItemClick(null, 2, 2);
		PanelFlow.dialogButton(AlertDialog.BUTTON_POSITIVE);
		AlertDialog area = ShadowAlertDialog.getLatestAlertDialog();
		area.getListView().performItemClick(null, 1, 1);
		PanelFlow.dialogButton(AlertDialog.BUTTON_POSITIVE);
		PanelFlow.waitForToast(timed, R.string.all_ctrl_success);
		HashMap<String, String> hmTime = PanelFlow.hostItem(PanelFlow.MAX_ID, "GetDefense", 0);
		assertEquals("08:05", XmlDevice.getStrResult(hmTime.get("Def")));
		assertEquals(2, XmlDevice.getS32Value(hmTime.get("Status")));
		// The area dialog's choice is stored as the Area string "1010".
		assertEquals("1010", XmlDevice.getStrResult(hmTime.get("Area")));
	}

	@Test
	public void rfidCardEdited() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		Activity system = PanelFlow.openRow(settings, R.id.lv_module, 8);
		Activity cards = PanelFlow.openRow(system, R.id.lv_list, 1);
		assertTrue(cards instanceof SettingRfidActivity);
		// Six cards; card 2 reports no number and gets no row.
		PanelFlow.waitRows(cards, R.id.lv_list, 5);
		Activity card = PanelFlow.openRow(cards, R.id.lv_list, 1);
		// The card screen's title ends in the card number and a colon.
		assertEquals(settings.getString(R.string.setting_rfid_card) + "3:", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
		Activity name = PanelFlow.openRow(card, R.id.lv_setting_system, 0);
		PanelFlow.edit(name, "Garage card");
		PanelFlow.back(card, name);
		PanelFlow.click(card, R.id.btn_right);
		PanelFlow.waitForToast(card, R.string.all_ctrl_success);
		// Host index 2 is card 3 counted from 0, matching row 1 of the list.
		assertEquals("Garage card", XmlDevice.getStrResult(PanelFlow.hostItem(PanelFlow.PANEL_ID, "GetRfid", 2).get("Name")));
	}
}
