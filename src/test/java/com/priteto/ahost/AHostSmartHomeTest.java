package com.priteto.ahost;

import static com.priteto.devset.DevSetFlow.AHOST;
import static com.priteto.devset.DevSetFlow.settle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.defense.MaAndroidHostAddPeripheralDevActivity;
import com.activity.defense.MaAndroidHostSmartHomeActivity;
import com.bean.AndroidHostAreaInfo;
import com.priteto.R;
import com.priteto.devset.DevSetFlow;
import com.seldeto.api.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Android host → smart home tab: areas and their devices, arm an area, add, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class AHostSmartHomeTest {

	private static AdapterView<?> areas(Activity smart) {
		return (AdapterView<?>) smart.findViewById(R.id.hls_area);
	}

	private static void pickArea(Activity smart, int s32Position) {
		AdapterView<?> areas = areas(smart);
		areas.getOnItemClickListener().onItemClick(areas, null, s32Position, s32Position);
		settle(null);
	}

	@Test
	public void areaIsArmedAndItsDevicesAreAddedRenamedAndDeleted() throws Exception {
		Activity smart = AHostTabsTest.tab(DevSetFlow.openDevice(AHOST), MaAndroidHostSmartHomeActivity.class);
		// two areas and the "add" tile; area 1 holds two devices (and the "add" row)
		assertEquals(3, areas(smart).getAdapter().getCount());
		pickArea(smart, 0);
		ListView devs = DevSetFlow.list(smart, R.id.lv_dev);
		assertEquals(3, devs.getAdapter().getCount());

		// arm area 1: its tile shows the new state
		smart.findViewById(R.id.ll_arm).performClick();
		settle(null);
		assertEquals(2, ((AndroidHostAreaInfo) areas(smart).getAdapter().getItem(0)).getStatus());

		// add: the pairing search reports two devices; the one added is marked, the list grows
		Activity add = DevSetFlow.row(smart, R.id.lv_dev, 2);
		assertEquals(MaAndroidHostAddPeripheralDevActivity.class, add.getClass());
		add.findViewById(R.id.layout_config).performClick();
		settle(null);
		ListView found = DevSetFlow.list(add, R.id.lv_setting_system);
		assertEquals(2, found.getAdapter().getCount());
		found.getAdapter().getView(1, null, found).findViewById(R.id.btn_add).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dev_name)).setText("Kitchen");
		DevSetFlow.confirm();
		assertEquals(View.VISIBLE, found.getAdapter().getView(1, null, found).findViewById(R.id.tv_added).getVisibility());
		add.finish();
		DevSetFlow.result(smart, add);
		assertEquals(4, DevSetFlow.list(smart, R.id.lv_dev).getAdapter().getCount());

		// rename area 1 (long press: edit)
		AdapterView<?> areas = areas(smart);
		areas.getOnItemLongClickListener().onItemLongClick(areas, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_area).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_area_name)).setText("Lounge");
		DevSetFlow.confirm();
		assertEquals("Lounge", ((AndroidHostAreaInfo) areas(smart).getAdapter().getItem(0)).getName());

		// delete the first device (long press)
		DevSetFlow.longPress(smart, R.id.lv_dev, 0);
		DevSetFlow.confirm();
		assertEquals(3, DevSetFlow.list(smart, R.id.lv_dev).getAdapter().getCount());
		assertEquals(3, StandInServer.get().device(AHOST).m_hmJson.get("Cmd:49").getAsJsonObject().getAsJsonArray("Array").size());
	}

	@Test
	public void addAreaWithoutTypeIsRefused() throws Exception {
		Activity smart = AHostTabsTest.tab(DevSetFlow.openDevice(AHOST), MaAndroidHostSmartHomeActivity.class);
		// add an area with the type left empty: refused with a message, no area is added
		pickArea(smart, 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_area_name)).setText("Garage");
		DevSetFlow.confirm();
		assertEquals(smart.getString(R.string.all_ctrl_fail), DevSetFlow.toast());
		assertEquals(3, areas(smart).getAdapter().getCount());
	}
}
