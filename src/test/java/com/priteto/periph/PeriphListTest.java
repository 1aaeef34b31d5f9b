package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaAddPeripheralDevEnterActivity;
import com.activity.defense.MaEditPeripheralDevInfoFishEyeActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.defense.MaPeripheralDevMaxActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The peripheral lists of a host (a multi-area A106 camera): by kind, add by code or by learning,
 * edit, delete; on the multi-area list the area chosen is the one the new device goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriphListTest {
	static final String CAMERA = "SDT000000012";
	/** A multi-area host that isn't a camera. */
	static final String HOST = "SDT000000013";

	/** The camera's settings (its video screen's settings button), row 5: its peripherals. */
	static Activity peripherals() {
		Activity video = PeriphFlow.openDevice(CAMERA);
		PeriphFlow.click(video, R.id.btn_right);
		Activity settings = PeriphFlow.next(video);
		ListView lvSetting = (ListView) settings.findViewById(R.id.lv_setting);
		lvSetting.performItemClick(null, 5, 5);
		return PeriphFlow.next(settings);
	}

	@Test
	public void listsByKindAddsByCodeAndByLearning() {
		Activity list = peripherals();
		assertEquals(MaPeripheralDevActivity.class, list.getClass());
		ListView lvDevice = (ListView) list.findViewById(R.id.lv_device);
		// door contacts (2), switch, colour lamp: a header row per kind
		assertEquals(7, lvDevice.getAdapter().getCount());
		assertEquals("Door contact", PeriphFlow.text((TextView) PeriphFlow.row(lvDevice, 0).findViewById(R.id.tv_type)));

		// enter a code
		Activity enter = addFromPopup(list, 1);
		assertEquals(MaAddPeripheralDevEnterActivity.class, enter.getClass());
		((EditText) enter.findViewById(R.id.et_device_address)).setText("300000003");
		((EditText) enter.findViewById(R.id.et_device_name)).setText("Back door");
		PeriphFlow.click(enter, R.id.btn_right);
		assertTrue(enter.isFinishing());
		returnResult(list, enter);
		assertTrue(names().contains("Back door"));

		// learn it: the search reports the devices it finds, a found one is added with a name
		Activity learn = addFromPopup(list, 0);
		assertEquals(MaAddPeripheralDevActivity.class, learn.getClass());
		PeriphFlow.click(learn, R.id.layout_config);
		ListView lvFound = (ListView) learn.findViewById(R.id.lv_setting_system);
		assertEquals(2, lvFound.getAdapter().getCount());
		PeriphFlow.row(lvFound, 0).findViewById(R.id.btn_add).performClick();
		AlertDialog nameDialog = (AlertDialog) PeriphFlow.dialog();
		((EditText) nameDialog.findViewById(R.id.edt_deviceName)).setText("Kitchen motion");
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertEquals(View.VISIBLE, PeriphFlow.row(lvFound, 0).findViewById(R.id.tv_added).getVisibility());
		learn.finish();
		returnResult(list, learn);
		assertTrue(names().contains("Kitchen motion"));
		// six devices of four kinds (the entered one is a switch, the learnt one a motion sensor)
		assertEquals(10, lvDevice.getAdapter().getCount());
	}

	@Test
	public void editsAndDeletes() {
		Activity list = peripherals();
		ListView lvDevice = (ListView) list.findViewById(R.id.lv_device);
		// row 1 is a door contact: its full editor (the camera's)
		PeriphFlow.row(lvDevice, 1).findViewById(R.id.ll_dev).performLongClick();
		AlertDialog menu = (AlertDialog) PeriphFlow.dialog();
		menu.findViewById(R.id.tv_edit_dev).performClick();
		Activity edit = PeriphFlow.next(list);
		assertEquals(MaEditPeripheralDevInfoFishEyeActivity.class, edit.getClass());
		String strOld = ((EditText) edit.findViewById(R.id.et_dev_name)).getText().toString();
		((EditText) edit.findViewById(R.id.et_dev_name)).setText("Side door");
		PeriphFlow.click(edit, R.id.btn_right);
		returnResult(list, edit);
		assertTrue(names().contains("Side door"));
		assertFalse(names().contains(strOld));

		// delete the switch (row 4: header of switches at 3)
		PeriphFlow.row(lvDevice, 4).findViewById(R.id.ll_dev).performLongClick();
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_delete_dev).performClick();
		((AlertDialog) PeriphFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertFalse(names().contains("Hall switch"));
		assertEquals(5, lvDevice.getAdapter().getCount());
	}

	@Test
	public void theAreaChosenIsTheOneSent() {
		Activity list = multiAreaList();
		assertEquals(MaPeripheralDevMaxActivity.class, list.getClass());
		Spinner spinnerArea = (Spinner) list.findViewById(R.id.spinner_dev_area);
		PeriphFlow.pick(spinnerArea, 1);
		ListView lvDevice = (ListView) list.findViewById(R.id.lv_device);
		// the garage holds one door contact
		assertEquals(2, lvDevice.getAdapter().getCount());

		Activity enter = addFromPopup(list, 1);
		((EditText) enter.findViewById(R.id.et_device_address)).setText("300000004");
		((EditText) enter.findViewById(R.id.et_device_name)).setText("Garage window");
		PeriphFlow.click(enter, R.id.btn_right);
		assertEquals(2, areaOf("Garage window"));

		Activity learn = addFromPopup(list, 0);
		PeriphFlow.click(learn, R.id.layout_config);
		ListView lvFound = (ListView) learn.findViewById(R.id.lv_setting_system);
		PeriphFlow.row(lvFound, 1).findViewById(R.id.btn_add).performClick();
		AlertDialog nameDialog = (AlertDialog) PeriphFlow.dialog();
		((EditText) nameDialog.findViewById(R.id.edt_deviceName)).setText("Garage sensor");
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertEquals(2, areaOf("Garage sensor"));
	}

	@Test
	public void renamingInAnotherAreaKeepsTheArea() {
		// a rename-only device (an entered switch) of the garage keeps its area when renamed
		Activity list = multiAreaList();
		PeriphFlow.pick((Spinner) list.findViewById(R.id.spinner_dev_area), 1);
		Activity enter = addFromPopup(list, 1);
		((EditText) enter.findViewById(R.id.et_device_address)).setText("300000004");
		((EditText) enter.findViewById(R.id.et_device_name)).setText("Garage switch");
		PeriphFlow.click(enter, R.id.btn_right);
		returnResult(list, enter);
		ListView lvDevice = (ListView) list.findViewById(R.id.lv_device);
		// door contact header, garage door, switch header, the switch
		PeriphFlow.row(lvDevice, 3).findViewById(R.id.ll_dev).performLongClick();
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_edit_dev).performClick();
		AlertDialog nameDialog = (AlertDialog) PeriphFlow.dialog();
		((EditText) nameDialog.findViewById(R.id.et_edit_name)).setText("Garage light");
		nameDialog.findViewById(R.id.tv_sure).performClick();
		PeriphFlow.settle(null);
		assertEquals(2, areaOf("Garage light"));
		assertEquals(4, lvDevice.getAdapter().getCount());
	}

	/** The multi-area list: a multi-area host's function tab, its peripherals button. */
	private static Activity multiAreaList() {
		Activity host = PeriphFlow.openDevice(HOST);
		((android.widget.RadioButton) ((android.widget.RadioGroup) host.findViewById(R.id.rg_fragmentCtrl)).getChildAt(2))
				.setChecked(true);
		PeriphFlow.settle(null);
		PeriphFlow.click(host, R.id.btn_devConfig);
		return PeriphFlow.next(host);
	}

	private static Activity addFromPopup(Activity list, int s32Item) {
		PeriphFlow.click(list, R.id.iv_more);
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lvPopup = (ListView) popup.getContentView().findViewById(R.id.lv_list);
		lvPopup.performItemClick(null, s32Item, s32Item);
		return PeriphFlow.next(list);
	}

	/** What the list screen gets back from the add or edit screen it started. */
	static void returnResult(Activity list, Activity child) {
		shadowOf(list).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		PeriphFlow.settle(null);
	}

	static java.util.List<String> names() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Object o : StandInServer.get().device(CAMERA).m_hmLists.get("Home/DevList")) {
			names.add(com.tech.xml.XmlDevice.getStrValue((String) ((Map<?, ?>) o).get("Name")));
		}
		return names;
	}

	private static int areaOf(String strName) {
		for (Object o : StandInServer.get().device(HOST).m_hmLists.get("Home/DevList")) {
			Map<?, ?> item = (Map<?, ?>) o;
			if (strName.equals(com.tech.xml.XmlDevice.getStrValue((String) item.get("Name")))) {
				return PeriphFlow.s32(item.get("AreaNo"));
			}
		}
		return -1;
	}
}
