/*
 * Stand-in for the Espressif EspTouch SDK (com.espressif.iot.esptouch), which no registry serves. It talks to
 * a device, which is not rebuilt: the devices are those of the in-process server stand-in, and a device
 * waiting in access-point mode hears the settings (StandInProvision), joins the Wi-Fi and reports back.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;

/** The phone's Wi-Fi as EspTouch needs it. */
public class EspWifiAdminSimple {
	private final WifiManager m_wifiManager;

	public EspWifiAdminSimple(Context context) {
		m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The BSSID of the access point the phone is connected to. */
	public String getWifiConnectedBssid() {
		return m_wifiManager.getConnectionInfo().getBSSID();
	}

	/** The SSID as sent: the name the user gave, as it stands. */
	public String getWifiConnectedSsidAscii(String strSsid) {
		return strSsid;
	}
}
