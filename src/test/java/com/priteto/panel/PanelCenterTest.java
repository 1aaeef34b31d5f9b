package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activity.panel.SettingCenterTelActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: the alarm centers (phone numbers and format, network center, relay center), saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class PanelCenterTest {

	/** The centers menu: settings, system, centers. */
	private static Activity centers() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		return PanelFlow.openRow(PanelFlow.openRow(settings, R.id.lv_module, 8), R.id.lv_list, 5);
	}

	/** Edits a row of a parameter screen in the generic editor. */
	static void editRow(Activity screen, int s32Row, String strValue) {
		Activity editor = PanelFlow.openRow(screen, R.id.lv_setting_system, s32Row);
		PanelFlow.edit(editor, strValue);
		PanelFlow.back(screen, editor);
	}

	@Test
	public void phoneCenterSavesFormatAndEveryNumber() {
		Activity tel = PanelFlow.openRow(centers(), R.id.lv_setting_system, 0);
		assertTrue(tel instanceof SettingCenterTelActivity);
		// Enabled, account code and dial count, then 4 numbers (number 2 is empty).
		PanelFlow.waitRows(tel, R.id.lv_setting_system, 7);
		editRow(tel, 2, "7");
		editRow(tel, 5, "5550033");
		PanelFlow.click(tel, R.id.btn_right);
		// The format, then numbers 1, 3 and 4 one by one, each after the reply to the one before
		// (the empty number 2 is skipped); each reply shows its toast.
		PanelFlow.waitFor(() -> ShadowToast.shownToastCount() == 4, 10000);
		assertEquals("5550033", XmlDevice.getStrResult(PanelFlow.hostLeaf(PanelFlow.PANEL_ID, "GetTel", 2)));
		HashMap<String, String> hmFormat = PanelFlow.hostGet(PanelFlow.PANEL_ID, "GetTel", "En", "Code", "Cnt", "Total", "Offset", "Ln");
		assertEquals(7, XmlDevice.getS32Value(hmFormat.get("Cnt")));
	}

	@Test
	public void networkAndRelayCenters() {
		Activity menu = centers();
		Activity net = PanelFlow.openRow(menu, R.id.lv_setting_system, 1);
		PanelFlow.waitRows(net, R.id.lv_setting_system, 4);
		editRow(net, 1, "7000");
		PanelFlow.click(net, R.id.btn_right);
		PanelFlow.waitForToast(net, R.string.all_ctrl_success);
		assertEquals(7000, XmlDevice.getS32Value(PanelFlow.hostGet(PanelFlow.PANEL_ID, "GetServ", "Port").get("Port")));

		Activity relay = PanelFlow.openRow(menu, R.id.lv_setting_system, 2);
		PanelFlow.waitRows(relay, R.id.lv_setting_system, 3);
		editRow(relay, 0, "relay2.example.com");
		PanelFlow.click(relay, R.id.btn_right);
		PanelFlow.waitForToast(relay, R.string.all_ctrl_success);
		assertEquals("relay2.example.com", XmlDevice.getStrResult(PanelFlow.hostGet(PanelFlow.PANEL_ID, "GetPairServ", "Ip").get("Ip")));
	}
}
