/*
 * Exercises the settings tab of the main screen and the screens it starts, plus the account
 * manager reached from the login screen. Each test resets StandInServer, logs in through
 * MainScreens where it needs to, taps a settings row with tapSetting and follows each started
 * screen with AppFlow.next or AppFlow.open. Results are checked in SharedPreferencesUtil, in
 * StandInServer's account and device records, and in the latest toast. The touch helper turns a
 * flat list of coordinates into one gesture of down, move and up events. The draw helper maps grid
 * cells 1 to 9 onto those coordinates. The update test also starts WebHostStandIn and binds
 * AppUpdateService by hand, and it undoes both in a finally block.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaAccountManagerActivity;
import com.activity.defense.MaAppUpdateDialogActivity;
import com.activity.defense.MaChangePasswordActivity;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaViewBigImageActivity;
import com.activity.panel.MaGestureLockManageActivity;
import com.activity.panel.SettingGestureLockActivity;
import com.seldeto.api.StandInServer;
import com.service.AppUpdateService;
import com.standin.WebHostStandIn;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, settings tab: local files, push, password, accounts, gesture lock, about and update, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

	@Before
	public void setUp() {
		// Tests change push, password, accounts and gesture settings on the server, so its state
		// is rebuilt before each one.
		StandInServer.reset();
	}

	/** Opens the settings tab and taps one of its rows; returns the main screen. */
	private static MaMainActivity tapSetting(MaMainActivity main, int s32Row) {
		// The tab is switched before the row is clicked; idling the main looper then runs whatever
		// the click posted.
		main.findViewById(R.id.rb_setting).performClick();
		main.findViewById(s32Row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void waitToast(String strText) {
		// waitFor polls for up to 5000 ms; the assert after it turns a timeout into a failure that
		// shows the toast actually seen.
		AppFlow.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(strText, ShadowToast.getTextOfLatestToast());
	}

	private static void touch(View view, float... points) {
		long s64Now = SystemClock.uptimeMillis();
		// The array holds x,y pairs, so i steps by 2. The first pair is a down event, the last
		// pair an up event and any pairs between are moves. For example, (2, 2, 1000, 2) gives a
		// down at (2,2) and an up at (1000,2) with no move. Event times of s64Now + i keep the
		// events in order.
		for (int i = 0; i < points.length; i += 2) {
			int s32Action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + i, s32Action, points[i], points[i + 1], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws a gesture over the cells (1-9) of the lock screen's grid. */
	private static void draw(Activity lock, int... cells) {
		View grid = lock.findViewById(R.id.gesture_lock_view);
		float[] points = new float[cells.length * 2];
		for (int i = 0; i < cells.length; i++) {
			// Cells are numbered row by row from 1, and 0.5 moves each point to the centre of its
			// cell. For cell 6: column (5 % 3) = 2 and row (5 / 3) = 1, so x = 2.5 × width / 3 and
			// y = 1.5 × height / 3.
			points[i * 2] = ((cells[i] - 1) % 3 + 0.5f) * grid.getWidth() / 3;
			points[i * 2 + 1] = ((cells[i] - 1) / 3 + 0.5f) * grid.getHeight() / 3;
		}
		touch(grid, points);
	}

	@Test
	public void localVideosAndScreenshots() throws Exception {
		// The video file stays empty, because only its name is checked in the list.
		new File(FileUtil.getLocalVideoPath(), "clip1.mp4").createNewFile();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (String strDir : new String[] { FileUtil.getPicPath(), FileUtil.getZoomPicture() }) {
			// The same JPEG goes to both picture directories under one name; the name is appended
			// directly, so these paths are expected to end in a separator.
			try (FileOutputStream out = new FileOutputStream(strDir + "shot1.jpg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		MaMainActivity main = tapSetting(MainScreens.loginToMain(), R.id.rl_local_video);
		Activity videos = AppFlow.next(main);
		assertTrue(videos instanceof MaLocalVideoActivity);
		AbsListView lvFiles = (AbsListView) videos.findViewById(R.id.lv_onlineFile);
		// The first row is built straight from the adapter, so the check does not depend on the
		// list having been laid out.
		View row = lvFiles.getAdapter().getView(0, null, lvFiles);
		assertEquals("clip1.mp4", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		main.findViewById(R.id.rl_local_shot_screen).performClick();
		Activity shots = AppFlow.next(main);
		assertTrue(shots instanceof MaLocalShotScreenActivity);
		AbsListView gvImages = (AbsListView) shots.findViewById(R.id.gv_image);
		// The grid counts one image even though the same file name exists in two directories.
		assertEquals(1, gvImages.getAdapter().getCount());
		gvImages.performItemClick(null, 0, 0);
		Activity big = AppFlow.next(shots);
		assertTrue(big instanceof MaViewBigImageActivity);
		assertNotNull(((ImageView) big.findViewById(R.id.iv_local_shot_screen)).getDrawable());
	}

	@Test
	public void pushOffAndOn() {
		// The first tap turns push off, checked both locally and on the server; the second tap
		// further down turns it back on.
		MaMainActivity main = tapSetting(MainScreens.loginToMain(), R.id.rl_push_switch);
		MainScreens.settle();
		assertFalse(SharedPreferencesUtil.isPushSwitch());
		assertFalse(StandInServer.get().account(AppFlow.ACCOUNT).m_bPushEnable);
		// Waiting for the first request's toast keeps the two switch requests from overlapping.
		waitToast("Operation succeeded");
		tapSetting(main, R.id.rl_push_switch);
		MainScreens.settle();
		assertTrue(StandInServer.get().account(AppFlow.ACCOUNT).m_bPushEnable);
	}

	@Test
	public void changePasswordThenLogInWithIt() {
		MaMainActivity main = tapSetting(MainScreens.loginToMain(), R.id.rl_change_pwd);
		Activity change = AppFlow.next(main);
		assertTrue(change instanceof MaChangePasswordActivity);
		MainScreens.settle();
		((EditText) change.findViewById(R.id.et_old_password)).setText(AppFlow.PASSWORD);
		((EditText) change.findViewById(R.id.et_new_password)).setText("secret99");
		((EditText) change.findViewById(R.id.et_again_password)).setText("secret99");
		change.findViewById(R.id.btn_commit).performClick();
		MainScreens.settle();
		assertTrue(change.isFinishing());

		// Logged out, the next start asks for the login, which takes the new password.
		SharedPreferencesUtil.saveAutoLogin(false);
		assertTrue(AppFlow.login(AppFlow.start(), AppFlow.ACCOUNT, "secret99") instanceof MaMainActivity);
	}

	@Test
	public void accountManagerAddsTheLoginAccount() {
		// No login came first in this test, so the app starts on the login screen.
		Activity login = AppFlow.start();
		assertTrue(login instanceof MaLoginActivity);
		login.findViewById(R.id.tv_account_manager).performClick();
		Activity accounts = AppFlow.next(login);
		assertTrue(accounts instanceof MaAccountManagerActivity);
		accounts.findViewById(R.id.iv_more).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_phone)).setText("alarm@example.com");
		((EditText) dialog.findViewById(R.id.et_pass)).setText("alarm/123");
		((EditText) dialog.findViewById(R.id.et_service_code)).setText("1");
		dialog.findViewById(R.id.btn_save).performClick();
		AbsListView lvAccounts = (AbsListView) accounts.findViewById(R.id.lv_account);
		// Saving adds one row and also stores the account and password as the current login in
		// SharedPreferencesUtil.
		assertEquals(1, lvAccounts.getAdapter().getCount());
		assertEquals("alarm@example.com", SharedPreferencesUtil.getAccount());
		assertEquals("alarm/123", SharedPreferencesUtil.getPassword());
		// the edit dialog shows the saved password whole, slash included
		lvAccounts.performItemClick(null, 0, 0);
		assertEquals("alarm/123", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pass)).getText().toString());
	}

	@Test
	public void gestureLockSetAndChecked() {
		MaMainActivity main = tapSetting(MainScreens.loginToMain(), R.id.rl_change_gesture_lock_pwd);
		// The controller is kept so that the manage screen can later be paused and resumed to
		// refresh its state.
		ActivityController<MaGestureLockManageActivity> controller = Robolectric.buildActivity(
				MaGestureLockManageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity manage = controller.get();
		View slip = manage.findViewById(R.id.sbtn_gestruelock);

		// Switching it on asks for a new gesture twice.
		touch(slip, 2, 2, 1000, 2);
		Activity lock = AppFlow.next(manage);
		assertTrue(lock instanceof SettingGestureLockActivity);
		// The first drawing records the gesture and the second confirms it; cells 1, 2, 3 and 6
		// are saved as "1236".
		draw(lock, 1, 2, 3, 6);
		draw(lock, 1, 2, 3, 6);
		assertTrue(lock.isFinishing());
		assertTrue(SharedPreferencesUtil.isGestureLockEn());
		assertEquals("1236", SharedPreferencesUtil.getGestureLockPwd());
		// Pausing and resuming makes the screen read the new state again, so the change-password
		// row appears.
		controller.pause().resume();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_change_pwd).getVisibility());

		// Switching it off needs the gesture: a wrong one is refused.
		touch(slip, 2, 2, 0, 2);
		lock = AppFlow.next(manage);
		draw(lock, 1, 4, 7, 8);
		waitToast("Incorrect, please try again");
		assertFalse(lock.isFinishing());
		draw(lock, 1, 2, 3, 6);
		assertTrue(lock.isFinishing());
		assertFalse(SharedPreferencesUtil.isGestureLockEn());
	}

	@Test
	public void aboutChecksForUpdateAndDownloads() throws Exception {
		// The web host and the system properties are always undone, so later tests see neither the
		// host nor an offered update.
		WebHostStandIn.start();
		try {
			checkForUpdateAndDownload();
		} finally {
			WebHostStandIn.stop();
			System.clearProperty("standin.update.versionCode");
			System.clearProperty("standin.update.apk");
		}
	}

	private void checkForUpdateAndDownload() throws Exception {
		// The file holds 20000 zero bytes; only its length is compared after the download.
		File apk = File.createTempFile("update", ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[20000]);
		}
		// The offered version code must be newer than the running app's for the notice screen to
		// open.
		System.setProperty("standin.update.versionCode", "2");
		System.setProperty("standin.update.apk", apk.getPath());
		Application app = RuntimeEnvironment.getApplication();
		// The service is created by hand and its binder is registered, so the app's bindService
		// call for AppUpdateService connects to this instance.
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppUpdateService.class),
				service.onBind(null));

		MaMainActivity main = tapSetting(MainScreens.loginToMain(), R.id.rl_about);
		Activity about = AppFlow.next(main);
		assertTrue(about instanceof MaAboutActivity);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		// The wait dialog asks the update server; a newer version opens the notice.
		about.findViewById(R.id.btn_check_update).performClick();
		Activity wait = AppFlow.next(about);
		assertTrue(wait instanceof MaAppUpdateDialogActivity);
		// The update check runs in the background, so the test polls the app's started activities
		// for up to 10 seconds.
		AppFlow.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("DIALOG_MODE", 0));
		assertTrue(wait.isFinishing());
		Activity notice = AppFlow.open(intent);
		shadowOf(Looper.getMainLooper()).idle();

		// "Update now" downloads the apk and hands it to the installer.
		notice.findViewById(R.id.btn_positive).performClick();
		// The download ends by starting an ACTION_VIEW intent for the installer; the file saved
		// under download/ must be as long as the file served.
		AppFlow.waitFor(() -> shadowOf(notice).peekNextStartedActivity() != null, 10000);
		assertEquals(Intent.ACTION_VIEW, shadowOf(notice).getNextStartedActivity().getAction());
		File downloaded = new File(Environment.getExternalStorageDirectory() + "/download", app.getPackageName() + ".apk");
		assertEquals(apk.length(), downloaded.length());
	}

	@Test
	public void exitTurnsPushOffAndAutoLoginOff() {
		MaMainActivity main = tapSetting(MainScreens.loginToMain(), R.id.btn_exit);
		// Logging in turned auto login on, so the switch to off after exit can be seen.
		assertTrue(SharedPreferencesUtil.isAutoLogin());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainScreens.settle();
		assertFalse(SharedPreferencesUtil.isAutoLogin());
		// Exiting also turns push off on the server and finishes the main screen.
		assertFalse(StandInServer.get().account(AppFlow.ACCOUNT).m_bPushEnable);
		assertTrue(main.isFinishing());
	}
}
