/*
 * Stand-in for the TI SmartConfig library (com.integrity_project.smartconfiglib), which no registry serves. It
 * talks to a device, which is not rebuilt: the devices are those of the in-process server stand-in, and a
 * device waiting in access-point mode hears the settings (StandInProvision), joins the Wi-Fi and reports back.
 */
package com.integrity_project.smartconfiglib;

import android.os.Handler;
import android.os.Looper;

import com.seldeto.api.StandInProvision;

/**
 * Sends the Wi-Fi settings to the devices near the phone until stopped: a waiting device hears them after
 * HEARD_AFTER_MS and the listener gets FTC_SUCCESS; when none has answered after TIMEOUT_MS it gets
 * FTC_TIMEOUT. Events come on the main thread.
 */
public class FirstTimeConfig {
	private static final long HEARD_AFTER_MS = 2000;
	private static final long TIMEOUT_MS = 60000;

	private final FirstTimeConfigListener m_listener;
	private final String m_strSsid;
	private final String m_strPassword;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public FirstTimeConfig(FirstTimeConfigListener listener, String strPassword, byte[] key, String strGatewayIp,
			String strSsid, String strDeviceName) {
		m_listener = listener;
		m_strPassword = strPassword;
		m_strSsid = strSsid;
	}

	public void transmitSettings() {
		m_handler.removeCallbacksAndMessages(null);
		listen(HEARD_AFTER_MS);
	}

	private void listen(final long s64Elapsed) {
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (StandInProvision.provision(m_strSsid, m_strPassword) != null) {
					m_listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_SUCCESS, null);
				} else if (s64Elapsed >= TIMEOUT_MS) {
					m_listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_TIMEOUT, null);
				} else {
					listen(s64Elapsed + HEARD_AFTER_MS);
				}
			}
		}, HEARD_AFTER_MS);
	}

	public void stopTransmitting() {
		m_handler.removeCallbacksAndMessages(null);
	}
}
