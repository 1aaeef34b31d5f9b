package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaSplashActivity;
import com.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, from the launcher to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The splash shows a notice per permission not granted (on this host the microphone: it has no stereo input),
	 * waits for them, then opens the login screen with the last account and password from the settings. */
	@Test
	public void splashNoticesThenLoginWithSavedAccount() {
		SharedPreferencesUtil.saveAccount("demo@example.com");
		SharedPreferencesUtil.savePassword("demo123");
		Activity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
		List<Dialog> notices = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		assertEquals(1, notices.size());
		assertEquals(splash.getString(R.string.permissions_prompt_record), shadowOf((AlertDialog) notices.get(0)).getTitle());

		// nothing opens while a notice is up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		AppFlow.dismissNotices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Activity login = AppFlow.next(splash);
		assertTrue(login instanceof MaLoginActivity);
		assertTrue(splash.isFinishing());
		assertEquals("demo@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
		assertEquals("demo123", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
	}
}
