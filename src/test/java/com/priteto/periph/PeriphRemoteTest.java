/*
 * Drives the smart remote's screens under Robolectric and checks each action against the JSON
 * state that StandInServer keeps for the remote device. Each test opens the remote afresh, moves
 * between screens with PeriphFlow.click and next, and fills dialogs. It then calls
 * PeriphFlow.settle before reading the server through state or ep, so the check sees what the
 * screen sent. In every list here, the row after the saved items opens the add dialog, so a list's
 * count is its saved items plus one.
 */
package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.activity.defense.MaSmartRemoteActivity;
import com.activity.defense.MaSmartRemoteMeteringActivity;
import com.activity.defense.MaSmartRemoteSubRemoteKeyRuleActivity;
import com.activity.defense.MaSmartRemoteSubRemoteKeyTaskActivity;
import com.activity.defense.MaSmartRemoteSubSwitchActivity;
import com.activity.defense.MaSmartRemoteSubSwitchTaskActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priteto.R;
import com.seldeto.api.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The smart remote: its switch endpoints and their tasks, its IR remotes, key tasks and rules, metering. */
@RunWith(RobolectricTestRunner.class)
public class PeriphRemoteTest {
	private static final String REMOTE = "SDT000000004";

	@Test
	public void switchEndpointsWithTasksAndMetering() {
		Activity remote = PeriphFlow.openDevice(REMOTE);
		assertEquals(MaSmartRemoteActivity.class, remote.getClass());
		PeriphFlow.click(remote, R.id.ibtn_switch);
		Activity switches = PeriphFlow.next(remote);
		assertEquals(MaSmartRemoteSubSwitchActivity.class, switches.getClass());
		ListView lvSwitch = (ListView) switches.findViewById(R.id.lv_switch);
		// Two switch endpoints are listed; row 1 is the one the server stores as SW02, which is
		// why the on and off checks read SW02.
		assertEquals(2, lvSwitch.getAdapter().getCount());
		// settle runs the pending work after each tap, so ep reads Onf after the command has
		// reached the server.
		PeriphFlow.row(lvSwitch, 1).findViewById(R.id.tv_on).performClick();
		PeriphFlow.settle(null);
		assertTrue(ep("SW02").get("Onf").getAsBoolean());
		PeriphFlow.row(lvSwitch, 1).findViewById(R.id.tv_off).performClick();
		PeriphFlow.settle(null);
		assertEquals(false, ep("SW02").get("Onf").getAsBoolean());

		PeriphFlow.row(lvSwitch, 1).findViewById(R.id.tv_task).performClick();
		Activity tasks = PeriphFlow.next(switches);
		assertEquals(MaSmartRemoteSubSwitchTaskActivity.class, tasks.getClass());
		ListView lvTasks = (ListView) tasks.findViewById(R.id.lv_tasks);
		// A count of 1 means no saved task yet, only the add row; tapping it at position 0 opens
		// the add-task dialog.
		assertEquals(1, lvTasks.getAdapter().getCount());
		lvTasks.performItemClick(null, 0, 0);
		AlertDialog add = (AlertDialog) PeriphFlow.dialog();
		PeriphFlow.pick((Spinner) add.findViewById(R.id.spinner_remote_switch), 1);
		((TimePicker) add.findViewById(R.id.timepicker_on)).setCurrentHour(18);
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		// The switch's tasks are kept in the device state under "Onf:SW02" as a Tasks array.
		JsonArray saved = state("Onf:SW02").getAsJsonArray("Tasks");
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).getAsJsonObject().get("OnTime").getAsString().startsWith("18:"));
		// Two rows: the saved task and the add row.
		assertEquals(2, lvTasks.getAdapter().getCount());
		// The long-click listener is called directly with a null view; delete is chosen in the
		// menu, then confirmed in a second dialog, which empties Tasks.
		lvTasks.getOnItemLongClickListener().onItemLongClick(lvTasks, null, 0, 0);
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_delete).performClick();
		((AlertDialog) PeriphFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertEquals(0, state("Onf:SW02").getAsJsonArray("Tasks").size());

		// Metering is opened from the main remote screen, still live under the switch screens; the
		// intent must carry the metering sub-device MT01.
		PeriphFlow.click(remote, R.id.ibtn_calculate);
		Activity metering = PeriphFlow.next(remote);
		assertEquals(MaSmartRemoteMeteringActivity.class, metering.getClass());
		assertEquals("MT01", metering.getIntent().getStringExtra("SUB_DEV_ID"));
	}

	@Test
	public void irKeysLearntAndPickedFromTheLibrary() {
		Activity remote = PeriphFlow.openDevice(REMOTE);
		PeriphFlow.click(remote, R.id.ibtn_remote);
		Activity ir = PeriphFlow.next(remote);
		// the learn page: the learnt remote and its keys; a key is learnt, then sent
		ListView lvKeys = (ListView) ir.findViewById(R.id.lv_keys);
		// The learnt remote starts with two keys; learning one named "Mute" appends it at position
		// 2.
		assertEquals(2, lvKeys.getAdapter().getCount());
		PeriphFlow.click(ir, R.id.btn_learn_key);
		AlertDialog name = (AlertDialog) PeriphFlow.dialog();
		PeriphFlow.editText(name).setText("Mute");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertEquals(3, lvKeys.getAdapter().getCount());
		assertEquals("Mute", lvKeys.getAdapter().getItem(2));
		lvKeys.performItemClick(null, 2, 2);
		PeriphFlow.settle(null);
		// Tapping the key at position 2 sends it, and the server records it in LastSent with Key
		// 3.
		assertEquals(3, state("Ir:IR01").getAsJsonObject("LastSent").get("Key").getAsInt());

		// the library page: a code set of the library becomes a remote with its keys
		PeriphFlow.click(ir, R.id.btn_cloud);
		// The library page fills the remote spinner with the library's remotes, "Air conditioner"
		// first.
		Spinner spinnerRemote = (Spinner) ir.findViewById(R.id.spinner_remote);
		assertEquals("Air conditioner", spinnerRemote.getAdapter().getItem(0));
		PeriphFlow.click(ir, R.id.btn_add_remote);
		AlertDialog library = (AlertDialog) PeriphFlow.dialog();
		// Item 0 of the library dialog becomes the remote "TV - Brand A", now selected, and the
		// device's Remotes grows to three.
		library.getListView().performItemClick(null, 0, 0);
		PeriphFlow.settle(null);
		// The spinner and key list are found again after the add, so the checks read the views as
		// they stand then.
		spinnerRemote = (Spinner) ir.findViewById(R.id.spinner_remote);
		assertEquals("TV - Brand A", spinnerRemote.getSelectedItem());
		ListView lvCloudKeys = (ListView) ir.findViewById(R.id.lv_keys);
		assertEquals("Channel +", lvCloudKeys.getAdapter().getItem(1));
		assertEquals(3, state("Ir:IR01").getAsJsonArray("Remotes").size());
	}

	@Test
	public void irKeyTasksAndRulesAddedAndDeleted() {
		Activity remote = PeriphFlow.openDevice(REMOTE);
		PeriphFlow.click(remote, R.id.ibtn_remote);
		Activity ir = PeriphFlow.next(remote);

		PeriphFlow.click(ir, R.id.btn_task);
		Activity tasks = PeriphFlow.next(ir);
		assertEquals(MaSmartRemoteSubRemoteKeyTaskActivity.class, tasks.getClass());
		ListView lvTasks = (ListView) tasks.findViewById(R.id.lv_tasks);
		// One saved key task plus the add row at position 1.
		assertEquals(2, lvTasks.getAdapter().getCount());
		lvTasks.performItemClick(null, 1, 1);
		AlertDialog add = (AlertDialog) PeriphFlow.dialog();
		PeriphFlow.pick((Spinner) add.findViewById(R.id.spinner_remote), 1);
		// the second key of the remote: code 2, "Volume +"
		PeriphFlow.pick((Spinner) add.findViewById(R.id.spinner_remote_key), 2);
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		JsonArray saved = state("Ir:IR01").getAsJsonArray("Tasks");
		assertEquals(2, saved.size());
		assertEquals("Volume +", saved.get(1).getAsJsonObject().get("Name").getAsString());
		assertEquals(2, saved.get(1).getAsJsonObject().get("Key").getAsInt());
		assertEquals(3, lvTasks.getAdapter().getCount());
		// Deleting row 0 removes the older task and leaves one.
		lvTasks.getOnItemLongClickListener().onItemLongClick(lvTasks, null, 0, 0);
		((AlertDialog) PeriphFlow.dialog()).findViewById(R.id.tv_delete).performClick();
		((AlertDialog) PeriphFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertEquals(1, state("Ir:IR01").getAsJsonArray("Tasks").size());

		PeriphFlow.click(ir, R.id.btn_rule);
		Activity rules = PeriphFlow.next(ir);
		assertEquals(MaSmartRemoteSubRemoteKeyRuleActivity.class, rules.getClass());
		ListView lvRules = (ListView) rules.findViewById(R.id.lv_rules);
		// Only the add row: no rules are saved yet.
		assertEquals(1, lvRules.getAdapter().getCount());
		lvRules.performItemClick(null, 0, 0);
		AlertDialog addRule = (AlertDialog) PeriphFlow.dialog();
		PeriphFlow.pick((Spinner) addRule.findViewById(R.id.spinner_event), 1);
		PeriphFlow.pick((Spinner) addRule.findViewById(R.id.spinner_remote), 0);
		PeriphFlow.pick((Spinner) addRule.findViewById(R.id.spinner_remote_key), 0);
		addRule.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		JsonObject rule = state("Ir:IR01").getAsJsonArray("Rules").get(0).getAsJsonObject();
		// Event position 1 is saved as Event 1, and key position 0 as Key 1.
		assertEquals(1, rule.get("Event").getAsInt());
		assertEquals(1, rule.get("Key").getAsInt());
		assertEquals(2, lvRules.getAdapter().getCount());
		// A rule is deleted after one confirming dialog, with no menu step as tasks have; Rules
		// ends empty and only the add row remains.
		lvRules.getOnItemLongClickListener().onItemLongClick(lvRules, null, 0, 0);
		((AlertDialog) PeriphFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		assertEquals(0, state("Ir:IR01").getAsJsonArray("Rules").size());
		assertEquals(1, lvRules.getAdapter().getCount());
	}

	/**
	 * Reads the remote's JSON state under key as an object, e.g. "Ir:IR01" for the IR remotes,
	 * tasks and rules.
	 */
	private static JsonObject state(String key) {
		return StandInServer.get().device(REMOTE).m_hmJson.get(key).getAsJsonObject();
	}

	/**
	 * Searches the "Eps" array for the endpoint whose Id matches; an unknown id fails the test
	 * with an AssertionError naming it.
	 */
	private static JsonObject ep(String strEp) {
		for (JsonElement ep : StandInServer.get().device(REMOTE).m_hmJson.get("Eps").getAsJsonArray()) {
			if (strEp.equals(ep.getAsJsonObject().get("Id").getAsString())) {
				return ep.getAsJsonObject();
			}
		}
		throw new AssertionError(strEp);
	}
}
