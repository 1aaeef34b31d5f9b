package com.priteto.push;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.priteto.AppFlow;
import com.seldeto.api.PushCore;
import com.seldeto.api.StandInHandle;
import com.seldeto.api.StandInServer;
import com.service.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper for the alarm push: runs the push service that login starts, and raises alarms on the server stand-in. */
final class PushFlow {

	private PushFlow() {
	}

	/** The activity started last (from any context) whose class is cls, or null. */
	static Intent started(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent found = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			if (cls.getName().equals(intent.getComponent().getClassName())) {
				found = intent;
			}
		}
		return found;
	}

	/** Runs the PushService that the app started, as the system would (created and started; never destroyed:
	 * its onDestroy ends the process). */
	static void runPushService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
				push = intent;
			}
		}
		assertNotNull("PushService not started", push);
		// the push connections of earlier tests went with their process
		for (StandInHandle handle : StandInHandle.all(StandInHandle.KIND_TP)) {
			PushCore.TPCloseHandle(handle.m_s64Id);
		}
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		StandInServer.awaitIdle(5000);
	}

	/** Logs in with the demo account and runs the push service login started; returns the main screen. */
	static Activity loginWithPush() {
		StandInServer.reset();
		// a device has an Android id (the login builds its uuid from it); Robolectric's is unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		Activity main = AppFlow.loginToMain();
		runPushService();
		return main;
	}

	/** The server raises an alarm on the device; waits until the app has handled its push. */
	static void raise(String strDevId, String strEvent, String strZone, int s32Channel) {
		StandInServer.raiseAlarm(strDevId, strEvent, strZone, s32Channel);
		StandInServer.awaitIdle(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
