/*
 * Stand-in for the Espressif EspTouch SDK (com.espressif.iot.esptouch), which no registry serves. It talks to
 * a device, which is not rebuilt: the devices are those of the in-process server stand-in, and a device
 * waiting in access-point mode hears the settings (StandInProvision), joins the Wi-Fi and reports back.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import com.seldeto.api.StandInDevice;
import com.seldeto.api.StandInProvision;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts the Wi-Fi settings for up to TIMEOUT_MS: a waiting device hears them after a second of
 * sending; the result list then holds the devices found (all successes), or one failed result when none
 * answered, or one cancelled result after interrupt().
 */
public class EsptouchTask implements IEsptouchTask {
	private static final long HEARD_AFTER_MS = 1000;
	private static final long TIMEOUT_MS = 20000;

	private final String m_strSsid;
	private final String m_strPassword;
	private IEsptouchListener m_listener;
	private volatile boolean m_bIsInterrupted;

	public EsptouchTask(String strSsid, String strBssid, String strPassword, Context context) {
		m_strSsid = strSsid;
		m_strPassword = strPassword;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		m_listener = listener;
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		List<IEsptouchResult> listResult = new ArrayList<IEsptouchResult>();
		long s64Start = System.currentTimeMillis();
		while (!m_bIsInterrupted && System.currentTimeMillis() - s64Start < TIMEOUT_MS
				&& listResult.size() < Math.max(1, expectTaskResultCount)) {
			try {
				Thread.sleep(HEARD_AFTER_MS);
			} catch (InterruptedException e) {
				m_bIsInterrupted = true;
				break;
			}
			StandInDevice dev = StandInProvision.provision(m_strSsid, m_strPassword);
			if (dev != null) {
				Result result = new Result(true, false, dev.m_strId);
				listResult.add(result);
				if (m_listener != null) {
					m_listener.onEsptouchResultAdded(result);
				}
			}
		}
		if (listResult.isEmpty()) {
			listResult.add(new Result(false, m_bIsInterrupted, null));
		}
		return listResult;
	}

	@Override
	public void interrupt() {
		m_bIsInterrupted = true;
	}

	private static final class Result implements IEsptouchResult {
		private final boolean m_bIsSuc;
		private final boolean m_bIsCancelled;
		private final String m_strBssid;

		Result(boolean bIsSuc, boolean bIsCancelled, String strBssid) {
			m_bIsSuc = bIsSuc;
			m_bIsCancelled = bIsCancelled;
			m_strBssid = strBssid;
		}

		@Override
		public boolean isSuc() {
			return m_bIsSuc;
		}

		@Override
		public String getBssid() {
			return m_strBssid;
		}

		@Override
		public boolean isCancelled() {
			return m_bIsCancelled;
		}

		/** The device stand-ins run in this process, so a device's address is this machine's. */
		@Override
		public InetAddress getInetAddress() {
			return InetAddress.getLoopbackAddress();
		}
	}
}
