/*
 * Drives the DVR's defense screens from the settings list. The tests edit the alarm phone and its
 * repeat count, then check the labels that StandInServer keeps. They also set the network center
 * heartbeat within its range and check how the smoke switch slots are filled and renamed. The
 * phone edits take effect without a save button, while the center saves with the right title
 * button. Each value is then checked on a reopened screen.
 */
package com.priteto.devset;

import static com.priteto.devset.DevSetFlow.DVR;
import static com.priteto.devset.DevSetFlow.edit;
import static com.priteto.devset.DevSetFlow.list;
import static com.priteto.devset.DevSetFlow.reopen;
import static com.priteto.devset.DevSetFlow.row;
import static com.priteto.devset.DevSetFlow.settle;
import static com.priteto.devset.DevSetFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priteto.R;
import com.seldeto.api.StandInDevice;
import com.seldeto.api.StandInServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** DVR → settings → defense: alarm phones, and under system the network center and smoke switches. */
@RunWith(RobolectricTestRunner.class)
public class DevSetPanelTest {

	/**
	 * Row 1 of the DVR settings list, the defense screen that each test here starts from.
	 */
	private static Activity panel() throws Exception {
		return row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 1);
	}

	/**
	 * The cast of an m_hmLists entry to Map needs the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void alarmPhoneAndRepeatCountAreSetOneByOneAndReadBack() throws Exception {
		Activity phones = row(panel(), 2);
		// Row 0 shows the first phone number and row 3 the repeat count.
		assertEquals("5550101", text(list(phones, R.id.lv_setting_system), 0, R.id.tv_content));
		assertEquals("3", text(list(phones, R.id.lv_setting_system), 3, R.id.tv_content));

		// a number (not only a text) is sent as it was edited
		edit(phones, row(phones, 3), "5");
		// No save button is pressed: the checks just below find both edits already on the server.
		edit(phones, row(phones, 0), "5550199");
		StandInDevice dvr = StandInServer.get().device(DVR);
		// RepeatCnt keeps its S32,1,10 descriptor, so 5 lies within 1 to 10.
		assertEquals("S32,1,10|5", dvr.labels("Client/Phone").get("RepeatCnt"));
		// The number lives in the first item of the Client/Phone list, under Tel with the STR,7
		// descriptor.
		assertEquals("STR,7|5550199", ((Map<String, Object>) dvr.m_hmLists.get("Client/Phone").get(0)).get("Tel"));

		Activity again = reopen(phones);
		assertEquals("5550199", text(list(again, R.id.lv_setting_system), 0, R.id.tv_content));
		assertEquals("5", text(list(again, R.id.lv_setting_system), 3, R.id.tv_content));
	}

	@Test
	public void networkCenterHeartbeatIsCheckedSavedAndReadBack() throws Exception {
		// Row 0 of the defense screen leads to a menu whose row 0 is the network center.
		Activity center = row(row(panel(), 0), 0);
		assertEquals("60", text(list(center, R.id.lv_setting_system), 4, R.id.tv_content));
		Activity editor = row(center, 4);
		edit(center, editor, "5");
		// The heartbeat range is S32,10,600, so 5 is refused and the editor stays open for the
		// next try.
		assertFalse("below the 10 s minimum", editor.isFinishing());
		edit(center, editor, "120");
		center.findViewById(R.id.btn_right).performClick();
		settle(null);
		// 120 lies between 10 and 600 and is stored with the descriptor unchanged.
		assertEquals("S32,10,600|120", StandInServer.get().device(DVR).labels("Client/ServPara").get("HeartBeat"));
		assertEquals("120", text(list(reopen(center), R.id.lv_setting_system), 4, R.id.tv_content));
	}

	@Test
	public void smokeSwitchSlotsFillFromTheAreaDeviceList() throws Exception {
		Activity smoke = row(row(panel(), 0), 1);
		// The slots show only the smoke devices, in list order, so "Lamp" is skipped and Hall
		// smoke lands in slot 1.
		assertEquals("Kitchen smoke", ((TextView) smoke.findViewById(R.id.tv_swich_0)).getText().toString());
		assertEquals("Hall smoke", ((TextView) smoke.findViewById(R.id.tv_swich_1)).getText().toString());
		assertEquals(View.VISIBLE, smoke.findViewById(R.id.ll_swich_1).getVisibility());
		// Only two devices fill the slots, so the layout of slot 2 is hidden.
		assertEquals(View.GONE, smoke.findViewById(R.id.ll_swich_2).getVisibility());
	}

	@Test
	public void smokeSwitchLongPressRenamesTheDeviceOfThatSlot() throws Exception {
		// the second slot shows "Hall smoke" (the list has "Lamp" before it): renaming it renames Hall smoke
		Activity smoke = row(row(panel(), 0), 1);
		// A long press opens the device menu; its edit entry then opens the rename dialog, which
		// is the latest dialog from then on.
		smoke.findViewById(R.id.ll_swich_1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_dev).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.et_edit_name)).setText("Hall alarm");
		rename.findViewById(R.id.tv_sure).performClick();
		settle(null);
		assertEquals("Hall alarm", ((TextView) smoke.findViewById(R.id.tv_swich_1)).getText().toString());
		// Slot 1 takes the new name and slot 0 keeps its own, so the rename follows the slot's
		// device and not its position in the area list.
		assertEquals("Kitchen smoke", ((TextView) smoke.findViewById(R.id.tv_swich_0)).getText().toString());
	}
}
