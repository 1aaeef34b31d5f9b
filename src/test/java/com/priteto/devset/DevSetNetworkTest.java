/*
 * Walks a DVR's network screens. It reads values from list rows, changes them in the editor screen
 * and saves with the right title button. It then checks both the "descriptor|value" label that
 * StandInServer stores and the value shown when the screen is opened again. The SIA test rebuilds
 * the settings screen from the video screen's intent with bit 23 set in the device type, so that
 * row 6 opens the SIA screen.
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
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.activity.defense.MaSettingNetActivity;
import com.activity.defense.SettingGsmActivity;
import com.activity.defense.SettingSiaActivity;
import com.activity.defense.SimpleBitSettingActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** DVR → settings: the basic network parameters, the GSM parameters and the SIA center. */
@RunWith(RobolectricTestRunner.class)
public class DevSetNetworkTest {

	@Test
	public void portIsReadChangedWithinItsRangeAndReadBack() throws Exception {
		Activity network = row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 0);
		Activity basic = row(network, 0);
		assertEquals(MaSettingNetActivity.class, basic.getClass());
		// Row 1 shows the address and row 6 the port.
		assertEquals("192.168.1.30", text(list(basic, R.id.lv_setting_system), 1, R.id.tv_content));
		assertEquals("8000", text(list(basic, R.id.lv_setting_system), 6, R.id.tv_content));

		Activity editor = row(basic, 6);
		// 70000 is above the top of 1~65535, so the editor stays open and toasts the format error
		// with the range.
		edit(basic, editor, "70000");
		assertFalse("an out-of-range port is refused", editor.isFinishing());
		assertTrue(ShadowToast.showedToast(basic.getString(R.string.all_set_format_err) + ": 1~65535"));
		// The same editor is used again with a value inside the range.
		edit(basic, editor, "8080");
		basic.findViewById(R.id.btn_right).performClick();
		settle(null);
		assertTrue(ShadowToast.showedToast(basic.getString(R.string.all_ctrl_success)));
		// The server keeps the S32,1,65535 descriptor and stores only the new value after the
		// pipe.
		assertEquals("S32,1,65535|8080", StandInServer.get().device(DVR).labels("Client/NetPara").get("Port"));

		assertEquals("8080", text(list(reopen(basic), R.id.lv_setting_system), 6, R.id.tv_content));
	}

	@Test
	public void gsmParametersAreEditedSavedAndReadBack() throws Exception {
		Activity gsm = row(row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 0), 2);
		assertEquals(SettingGsmActivity.class, gsm.getClass());
		assertEquals("cmnet", text(list(gsm, R.id.lv_setting_system), 1, R.id.tv_content));
		// Row 4 shows a text, the entry at index 1 of LineCutAlarmType, not the raw number.
		assertEquals(gsm.getResources().getStringArray(R.array.LineCutAlarmType)[1],
				text(list(gsm, R.id.lv_setting_system), 4, R.id.tv_content));

		edit(gsm, row(gsm, 1), "internet");
		// the remote-control bits: saved unchanged, they come back as they were (5 = remotes 1 and 3)
		Activity bits = row(gsm, 5);
		assertEquals(SimpleBitSettingActivity.class, bits.getClass());
		// The bit screen's result is handed back to gsm before gsm saves, so the saved RemoteEn
		// carries the bits it returned.
		bits.findViewById(R.id.btn_right).performClick();
		DevSetFlow.result(gsm, bits);
		gsm.findViewById(R.id.btn_right).performClick();
		settle(null);

		assertEquals("BIT,0,0|5", StandInServer.get().device(DVR).labels("Client/GsmStatus").get("RemoteEn"));
		assertEquals("internet", text(list(reopen(gsm), R.id.lv_setting_system), 1, R.id.tv_content));
	}

	@Test
	public void siaParametersAreAskedForWithTheirOwnLabels() throws Exception {
		// a SIA DVR: the video screen passes the device's type, here with the SIA flag
		Activity video = DevSetFlow.openDevice(DVR);
		video.findViewById(R.id.btn_right).performClick();
		Intent intent = shadowOf(video).getNextStartedActivity();
		// OR-ing 1L << 23 adds the flag and keeps the other type bits; if the extra is absent, 0
		// is used as the start.
		intent.putExtra("IT_DEV_TYPE", intent.getLongExtra("IT_DEV_TYPE", 0) | (1L << 23));
		// With that type, row 6 of the settings list is the SIA screen.
		Activity sia = row(DevSetFlow.reopenWith(intent), R.id.lv_setting, 6);
		assertEquals(SettingSiaActivity.class, sia.getClass());
		// The SIA screen has 5 rows, and row 3 holds 1234.
		assertEquals(5, list(sia, R.id.lv_setting_system).getAdapter().getCount());
		assertEquals("1234", text(list(sia, R.id.lv_setting_system), 3, R.id.tv_content));

		edit(sia, row(sia, 3), "4321");
		sia.findViewById(R.id.btn_right).performClick();
		settle(null);
		// The new value is checked on a reopened screen, so it comes from the device and not from
		// the edited screen.
		assertEquals("4321", text(list(reopen(sia), R.id.lv_setting_system), 3, R.id.tv_content));
	}
}
