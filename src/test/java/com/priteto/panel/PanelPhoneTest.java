package com.priteto.panel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: the linkage phones and their repeat count; the wait ends when the panel does not answer. */
@RunWith(RobolectricTestRunner.class)
public class PanelPhoneTest {

	@Test
	public void phonesAndRepeatCount() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		Activity phones = PanelFlow.openRow(settings, R.id.lv_module, 5);
		// 4 numbers and the repeat count; each edit goes to the panel at once.
		PanelFlow.waitRows(phones, R.id.lv_setting_system, 5);
		PanelCenterTest.editRow(phones, 2, "5551003");
		PanelFlow.waitForToast(phones, R.string.all_ctrl_success);
		assertEquals("5551003", XmlDevice.getStrResult(PanelFlow.hostLeaf(PanelFlow.PANEL_ID, "GetPhone", 2)));
		PanelCenterTest.editRow(phones, 4, "5");
		PanelFlow.waitForToast(phones, R.string.all_ctrl_success);
		assertEquals(5, XmlDevice.getS32Value(PanelFlow.hostGet(PanelFlow.PANEL_ID, "GetPhone", "Total", "Offset", "RepeatCnt", "Ln")
				.get("RepeatCnt")));
	}

	@Test
	public void waitEndsWhenThePanelDoesNotAnswer() {
		Activity settings = PanelFlow.tap(PanelFlow.openDevice(PanelFlow.PANEL_ID), R.id.iv_setting);
		// The stand-in is kept busy, so the phone list gets no answer in time.
		synchronized (StandInServer.get()) {
			ShadowToast.reset();
			Activity phones = PanelFlow.openRow(settings, R.id.lv_module, 5);
			View vLoading = phones.findViewById(R.id.iv_more);
			assertEquals(View.VISIBLE, vLoading.getVisibility());
			PanelFlow.waitFor(() -> vLoading.getVisibility() != View.VISIBLE, 20000);
			assertEquals(View.INVISIBLE, vLoading.getVisibility());
			PanelFlow.waitForToast(phones, R.string.all_network_timeout);
			assertEquals(phones.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		}
	}
}
