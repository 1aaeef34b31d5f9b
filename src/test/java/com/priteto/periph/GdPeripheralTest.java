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
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.activity.guangdianyintong.GdEditPeripheralDevInfoActivity;
import com.activity.guangdianyintong.GdPeripheralDevActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.tech.xml.XmlDevice;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DVR alarm host's peripherals: by kind, add, edit (name, alarm type, tone, linked channel), delete. */
@RunWith(RobolectricTestRunner.class)
public class GdPeripheralTest {

	@Test
	public void listedByKindAddedEditedAndDeleted() {
		// The installer account (user type 1), set up by GdMainTest.asInstaller.
		Activity gd = GdMainTest.asInstaller();
		PeriphFlow.click(gd, R.id.btn_peripheral_dev);
		Activity list = PeriphFlow.next(gd);
		assertEquals(GdPeripheralDevActivity.class, list.getClass());
		ListView lvDevice = (ListView) list.findViewById(R.id.lv_device);
		// six devices of six kinds; the one of control type 10 is not shown
		assertEquals(12, lvDevice.getAdapter().getCount());
		// The seeded list must hold names, so the later contains checks show a real change.
		assertFalse(names().isEmpty());

		PeriphFlow.click(list, R.id.iv_more);
		// Robolectric's application shadow returns the popup that iv_more just showed; item 1 of
		// its list starts the add screen, which next then opens.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
		Activity enter = PeriphFlow.next(list);
		((EditText) enter.findViewById(R.id.et_device_address)).setText("400000001");
		((EditText) enter.findViewById(R.id.et_device_name)).setText("Garden gate");
		PeriphFlow.pick((Spinner) enter.findViewById(R.id.spinner_device_type), 1);
		PeriphFlow.click(enter, R.id.btn_right);
		// The add screen's result goes back to the list so it reloads: 12 rows plus the new gate
		// make 13.
		PeriphListTest.returnResult(list, enter);
		assertTrue(names().contains("Garden gate"));
		assertEquals(13, lvDevice.getAdapter().getCount());

		// the front door (row 2 now: the gate was put before it in its kind)
		PeriphFlow.row(lvDevice, 2).findViewById(R.id.ll_dev).performLongClick();
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_edit_dev).performClick();
		Activity edit = PeriphFlow.next(list);
		assertEquals(GdEditPeripheralDevInfoActivity.class, edit.getClass());
		// The sensor attributes section shows for this door contact.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_sensor_attributes).getVisibility());
		((EditText) edit.findViewById(R.id.et_dev_name)).setText("Main door");
		RadioGroup rgAlarmType = (RadioGroup) edit.findViewById(R.id.rg_alarm_type);
		// The second alarm-type radio button, stored as "TYP,DELAY|1" below.
		rgAlarmType.check(rgAlarmType.getChildAt(1).getId());
		edit.findViewById(R.id.iv_alarmtone).performClick();
		// After the tone icon is tapped and spinner item 1 is picked, the record holds tone 0 and
		// linked channel 1.
		PeriphFlow.pick((Spinner) edit.findViewById(R.id.spinner), 1);
		PeriphFlow.click(edit, R.id.btn_right);
		// The lookup uses the new name, so a match also proves that the rename was saved.
		Map<?, ?> door = item("Main door");
		assertEquals("TYP,DELAY|1", door.get("AlarmType"));
		assertEquals(0, PeriphFlow.s32(door.get("AlarmTone")));
		assertEquals(1, PeriphFlow.s32(door.get("RecordCh")));
		PeriphListTest.returnResult(list, edit);

		// Row 2 is still the renamed door, and this time it is deleted after the confirmation
		// dialog's positive button.
		PeriphFlow.row(lvDevice, 2).findViewById(R.id.ll_dev).performLongClick();
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_delete_dev).performClick();
		((AlertDialog) PeriphFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertFalse(names().contains("Main door"));
		assertEquals(12, lvDevice.getAdapter().getCount());
	}

	/**
	 * Collects the decoded Name of every record in the host's "Home/DevList", in the server's
	 * order.
	 */
	private static java.util.List<String> names() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Object o : StandInServer.get().device(GdMainTest.DVR_GD).m_hmLists.get("Home/DevList")) {
			names.add(XmlDevice.getStrValue((String) ((Map<?, ?>) o).get("Name")));
		}
		return names;
	}

	/**
	 * Returns the first record whose decoded Name equals strName; if there is no match it throws
	 * AssertionError, which fails the test.
	 */
	private static Map<?, ?> item(String strName) {
		for (Object o : StandInServer.get().device(GdMainTest.DVR_GD).m_hmLists.get("Home/DevList")) {
			if (strName.equals(XmlDevice.getStrValue((String) ((Map<?, ?>) o).get("Name")))) {
				return (Map<?, ?>) o;
			}
		}
		throw new AssertionError(strName);
	}
}
