/*
 * Checks, against the alarm panel, how an event is sent and how the keyboard shows faults. It
 * opens the events list from the settings menu, switches on sending to the center for the first
 * event and saves. It then asks the panel directly how that event and the next one are sent. A
 * second test switches on the line-cut fault display of the max panel and checks the saved value.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingFaultDisplayActivity;
import com.activity.panel.SettingSingleAlarmInfoActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the events (CID list) and how each is sent; the keyboard's fault display. */
@RunWith(RobolectricTestRunner.class)
public class PanelEventsTest {

	/**
	 * Asks the panel directly how the event with this CID is sent, and maps each label under the
	 * third level to its raw value.
	 */
	private static HashMap<String, String> sendby(String strCid) {
		return XmlDevice.parseThird(PanelFlow.request(XmlDevice.getSendby(PanelFlow.PANEL_ID, strCid)).getDocument());
	}

	@Test
	public void eventSentByCenterToo() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		Activity events = PanelFlow.openRow(PanelFlow.openRow(settings, R.id.lv_module, 8), R.id.lv_list, 3);
		assertTrue(events instanceof SettingAlarmInfoActivity);
		ListView lvEvents = PanelFlow.waitRows(events, R.id.lv_list, 8);
		// The first row's title is the text that AlarmUtil gives for CID 1130.
		assertEquals(AlarmUtil.getAlarmtString("1130"), ((TextView) PanelFlow.rowView(lvEvents, 0).findViewById(R.id.tv_title)).getText().toString());

		Activity event = PanelFlow.openRow(events, R.id.lv_list, 0);
		assertTrue(event instanceof SettingSingleAlarmInfoActivity);
		// Phone, SMS, alarm center, app push: the center is added.
		ListView lvWays = PanelFlow.waitRows(event, R.id.lv_setting_system, 4);
		// Row 2 of the four ways is the alarm center.
		PanelFlow.slide(PanelFlow.rowView(lvWays, 2).findViewById(R.id.sbtn_zone_bypass), true);
		PanelFlow.click(event, R.id.btn_right);
		PanelFlow.waitForToast(event, R.string.all_ctrl_success);
		assertEquals("T", XmlDevice.getStrResult(sendby("1130").get("Center")));
		// 1130 now reads T while 1131 still reads F, so the save changed only the event that was
		// opened.
		assertEquals("F", XmlDevice.getStrResult(sendby("1131").get("Center")));
	}

	@Test
	public void faultDisplayOfMaxPanel() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.MAX_ID), R.id.iv_setting);
		// The max panel's menu is module 9, and its row 3 is the fault display.
		Activity faults = PanelFlow.openRow(PanelFlow.openRow(settings, R.id.lv_module, 9), R.id.lv_list, 3);
		assertTrue(faults instanceof SettingFaultDisplayActivity);
		ListView lvFaults = PanelFlow.waitRows(faults, R.id.lv_setting_system, 5);
		// The phone line cut is shown too.
		PanelFlow.slide(PanelFlow.rowView(lvFaults, 2).findViewById(R.id.sbtn_zone_bypass), true);
		PanelFlow.click(faults, R.id.btn_right);
		PanelFlow.waitForToast(faults, R.string.all_ctrl_success);
		// The value is read from the panel itself with a Host GetKeyboardFault request.
		assertEquals("T", XmlDevice.getStrResult(PanelFlow.hostGet(PanelFlow.MAX_ID, "GetKeyboardFault", "LineCut").get("LineCut")));
	}
}
