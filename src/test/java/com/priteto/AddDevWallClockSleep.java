package com.priteto;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * For screens that count down on a thread of their own (SystemClock.sleep in a loop) while the device answers
 * on other threads: off the main thread, sleep takes its time on the wall clock, as on a phone, instead of
 * moving Robolectric's clock at once. On the main thread it stays Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class AddDevWallClockSleep extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long s64Ms) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(s64Ms);
			return;
		}
		try {
			Thread.sleep(s64Ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
