/*
 * Tests the DVR's settings. Menu row 4 opens a submenu in which row 0 lists hard disks and row 1
 * shows version info; menu row 5 opens the connection mode screen. The tests read values drawn
 * from the list rows, run a disk format with a long press and check its effect in StandInServer's
 * disk list. They also check that the chosen connection mode is stored in SharedPreferencesUtil
 * under the DVR's id and shown again on a second visit.
 */
package com.priteto.devset;

import static com.priteto.devset.DevSetFlow.DVR;
import static com.priteto.devset.DevSetFlow.list;
import static com.priteto.devset.DevSetFlow.reopen;
import static com.priteto.devset.DevSetFlow.row;
import static com.priteto.devset.DevSetFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.activity.defense.MaDeviceInfoActivity;
import com.activity.defense.MaSettingConnectionModeActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.util.SharedPreferencesUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DVR → settings: device info (version, hard disks) and the video connection mode. */
@RunWith(RobolectricTestRunner.class)
public class DevSetInfoTest {

	@Test
	public void versionInfoShowsTheDevicesValues() throws Exception {
		// The inner row opens the submenu from menu row 4; the outer row opens its row 1.
		Activity version = row(row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 4), 1);
		assertEquals(MaDeviceInfoActivity.class, version.getClass());
		assertEquals("V3.2.1", text(list(version, R.id.lv_setting_system), 0, R.id.tv_content));
		// Row 2 of the version list holds the device's identifying string.
		assertEquals("SDT-000010-DVR04", text(list(version, R.id.lv_setting_system), 2, R.id.tv_content));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void hardDiskFormatReportsItsResult() throws Exception {
		Activity hdd = row(row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 4), 0);
		ListView lv = list(hdd, R.id.lv_setting_system);
		// the head row, then the two disks
		assertEquals(3, lv.getAdapter().getCount());
		// Row 2 is the second disk: 2000G in all and 0G free.
		assertEquals("2000G", text(lv, 2, R.id.tv_title));
		assertEquals("0G", text(lv, 2, R.id.tv_content));

		// A long press on a disk row shows the format dialog; confirm presses its positive button.
		DevSetFlow.longPress(hdd, R.id.lv_setting_system, 2);
		DevSetFlow.confirm();
		// List index 1 is the disk drawn in row 2, because row 0 is the head row (2 - 1 = 1);
		// after the format its free volume is the full 2000G.
		Map<String, Object> disk = (Map<String, Object>) StandInServer.get().device(DVR).m_hmLists.get("Client/HardDiskList").get(1);
		assertEquals("STR,16|2000G", disk.get("UnusedVol"));

		// the head row has no disk: a long press on it offers no format
		Dialog formatDialog = ShadowDialog.getLatestDialog();
		DevSetFlow.longPress(hdd, R.id.lv_setting_system, 0);
		// The latest dialog is still the format dialog, so the long press on the head row opened
		// nothing new.
		assertSame(formatDialog, ShadowDialog.getLatestDialog());
		assertFalse(ShadowToast.showedToast(hdd.getString(R.string.all_ctrl_fail)));
	}

	@Test
	public void connectionModeIsKeptForTheDevice() throws Exception {
		Activity mode = row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 5);
		assertEquals(MaSettingConnectionModeActivity.class, mode.getClass());
		Spinner spinner = (Spinner) mode.findViewById(R.id.spinner);
		spinner.setSelection(1);
		// Calls the listener directly so the choice is handled at once, since setSelection alone
		// does not report it straight away.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		// Position 1 is stored as connection mode 4 under the DVR's id.
		assertEquals(4, SharedPreferencesUtil.getConnectionMode(DVR));
		// The reopened screen reads the stored mode back into position 1.
		assertEquals(1, ((Spinner) reopen(mode).findViewById(R.id.spinner)).getSelectedItemPosition());
	}
}
