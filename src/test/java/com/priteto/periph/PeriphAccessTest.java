package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.activity.defense.MaSmartAccessActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The access control: its login dialog comes first; a door opens once logged in. */
@RunWith(RobolectricTestRunner.class)
public class PeriphAccessTest {
	private static final String ACCESS = "SDT000000006";

	@Test
	public void logsInToTheLockAndOpensIt() {
		Activity access = PeriphFlow.openDevice(ACCESS);
		assertEquals(MaSmartAccessActivity.class, access.getClass());
		Dialog login = PeriphFlow.dialog();
		assertTrue(login.isShowing());

		// a door does not open before the login
		PeriphFlow.click(access, R.id.btn_open_door_1);
		assertTrue(PeriphFlow.toasted(access.getString(R.string.all_ctrl_fail)));
		assertEquals(null, StandInServer.get().device(ACCESS).labels("Access").get("Door1"));

		// a wrong password is told, and the dialog stays for another try
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		PeriphFlow.settle(null);
		assertTrue(PeriphFlow.toasted(access.getString(R.string.setting_title_gesture_err)));
		assertTrue(login.isShowing());
		// and its wait dialog is closed
		assertFalse(PeriphFlow.dialog().isShowing());

		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		PeriphFlow.settle(null);
		assertFalse(login.isShowing());
		assertEquals("1", StandInServer.get().device(ACCESS).labels("Access").get("LoggedIn"));

		PeriphFlow.click(access, R.id.btn_open_door_2);
		assertTrue(PeriphFlow.toasted(access.getString(R.string.all_ctrl_success)));
		assertEquals("1", StandInServer.get().device(ACCESS).labels("Access").get("Door2"));
	}
}
