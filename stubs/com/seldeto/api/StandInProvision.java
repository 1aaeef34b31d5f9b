/*
 * Part of the in-process server stand-in, for the Wi-Fi provisioning stand-ins (esptouch, smartconfig): a
 * device in access-point mode (seed "ap", not yet on Wi-Fi) that hears the home Wi-Fi's name and password
 * stores them (Host/WifiAp), restarts onto that Wi-Fi and comes online, as after AP-mode setup.
 */
package com.seldeto.api;

public final class StandInProvision {
	private StandInProvision() {
	}

	/** The device that took the Wi-Fi settings, or null while no device waits for them. */
	public static StandInDevice provision(String strSsid, String strPsw) {
		StandInServer server = StandInServer.get();
		synchronized (server) {
			for (StandInDevice dev : server.m_hmDevices.values()) {
				if (dev.m_bApMode) {
					dev.labels("Host/WifiAp").put("Ssid", StandInWire.str(strSsid));
					dev.labels("Host/WifiAp").put("Pwd", StandInWire.pwd(strPsw));
					dev.m_bApMode = false;
					dev.m_s32State = 1;
					server.pushState(dev);
					StandInServer.log("device " + dev.m_strId + " joined Wi-Fi " + strSsid);
					return dev;
				}
			}
		}
		return null;
	}
}
