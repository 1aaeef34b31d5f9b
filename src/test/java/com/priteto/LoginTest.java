/*
 * Covers the login screen's paths against StandInServer. setUp resets the server and sets this
 * machine as the login server, and each test then starts from the launcher through AppFlow.start.
 * Server answers arrive on other threads, so results are awaited with AppFlow.waitFor by polling
 * for a toast text, a dialog, a finished screen or a started activity. Purely local actions only
 * need the main looper idled. Some tests use reflection to reach a private popup field, call
 * onResume, or clear a static id cache.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.activity.defense.MaForgetEmailActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaRegisterEmailActivity;
import com.seldeto.api.StandInServer;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in, register, reset the password, saved accounts and the server setting, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs before each test. The server reset keeps registrations and password changes from one
	 * test out of the next. The login address must be saved before AppFlow.start opens the
	 * launcher.
	 */
	@Before
	public void setUp() {
		StandInServer.reset();
		AppFlow.useThisMachine();
	}

	private static void type(Activity activity, int s32Id, String strText) {
		((EditText) activity.findViewById(s32Id)).setText(strText);
	}

	/**
	 * Polls for up to 10 s for the latest toast to equal the string. The assert after it fails
	 * with both texts if the wait ran out.
	 */
	private static void waitForToast(Activity activity, int s32TextId) {
		String strText = activity.getString(s32TextId);
		AppFlow.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(strText, ShadowToast.getTextOfLatestToast());
	}

	/** A wrong password shows the server's error and stays; a second try on the same screen logs in. */
	@Test
	public void wrongPasswordThenLogin() {
		Activity login = AppFlow.start();
		type(login, R.id.et_name, AppFlow.ACCOUNT);
		type(login, R.id.et_pwd, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// cmd_result_05 is the toast this wrong password produces. No started activity means the
		// screen stays on login.
		waitForToast(login, R.string.cmd_result_05);
		assertNull(shadowOf(login).peekNextStartedActivity());

		// The second try reuses the same login activity, so its fields are simply overwritten.
		Activity main = AppFlow.login(login, AppFlow.ACCOUNT, AppFlow.PASSWORD);
		assertTrue(main instanceof MaMainActivity);
		// One main-list entry for each device the server holds for the account.
		assertEquals(StandInServer.get().devicesOf(AppFlow.ACCOUNT).size(), MaApplication.getMainDevList().size());
		assertEquals(9, SharedPreferencesUtil.getUserType());
		// Auto-login is stored on success. AppFlow.start relies on this when the launcher goes
		// straight to the main screen.
		assertTrue(SharedPreferencesUtil.isAutoLogin());
	}

	/** Register by e-mail: the verification notice, back to the login screen filled in, and log in. */
	@Test
	public void registerByEmailThenLogin() {
		Activity login = AppFlow.start();
		login.findViewById(R.id.tv_regist).performClick();
		Activity register = AppFlow.next(login);
		assertTrue(register instanceof MaRegisterEmailActivity);
		type(register, R.id.et_email, "not-an-email");
		type(register, R.id.et_password, "new123");
		register.findViewById(R.id.btn_register).performClick();
		// The malformed address is refused with the format toast, and the register screen stays.
		waitForToast(register, R.string.register_email_format_error);

		type(register, R.id.et_email, "new@example.com");
		// The latest dialog is noted now, so the wait below ends only on a new AlertDialog.
		Dialog notice = ShadowDialog.getLatestDialog();
		register.findViewById(R.id.btn_register).performClick();
		AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
		assertEquals(register.getString(R.string.register_email_verification),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handling is posted, so the looper is idled before checking that
		// register has finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());

		// The login activity was never paused in this test, so onResume is called by reflection.
		// This makes it refill its fields as returning to it would.
		ReflectionHelpers.callInstanceMethod(login, "onResume");
		assertEquals("new@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
		assertEquals("new123", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
		assertTrue(AppFlow.login(login, "new@example.com", "new123") instanceof MaMainActivity);
	}

	/** Reset the password with the e-mailed code (a wrong code is refused), then log in with the new one. */
	@Test
	public void resetPasswordThenLogin() {
		Activity login = AppFlow.start();
		login.findViewById(R.id.tv_forget).performClick();
		Activity forget = AppFlow.next(login);
		assertTrue(forget instanceof MaForgetEmailActivity);
		type(forget, R.id.et_phone, AppFlow.ACCOUNT);
		forget.findViewById(R.id.btn_get_captcha).performClick();
		waitForToast(forget, R.string.forget_email_get_code);
		String strCode = null;
		// The server logs the code it e-mails under this tag. The last match wins, so the newest
		// request's code is used.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandInServer")) {
			Matcher matcher = Pattern.compile("security code (\\d+)").matcher(item.msg);
			if (matcher.find()) {
				strCode = matcher.group(1);
			}
		}
		assertNotNull(strCode);

		// A code sure to differ from the real one: 000000, unless the real code is 000000, in
		// which case 111111.
		type(forget, R.id.et_captcha, "000000".equals(strCode) ? "111111" : "000000");
		type(forget, R.id.et_password, "fresh456");
		forget.findViewById(R.id.btn_commit).performClick();
		// cmd_result_14 is the refusal. The forget screen stays open so the right code can be
		// tried.
		waitForToast(forget, R.string.cmd_result_14);
		assertFalse(forget.isFinishing());

		type(forget, R.id.et_captcha, strCode);
		type(forget, R.id.et_password, "fresh456");
		forget.findViewById(R.id.btn_commit).performClick();
		// Success finishes the forget screen. The login screen beneath it then logs in with the
		// new password.
		AppFlow.waitFor(forget::isFinishing, 10000);
		assertTrue(forget.isFinishing());
		assertTrue(AppFlow.login(login, AppFlow.ACCOUNT, "fresh456") instanceof MaMainActivity);
	}

	/** The saved accounts' list fills the fields with the one picked, and deletes one after confirming. */
	@Test
	public void pickAndDeleteSavedAccount() {
		// Each saved entry is account, password and a last field joined by "/".
		SharedPreferencesUtil.saveAccountSetInfo(new TreeSet<String>(Arrays.asList("a@example.com/pa/1", "b@example.com/pb/1")));
		Activity login = AppFlow.start();
		login.findViewById(R.id.iv_spinner).performClick();
		// The popup is a private field of the login activity, read by reflection to reach its
		// list.
		PopupWindow popup = ReflectionHelpers.getField(login, "m_popupAccount");
		ListView lvAccounts = (ListView) popup.getContentView().findViewById(R.id.lv_account);
		// The test doesn't rely on the adapter's order, so it finds b@'s row: row 0 if that item
		// starts with b@, otherwise row 1.
		int s32Row = lvAccounts.getAdapter().getItem(0).toString().startsWith("b@") ? 0 : 1;
		// populateItems creates the row views so performItemClick has a child to click.
		shadowOf(lvAccounts).populateItems();
		shadowOf(lvAccounts).performItemClick(s32Row);
		assertEquals("b@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
		assertEquals("pb", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());

		// getView builds a row so its delete button can be pressed; the confirmation's positive
		// button then deletes.
		View row = lvAccounts.getAdapter().getView(s32Row, null, lvAccounts);
		row.findViewById(R.id.ibtn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first account remains saved, and the name field switches to it.
		assertEquals(new TreeSet<String>(Arrays.asList("a@example.com/pa/1")), new TreeSet<String>(SharedPreferencesUtil.getAccountSetInfo()));
		assertEquals("a@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
	}

	/** The server dialog saves the login server's address and customer number that the login uses. */
	@Test
	public void setServerAddress() {
		// A different address is saved first, so the prefilled field shows the dialog reads the
		// saved setting.
		SharedPreferencesUtil.saveLoginAddress("203.0.113.10");
		Activity login = AppFlow.start();
		login.findViewById(R.id.tv_server).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// wide enough to read: most of the screen, not its narrowest content
		int s32Screen = login.getResources().getDisplayMetrics().widthPixels;
		// The lower bound is three quarters of the screen width; for example, a 320 px screen
		// needs at least 240 px.
		assertTrue(dialog.getWindow().getDecorView().getWidth() >= s32Screen * 3 / 4);
		assertEquals("203.0.113.10", ((EditText) dialog.findViewById(R.id.et_ip)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_ip)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.et_code)).setText("1");
		dialog.findViewById(R.id.btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("127.0.0.1", SharedPreferencesUtil.getLoginAddress());
		// The typed "1" is stored as the number 1.
		assertEquals(1, SharedPreferencesUtil.getLoginCustomId());
		// Login against the newly saved address succeeds with the seeded account.
		assertTrue(AppFlow.login(login, AppFlow.ACCOUNT, AppFlow.PASSWORD) instanceof MaMainActivity);
	}

	/** An empty customer number in the server dialog is not saved: the dialog stays open and the app runs on. */
	@Test
	public void serverDialogEmptyCustomerNumber() {
		Activity login = AppFlow.start();
		login.findViewById(R.id.tv_server).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_code)).setText("");
		dialog.findViewById(R.id.btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertEquals(1, SharedPreferencesUtil.getLoginCustomId());
	}

	/** A saved account whose password contains "/" fills in the whole password when picked. */
	@Test
	public void pickSavedAccountWithSlashInPassword() {
		// The password itself holds a "/", so this entry has one more separator than usual:
		// password p/a between the account and the last field.
		SharedPreferencesUtil.saveAccountSetInfo(new TreeSet<String>(Arrays.asList("a@example.com/p/a/1")));
		Activity login = AppFlow.start();
		login.findViewById(R.id.iv_spinner).performClick();
		PopupWindow popup = ReflectionHelpers.getField(login, "m_popupAccount");
		ListView lvAccounts = (ListView) popup.getContentView().findViewById(R.id.lv_account);
		shadowOf(lvAccounts).populateItems();
		shadowOf(lvAccounts).performItemClick(0);
		assertEquals("a@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
		assertEquals("p/a", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
	}

	/** A phone without an Android id (none in the secure settings, no id stored yet) logs in. */
	@Test
	public void loginWithoutAndroidId() {
		// Clears the Android id that useThisMachine set, and by reflection the id cached in
		// DeviceUuidFactory's m_uuid. Login then runs with no id available.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		ReflectionHelpers.setStaticField(DeviceUuidFactory.class, "m_uuid", null);
		Activity login = AppFlow.start();
		assertTrue(AppFlow.login(login, AppFlow.ACCOUNT, AppFlow.PASSWORD) instanceof MaMainActivity);
	}

	/** An e-mail address with a top-level domain longer than four letters is sent to the server (unknown here). */
	@Test
	public void resetPasswordLongTopLevelDomain() {
		Activity login = AppFlow.start();
		login.findViewById(R.id.tv_forget).performClick();
		Activity forget = AppFlow.next(login);
		type(forget, R.id.et_phone, "user@example.online");
		forget.findViewById(R.id.btn_get_captcha).performClick();
		// The long domain is accepted by the screen and sent. The server answers cmd_result_04 for
		// an account it doesn't know.
		waitForToast(forget, R.string.cmd_result_04);
	}
}
