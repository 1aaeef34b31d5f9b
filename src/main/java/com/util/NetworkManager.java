package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Connectivity checks and the Wi-Fi facts the smart-config screens need.
 */
public class NetworkManager {

	private WifiManager m_wifiManager;
	private ConnectivityManager m_connectivityManager;

	public NetworkManager(Context context) {
		m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		m_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
		return null != info && info.isConnected();
	}

	/**
	 * WifiInfo.getSSID() puts the name in double quotes; this returns it without them.
	 */
	public static String removeSSIDQuotes(String strSsid) {
		if (null != strSsid && strSsid.length() >= 2 && strSsid.startsWith("\"") && strSsid.endsWith("\"")) {
			return strSsid.substring(1, strSsid.length() - 1);
		}
		return strSsid;
	}

	public WifiManager getWifiManager() {
		return m_wifiManager;
	}

	public String getCurrentSSID() {
		return removeSSIDQuotes(m_wifiManager.getConnectionInfo().getSSID());
	}

	public boolean isWifiConnected() {
		NetworkInfo info = m_connectivityManager.getActiveNetworkInfo();
		return null != info && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The gateway of the Wi-Fi network as dotted text (DhcpInfo holds it low byte first).
	 */
	public String getGatewayIpAddress() {
		int s32Gateway = m_wifiManager.getDhcpInfo().gateway;
		return (s32Gateway & 0xff) + "." + ((s32Gateway >> 8) & 0xff) + "." + ((s32Gateway >> 16) & 0xff) + "."
				+ ((s32Gateway >> 24) & 0xff);
	}
}
