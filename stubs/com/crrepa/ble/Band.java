/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves. The wristband is a
 * device and is not rebuilt: this is the one band the stand-in plays, with the state in band.properties.
 * Everything the band reports reaches the app on the main thread, one tick after it is asked, as the SDK
 * does.
 */
package com.crrepa.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.InputStream;
import java.util.Properties;

public final class Band {
	private static Band s_band;

	public final String m_strName;
	public final String m_strAddress;
	public final int m_s32Battery;
	public final int m_s32Steps;
	public final int m_s32Distance;
	public final int m_s32Calories;
	public int m_s32Goal;
	public final int[] m_arrayHeartRateMeasuring;
	public final int m_s32HeartRateOnce;
	public final int[][] m_arrayBloodPressure;

	private final Handler m_handler = new Handler(Looper.getMainLooper());

	private Band(Properties p) {
		m_strName = p.getProperty("name");
		m_strAddress = p.getProperty("address");
		m_s32Battery = Integer.parseInt(p.getProperty("battery"));
		m_s32Steps = Integer.parseInt(p.getProperty("steps"));
		m_s32Distance = Integer.parseInt(p.getProperty("distance"));
		m_s32Calories = Integer.parseInt(p.getProperty("calories"));
		m_s32Goal = Integer.parseInt(p.getProperty("goal"));
		String[] arrayHr = p.getProperty("heartRate.measuring").split(",");
		m_arrayHeartRateMeasuring = new int[arrayHr.length];
		for (int i = 0; i < arrayHr.length; i++) {
			m_arrayHeartRateMeasuring[i] = Integer.parseInt(arrayHr[i].trim());
		}
		m_s32HeartRateOnce = Integer.parseInt(p.getProperty("heartRate.once"));
		String[] arrayBp = p.getProperty("bloodPressure").split(",");
		m_arrayBloodPressure = new int[arrayBp.length][];
		for (int i = 0; i < arrayBp.length; i++) {
			String[] pair = arrayBp[i].trim().split("/");
			m_arrayBloodPressure[i] = new int[] {Integer.parseInt(pair[0]), Integer.parseInt(pair[1])};
		}
	}

	public static synchronized Band get() {
		if (s_band == null) {
			Properties p = new Properties();
			try (InputStream in = Band.class.getResourceAsStream("band.properties")) {
				p.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("band.properties", e);
			}
			s_band = new Band(p);
		}
		return s_band;
	}

	/** The band can be reached only with the phone's Bluetooth on. */
	public static boolean isBluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** Reports r on the main thread after s64DelayMs; the token lets a stop cancel what is still to come. */
	public void report(Object token, long s64DelayMs, Runnable r) {
		m_handler.postAtTime(r, token, SystemClock.uptimeMillis() + s64DelayMs);
	}

	public void cancel(Object token) {
		m_handler.removeCallbacksAndMessages(token);
	}
}
