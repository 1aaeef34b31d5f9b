/*
 * Drives an IP camera's settings screens against StandInServer. Each test logs in afresh through
 * DevSetFlow.openSettings, taps a menu row to reach a sub-screen, and reads values by drawing rows
 * from the list's adapter. It then edits through the value editor and checks the value after
 * saving. saveAndReopen links the steps: the save's success toast must appear before the screen is
 * rebuilt from its own intent, so each read-back comes from a new screen instance rather than the
 * one that was edited.
 */
package com.priteto.ahost;

import static com.priteto.devset.DevSetFlow.IPC;
import static com.priteto.devset.DevSetFlow.edit;
import static com.priteto.devset.DevSetFlow.list;
import static com.priteto.devset.DevSetFlow.reopen;
import static com.priteto.devset.DevSetFlow.row;
import static com.priteto.devset.DevSetFlow.settle;
import static com.priteto.devset.DevSetFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.activity.defense.MaSettingIpcNetActivity;
import com.activity.defense.MaSettingIpcTfCardInfoActivity;
import com.priteto.R;
import com.priteto.devset.DevSetFlow;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Camera → settings: network, Wi-Fi, image, motion detection and memory card, read from the camera. */
@RunWith(RobolectricTestRunner.class)
public class AHostCameraSettingsTest {

	/** Saves a camera settings screen and returns it opened again. */
	private static Activity saveAndReopen(Activity screen) {
		// btn_right is the save button here, the same id the value editor uses in DevSetFlow.edit.
		screen.findViewById(R.id.btn_right).performClick();
		// Waits until the server has answered the save; checking the toast earlier would miss it.
		settle(null);
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.all_ctrl_success)));
		// Builds a new instance from the original intent and waits for it to load, as a second
		// visit would.
		return reopen(screen);
	}

	@Test
	public void networkAndWifiAreReadChangedAndReadBack() throws Exception {
		Activity settings = DevSetFlow.openSettings(IPC);
		Activity net = row(settings, R.id.lv_setting, 0);
		// Guards the menu order: index 0 must still lead to the network screen, or every later
		// index check reads the wrong screen.
		assertEquals(MaSettingIpcNetActivity.class, net.getClass());
		// Row 1 of the network list holds the address; the edit below goes through that same row,
		// so the read-back checks the field that was changed.
		assertEquals("192.168.1.20", text(list(net, R.id.lv_setting_system), 1, R.id.tv_content));
		// edit types into the editor, saves it and hands its result to net, so the network screen
		// holds the new address before saveAndReopen sends it.
		edit(net, row(net, 1), "192.168.1.25");
		assertEquals("192.168.1.25", text(list(saveAndReopen(net), R.id.lv_setting_system), 1, R.id.tv_content));

		Activity wifi = row(settings, R.id.lv_setting, 1);
		assertEquals("HomeNet", text(list(wifi, R.id.lv_setting_system), 1, R.id.tv_content));
		// The Wi-Fi password row shows a mask, not the stored value.
		assertEquals("********", text(list(wifi, R.id.lv_setting_system), 2, R.id.tv_content));
		edit(wifi, row(wifi, 1), "Office");
		assertEquals("Office", text(list(saveAndReopen(wifi), R.id.lv_setting_system), 1, R.id.tv_content));
	}

	@Test
	public void imageAndMotionDetectionAreReadChangedAndReadBack() throws Exception {
		Activity settings = DevSetFlow.openSettings(IPC);
		Activity image = row(settings, R.id.lv_setting, 3);
		assertEquals("Front door", text(list(image, R.id.lv_setting_system), 0, R.id.tv_content));
		assertEquals("25", text(list(image, R.id.lv_setting_system), 2, R.id.tv_content));
		Activity editor = row(image, 2);
		edit(image, editor, "40");
		// A refused value leaves the editor open, so the same editor instance is reused for the
		// valid value 15.
		assertFalse("more than 30 frames a second is refused", editor.isFinishing());
		edit(image, editor, "15");
		assertEquals("15", text(list(saveAndReopen(image), R.id.lv_setting_system), 2, R.id.tv_content));

		// Motion detection is row 2 of the menu and image is row 3; the order of the taps does not
		// follow the menu.
		Activity motion = row(settings, R.id.lv_setting, 2);
		ListView lv = list(motion, R.id.lv_setting_system);
		DevSetFlow.slide((SlipButton) lv.getAdapter().getView(0, null, lv).findViewById(R.id.sbtn_zone_bypass), true);
		ListView again = list(saveAndReopen(motion), R.id.lv_setting_system);
		// Row 0 is drawn again on the reopened screen; a selected switch shows the saved setting
		// was read back.
		assertTrue(((SlipButton) again.getAdapter().getView(0, null, again).findViewById(R.id.sbtn_zone_bypass)).isSelect());
	}

	@Test
	public void memoryCardShowsItsSpaceAndFormatFreesIt() throws Exception {
		Activity card = row(DevSetFlow.openSettings(IPC), R.id.lv_setting, 4);
		assertEquals(MaSettingIpcTfCardInfoActivity.class, card.getClass());
		ListView lv = list(card, R.id.lv_setting_system);
		assertEquals("V2.1.0", text(lv, 0, R.id.tv_content));
		// Row 3 is the card's total space and row 4 its free space; after formatting, free space
		// should equal the total, 30000 MB.
		assertEquals("30000 MB", text(lv, 3, R.id.tv_content));
		assertEquals("12000 MB", text(lv, 4, R.id.tv_content));

		// Row 6 carries the format button; confirm then presses the positive button of the dialog
		// it shows.
		lv.getAdapter().getView(6, null, lv).findViewById(R.id.btn_param).performClick();
		DevSetFlow.confirm();
		// The same screen is read again, not reopened, so it must refresh its own list after the
		// format.
		assertEquals("30000 MB", text(list(card, R.id.lv_setting_system), 4, R.id.tv_content));
	}
}
