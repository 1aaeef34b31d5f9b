package com.priteto.periph;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaHiFiHostCtrlActivity;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.tech.xml.XmlDevice;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HiFi host: play control and volume, read back; its switches. */
@RunWith(RobolectricTestRunner.class)
public class PeriphHiFiTest {
	private static final String HIFI = "SDT000000009";

	@Test
	public void playControlAndVolumeAreReadBack() {
		Activity hifi = PeriphFlow.openDevice(HIFI);
		assertEquals(MaHiFiHostCtrlActivity.class, hifi.getClass());
		TextView tvVolume = (TextView) hifi.findViewById(R.id.tv_hifi_volume);
		// The seeded volume 10 follows the label text.
		assertEquals(hifi.getString(R.string.hifi_host_volume) + "10", PeriphFlow.text(tvVolume));

		// Up, up, down: 10 + 1 + 1 − 1 gives the 11 checked below.
		PeriphFlow.click(hifi, R.id.ibtn_add_volume);
		PeriphFlow.click(hifi, R.id.ibtn_add_volume);
		PeriphFlow.click(hifi, R.id.ibtn_volume_reduction);
		// Pause and the USB source leave Play and Type at 1.
		PeriphFlow.click(hifi, R.id.ibtn_pause);
		PeriphFlow.click(hifi, R.id.ibtn_usb);
		LinkedHashMap<String, String> status = StandInServer.get().device(HIFI).labels("Host/HiFiStatus");
		assertEquals(11, PeriphFlow.s32(status.get("Volume")));
		assertEquals(1, PeriphFlow.s32(status.get("Play")));
		assertEquals(1, PeriphFlow.s32(status.get("Type")));

		Activity again = PeriphFlow.openDeviceAgain(HIFI);
		assertEquals(hifi.getString(R.string.hifi_host_volume) + "11",
				PeriphFlow.text((TextView) again.findViewById(R.id.tv_hifi_volume)));
	}

	@Test
	public void switchSettingsSwitchRenameAndDelete() {
		PeriphFlow.openDevice(HIFI);
		// as the host's settings list opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaHiFiSwitchSettingActivity.class);
		intent.putExtra("IT_DEV_ID", HIFI);
		// The device type passed as a long, as with other hosts' screens.
		intent.putExtra("IT_DEV_TYPE", 0x64000000L);
		Activity switches = PeriphFlow.open(intent);
		ListView lvDevice = (ListView) switches.findViewById(R.id.lv_device);
		assertEquals(3, lvDevice.getAdapter().getCount());
		// within a kind the later device comes first: row 1 is the amp switch (on), row 2 the speaker switch
		ViewGroup llCtrl = (ViewGroup) PeriphFlow.row(lvDevice, 1).findViewById(R.id.ll_ctrl);
		// The first child of the amp switch's control bar turns it off, stored as OnOffStatus 0.
		llCtrl.getChildAt(0).performClick();
		PeriphFlow.settle(null);
		assertEquals(0, PeriphFlow.s32(item("Amp switch").get("OnOffStatus")));

		// Row 2, the speaker switch, is renamed through the edit dialog; it keeps DevNo 1.
		PeriphFlow.row(lvDevice, 2).findViewById(R.id.ll_dev).performLongClick();
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_edit_dev).performClick();
		AlertDialog rename = (AlertDialog) PeriphFlow.dialog();
		((EditText) rename.findViewById(R.id.et_edit_name)).setText("Sub switch");
		rename.findViewById(R.id.tv_sure).performClick();
		PeriphFlow.settle(null);
		assertEquals(1, PeriphFlow.s32(item("Sub switch").get("DevNo")));

		// Row 1, the amp switch, is deleted: the server list drops from 2 devices to 1, and the
		// screen from 3 rows to 2.
		PeriphFlow.row(lvDevice, 1).findViewById(R.id.ll_dev).performLongClick();
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_delete_dev).performClick();
		((AlertDialog) PeriphFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertEquals(1, StandInServer.get().device(HIFI).m_hmLists.get("Home/DevList").size());
		assertEquals(2, lvDevice.getAdapter().getCount());
	}

	/**
	 * Returns the first record with this decoded Name; if there is no match it throws
	 * AssertionError.
	 */
	private static Map<?, ?> item(String strName) {
		for (Object o : StandInServer.get().device(HIFI).m_hmLists.get("Home/DevList")) {
			if (strName.equals(XmlDevice.getStrValue((String) ((Map<?, ?>) o).get("Name")))) {
				return (Map<?, ?>) o;
			}
		}
		throw new AssertionError(strName);
	}
}
