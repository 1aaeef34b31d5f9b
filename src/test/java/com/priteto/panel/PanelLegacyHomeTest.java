/*
 * Opens the legacy panel home directly by intent, since no app screen leads to it, then arms the
 * panel and opens one module from its list. Arming is checked three ways: the toast, the status
 * text and the host's DevStatus.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.activity.panel.MaIndexActivity;
import com.activity.panel.SettingSmartSwtichActivity;
import com.priteto.R;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the legacy panel home (nothing in the app opens it) arms and opens its modules. */
@RunWith(RobolectricTestRunner.class)
public class PanelLegacyHomeTest {

	@Test
	public void armsAndOpensModules() {
		Activity main = PanelFlow.login(PanelFlow.PANEL_ID);
		// The home reads its device from the IT_HMDATA extra, built from the device entry after
		// login.
		Activity home = PanelFlow.open(new Intent(main, MaIndexActivity.class).putExtra("IT_HMDATA", PanelFlow.deviceMap(main, PanelFlow.PANEL_ID)));
		PanelFlow.click(home, R.id.ll_leaveDefense);
		PanelFlow.waitForToast(home, R.string.all_ctrl_success);
		// The status line is the status label followed by the arm text.
		assertEquals(home.getString(R.string.video_index_status) + home.getString(R.string.all_system_arm),
				((TextView) home.findViewById(R.id.tv_status)).getText().toString());
		// 3 is the same armed value the newer home reports for away arming.
		assertEquals(3, XmlDevice.getS32Value(PanelFlow.hostGet(PanelFlow.PANEL_ID, "GetAlarmStatus", "DevStatus").get("DevStatus")));
		assertTrue(PanelFlow.openRow(home, R.id.lv_module, 1) instanceof SettingSmartSwtichActivity);
	}
}
