/*
 * Drives the devices tab of the main screen through the long-press menu of the device tree and
 * checks each edit in two places: in StandInServer's records and in the tree or share list the
 * screen shows. Each test resets StandInServer, logs in through MainScreens and waits with settle
 * or waitTree, because the server's replies and the tree rebuilds arrive asynchronously. The menu
 * helper long-presses a device row, taps one entry and returns the newest dialog for the caller to
 * fill in. The assignment tests log in as the installer account and follow the started intent into
 * MaAssignDeviceActivity.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaAssignDeviceActivity;
import com.activity.defense.MaMainActivity;
import com.seldeto.api.StandInDevice;
import com.seldeto.api.StandInServer;
import com.seldeto.api.StandInWire;
import com.tech.custom.TreeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, devices tab: a long press renames, deletes, shares or (installer) assigns a device. */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceEditTest {

	@Before
	public void setUp() {
		// Each test renames, deletes, shares or reassigns seeded devices, so the server's state is
		// rebuilt before every test.
		StandInServer.reset();
	}

	/** Long-presses the device's row and taps an entry of the menu that opens. */
	private static Dialog menu(MaMainActivity main, String strDevId, int s32Entry) {
		ListView lvTree = MainScreens.tree(main);
		MainScreens.longPress(lvTree, MainScreens.rowOf(lvTree, strDevId));
		Dialog menu = ShadowDialog.getLatestDialog();
		View entry = menu.findViewById(s32Entry);
		// Asserting visibility first means an entry the menu hides for this account fails here,
		// instead of the test clicking a hidden view.
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		// Settling lets the entry's dialog or server request finish before the latest dialog is
		// read; when an entry opens no new dialog, the caller ignores the returned one.
		MainScreens.settle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void renameDeleteAndShare() {
		MaMainActivity main = MainScreens.loginToMain();
		MainScreens.settle();

		// Rename: the server's name is offered, the new one reaches the server and the tree.
		Dialog dialog = menu(main, "SDT000000004", R.id.tv_edit_dev);
		EditText etName = (EditText) dialog.findViewById(R.id.et_edit_name);
		assertEquals("Smart remote", etName.getText().toString());
		etName.setText("Hall remote");
		dialog.findViewById(R.id.tv_sure).performClick();
		// The tree is rebuilt only after the server's reply, so the test polls it; reading it at
		// once could still show the old alias.
		MainScreens.waitTree(main, lv -> "Hall remote".equals(MainScreens.aliasOf(lv, "SDT000000004")));
		assertEquals("Hall remote", StandInServer.get().device("SDT000000004").m_strAlias);
		assertEquals("Hall remote", MainScreens.aliasOf(MainScreens.tree(main), "SDT000000004"));

		// Delete: the device leaves the account and the reloaded tree.
		menu(main, "SDT000000005", R.id.tv_delete_dev);
		MainScreens.waitTree(main, lv -> MainScreens.rowOf(lv, "SDT000000005") < 0);
		assertEquals(-1, MainScreens.rowOf(MainScreens.tree(main), "SDT000000005"));
		// Deleting leaves the device's record on the server but clears its owner, so device()
		// still finds it.
		assertNull(StandInServer.get().device("SDT000000005").m_strOwner);

		// Share: the other account sees the device, and the share list shows it with the account.
		AlertDialog share = (AlertDialog) menu(main, "SDT000000006", R.id.tv_share_dev);
		((EditText) share.findViewById(R.id.et_to_account)).setText("alarm@example.com");
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainScreens.settle();
		assertTrue(StandInServer.get().sees("alarm@example.com", StandInServer.get().device("SDT000000006")));
		// Waiting for the success toast gives the share list time to reload before its rows are
		// read.
		AppFlow.waitFor(() -> "Operation succeeded".equals(ShadowToast.getTextOfLatestToast()), 5000);
		ListView lvShare = (ListView) main.findViewById(R.id.lv_share_dev);
		StringBuilder sbShare = new StringBuilder();
		// Node names are joined with spaces, so the check only passes when the device's node is
		// directly followed by the node of the account it was shared with.
		for (int i = 0; i < lvShare.getAdapter().getCount(); i++) {
			sbShare.append(((TreeNode) lvShare.getAdapter().getItem(i)).getName()).append(' ');
		}
		assertTrue(sbShare.toString(), sbShare.toString().contains("SDT000000006 alarm@example.com"));
	}

	@Test
	public void installerAssignsDevice() {
		// The installer account is used because its menu shows the assign entry.
		MaMainActivity main = MainScreens.login("installer@example.com", "install123");
		MainScreens.settle();

		menu(main, "SDT000000022", R.id.tv_assign_dev);
		// The assign entry starts a screen by intent rather than opening a dialog, so the intent
		// is taken from the main screen and built with AppFlow.open.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("SDT000000022", intent.getStringExtra("IT_DEV_ID"));
		Activity assign = AppFlow.open(intent);
		assertTrue(assign instanceof MaAssignDeviceActivity);
		((EditText) assign.findViewById(R.id.et_user_id)).setText("member@example.com");
		((EditText) assign.findViewById(R.id.et_user_email)).setText("member@example.com");
		// The time picker is confirmed with its initial value; the field must then hold a full
		// date and time in the pattern checked below.
		assign.findViewById(R.id.tv_open_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_time).performClick();
		String strOpenTime = ((TextView) assign.findViewById(R.id.tv_open_time)).getText().toString();
		assertTrue(strOpenTime, strOpenTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assign.findViewById(R.id.btn_right).performClick();
		MainScreens.settle();
		// Any main-looper work still queued after settle runs here, before the test checks that
		// the assign screen has finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(assign.isFinishing());
		// A successful assignment makes the typed user id the device's owner.
		assertEquals("member@example.com", StandInServer.get().device("SDT000000022").m_strOwner);
	}

	@Test
	public void assignKeepsLatitudeAndLongitude() {
		MaMainActivity main = MainScreens.login("installer@example.com", "install123");
		MainScreens.settle();

		// Assign with coordinates: the latitude and longitude typed reach the server under their own labels.
		menu(main, "SDT000000022", R.id.tv_assign_dev);
		Activity assign = AppFlow.open(shadowOf(main).getNextStartedActivity());
		((EditText) assign.findViewById(R.id.et_user_id)).setText("member@example.com");
		((EditText) assign.findViewById(R.id.et_device_latitude)).setText("22.54");
		((EditText) assign.findViewById(R.id.et_device_longitude)).setText("114.06");
		assign.findViewById(R.id.btn_right).performClick();
		MainScreens.settle();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(assign.isFinishing());
		StandInDevice dev = StandInServer.get().device("SDT000000022");
		// Entries in m_hmInfo are read back through StandInWire.valueOf to compare them as plain
		// text.
		assertEquals("22.54", StandInWire.valueOf(dev.m_hmInfo.get("Latitude")));
		assertEquals("114.06", StandInWire.valueOf(dev.m_hmInfo.get("Longitude")));
	}
}
