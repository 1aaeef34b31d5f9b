/*
 * Covers the two ways the scanner screen adds a camera. One scans a QR code holding the id and
 * confirms it in a dialog. The other types the id on the add screen, where an unknown id first
 * gets an error toast and the screen stays open. Both paths end with the server holding the device
 * and the main screen's tree showing it.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.defense.MaAddDeviceActivity;
import com.activity.defense.MaCaptureActivity;
import com.activity.defense.MaMainActivity;
import com.seldeto.api.StandInServer;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "+" → kind of device → the scanner: by QR code, or by typing the id. */
@RunWith(RobolectricTestRunner.class)
public class AddDevQrCodeTest {

	/**
	 * Reaches the scanner through "+" and the camera type, and fails at once if some other screen
	 * opens.
	 */
	private static Activity capture(MaMainActivity main) {
		Activity select = AddDevFlow.selectAddDev(main);
		select.findViewById(R.id.btn_type_ipc).performClick();
		Activity capture = AppFlow.next(select);
		assertEquals(MaCaptureActivity.class, capture.getClass());
		return capture;
	}

	@Test
	public void addByQrCode() throws Exception {
		MaMainActivity main = AddDevFlow.main();
		Activity capture = capture(main);
		// The code holds only the D field, so no sound-pairing step follows.
		Dialog sure = AddDevFlow.scan(capture, "{\"D\":\"" + AddDevFlow.NEW_DEVICE + "\"}");
		assertEquals(AddDevFlow.NEW_DEVICE, ((TextView) sure.findViewById(R.id.tv_deviceId)).getText().toString());
		// Pressing the negative button still ends with the device owned by the logged-in account,
		// as the next assertion shows.
		sure.findViewById(R.id.btn_negative).performClick();
		MainScreens.settle();
		assertEquals(AppFlow.ACCOUNT, StandInServer.get().device(AddDevFlow.NEW_DEVICE).m_strOwner);

		MaMainActivity mainAgain = (MaMainActivity) AppFlow.next(capture);
		MainScreens.settle();
		// The tree fills in after a delay, so the test waits for the row before asserting on it.
		MainScreens.waitTree(mainAgain, lv -> MainScreens.rowOf(lv, AddDevFlow.NEW_DEVICE) >= 0);
		assertTrue(MainScreens.rowOf(MainScreens.tree(mainAgain), AddDevFlow.NEW_DEVICE) >= 0);
	}

	@Test
	public void addByTypingTheId() throws Exception {
		MaMainActivity main = AddDevFlow.main();
		Activity capture = capture(main);
		capture.findViewById(R.id.btn_right).performClick();
		// The intent is kept so the add screen's result can be handed back to the scanner once
		// that screen finishes.
		Intent intentAdd = shadowOf(capture).peekNextStartedActivityForResult().intent;
		Activity add = AppFlow.next(capture);
		assertEquals(MaAddDeviceActivity.class, add.getClass());
		EditText etId = (EditText) add.findViewById(R.id.et_dev_id);
		((EditText) add.findViewById(R.id.et_dev_alias)).setText("Porch camera");

		// an id the server does not know: its error, and the screen stays
		etId.setText("SDT000000099");
		add.findViewById(R.id.btn_right).performClick();
		MainScreens.settle();
		// The toast must be the text DeviceUtil gives for result 07.
		assertTrue(BleFlow.toasted(DeviceUtil.getCmdResultString("07")));
		assertTrue(!add.isFinishing());

		etId.setText(AddDevFlow.NEW_DEVICE);
		add.findViewById(R.id.btn_right).performClick();
		MainScreens.settle();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The alias typed before the first, failed attempt is still sent with the second one.
		assertEquals("Porch camera", StandInServer.get().device(AddDevFlow.NEW_DEVICE).m_strAlias);

		// Hands the add screen's result back to the scanner through the kept intent. The next
		// screen the scanner starts is the main screen.
		shadowOf(capture).receiveResult(intentAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		MaMainActivity mainAgain = (MaMainActivity) AppFlow.next(capture);
		MainScreens.settle();
		MainScreens.waitTree(mainAgain, lv -> MainScreens.rowOf(lv, AddDevFlow.NEW_DEVICE) >= 0);
		assertTrue(MainScreens.rowOf(MainScreens.tree(mainAgain), AddDevFlow.NEW_DEVICE) >= 0);
	}
}
