package com.priteto;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: walks the app from its launcher as a user does (splash, its notices, login against the server
 * stand-in) and hands on the screens it opens.
 */
public final class AppFlow {
	/** The seeded account of the server stand-in (user type 9, one device of each type). */
	public static final String ACCOUNT = "demo@example.com";
	public static final String PASSWORD = "demo123";

	private static final Map<Activity, ActivityController<? extends Activity>> s_controllers = new WeakHashMap<>();

	private AppFlow() {
	}

	/** Points the login server setting at this machine, as the login screen's server dialog does; gives the
	 * device the Android id that a phone has (Robolectric leaves it unset). */
	public static void useThisMachine() {
		SharedPreferencesUtil.saveLoginAddress("127.0.0.1");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds (the stand-in answers on
	 * its own thread). */
	public static void waitFor(BooleanSupplier condition, long s64TimeoutMs) {
		long s64End = System.currentTimeMillis() + s64TimeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.getAsBoolean() || System.currentTimeMillis() > s64End) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Builds the activity that the given one started last, as the system would, and destroys the given one if
	 * it finished. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		Activity activity = open(intent);
		ActivityController<? extends Activity> controller = s_controllers.remove(from);
		if (controller != null && from.isFinishing()) {
			controller.pause().stop().destroy();
		}
		return activity;
	}

	/** Builds and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			s_controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Dismisses every notice (alert dialog) that is showing, with its positive button. */
	public static void dismissNotices() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher activity, dismisses its notices, lets its timer run, and returns the next screen. */
	public static Activity start() {
		Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), MaSplashActivity.class));
		dismissNotices();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		List<?> listSaved = MaApplication.getMainDevList();
		List<?> listSubSaved = MaApplication.getSubDevList();
		Activity activity = next(splash);
		if (activity instanceof MaMainActivity) {
			// auto-login: the splash shows the lists of the database; wait for the server's new device list
			waitFor(() -> MaApplication.getMainDevList() != listSaved || MaApplication.getSubDevList() != listSubSaved,
					10000);
		}
		return activity;
	}

	/** From the login screen: types the account and password, taps log in, and waits for the next screen. */
	public static Activity login(Activity loginScreen, String strAccount, String strPassword) {
		((EditText) loginScreen.findViewById(R.id.et_name)).setText(strAccount);
		((EditText) loginScreen.findViewById(R.id.et_pwd)).setText(strPassword);
		loginScreen.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(loginScreen).peekNextStartedActivity() != null, 10000);
		return next(loginScreen);
	}

	/** Launcher to the main screen with the seeded account. */
	public static Activity loginToMain() {
		useThisMachine();
		return login(start(), ACCOUNT, PASSWORD);
	}
}
