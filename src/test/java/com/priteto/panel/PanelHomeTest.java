/*
 * Drives the panel home through its mode buttons and opens its event log and smart-switch screens,
 * checking both the screen and what the panel host reports. The helper state taps one button,
 * waits for the success toast and reads DevStatus back from the host, so each mode is verified
 * against the panel and not only the UI. assertShows then checks the background colour and the
 * status text for that mode. The log check depends on the list loading a second page only after it
 * is scrolled.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwtichActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: the panel home arms, stays, disarms and clears; its event log and smart switches open. */
@RunWith(RobolectricTestRunner.class)
public class PanelHomeTest {

	/** Taps a mode and returns the state the panel then reports. */
	private static int state(Activity home, int s32ViewId) {
		// Clearing old toasts first stops waitForToast from matching the success toast left by the
		// previous tap.
		ShadowToast.reset();
		home.findViewById(s32ViewId).performClick();
		PanelFlow.waitForToast(home, R.string.all_ctrl_success);
		// The host is read only after the toast, so the value reflects the command just sent.
		return XmlDevice.getS32Value(PanelFlow.hostGet(PanelFlow.PANEL_ID, "GetAlarmStatus", "DevStatus").get("DevStatus"));
	}

	private static void assertShows(Activity home, int s32ColorId, int s32TextId) {
		// The cast assumes the root background is a plain ColorDrawable; any other drawable fails
		// here with a ClassCastException rather than an assertion.
		assertEquals(home.getColor(s32ColorId), ((ColorDrawable) home.findViewById(R.id.ll_root).getBackground()).getColor());
		assertEquals(home.getString(s32TextId), ((TextView) home.findViewById(R.id.tv_defense)).getText().toString());
	}

	@Test
	public void armStayDisarmClear() {
		Activity home = PanelFlow.openDevice(PanelFlow.PANEL_ID);
		assertTrue(home instanceof MaB2cIndexNewActivity);

		// Away arming reports 3, disarming 1 and stay 2; the first three taps each change the
		// value, so a tap that did nothing would be caught.
		assertEquals(3, state(home, R.id.ll_leaveDefense));
		assertShows(home, R.color.bg_arm, R.string.all_system_arm);
		assertEquals(1, state(home, R.id.ll_cancelDefense));
		assertShows(home, R.color.bg_disarm, R.string.all_system_disarm);
		assertEquals(2, state(home, R.id.ll_stayDefense));
		assertShows(home, R.color.bg_stay, R.string.all_system_stay);
		// Clearing the alarm keeps the mode.
		assertEquals(2, state(home, R.id.btn_clear));
		assertShows(home, R.color.bg_stay, R.string.all_system_stay);
	}

	@Test
	public void logAndSwitches() {
		Activity home = PanelFlow.openDevice(PanelFlow.PANEL_ID);
		Activity log = PanelFlow.tap(home, R.id.btn_alarm_log);
		assertTrue(log instanceof SettingPanelLogActivity);
		// The panel's 25 events come in two pages, the second when the list is scrolled to its end.
		PanelFlow.scrollToEnd(PanelFlow.waitRows(log, R.id.lv_list, 20));
		// 25 rows means the first page of 20 plus a second page of 5.
		assertEquals(25, PanelFlow.rows(PanelFlow.waitRows(log, R.id.lv_list, 25)));

		Activity switches = PanelFlow.tap(home, R.id.btn_switch);
		assertTrue(switches instanceof SettingSmartSwtichActivity);
		ListView lvSwitch = PanelFlow.waitRows(switches, R.id.lv_setting_system, 3);
		assertEquals(3, PanelFlow.rows(lvSwitch));
		// Switch 1 (the hall light) on.
		PanelFlow.slide(PanelFlow.rowView(lvSwitch, 0).findViewById(R.id.sbtn_switch), true);
		PanelFlow.waitForToast(switches, R.string.all_ctrl_success);
		// The host's item 0 must read "T" after the slide, so list row 0 corresponds to host item
		// 0.
		assertEquals("T", XmlDevice.getStrResult(PanelFlow.hostItem(PanelFlow.PANEL_ID, "GetSmartSwitch", 0).get("Status")));
	}
}
