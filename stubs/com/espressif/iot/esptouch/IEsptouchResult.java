/*
 * Stand-in for the Espressif EspTouch SDK (com.espressif.iot.esptouch), which no registry serves. It talks to
 * a device, which is not rebuilt: the devices are those of the in-process server stand-in, and a device
 * waiting in access-point mode hears the settings (StandInProvision), joins the Wi-Fi and reports back.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/** A device that took the settings: isSuc, its BSSID (the device id here) and address; or a cancel. */
public interface IEsptouchResult {
	boolean isSuc();

	String getBssid();

	boolean isCancelled();

	InetAddress getInetAddress();
}
