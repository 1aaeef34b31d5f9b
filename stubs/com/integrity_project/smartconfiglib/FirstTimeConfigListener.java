/*
 * Stand-in for the TI SmartConfig library (com.integrity_project.smartconfiglib), which no registry serves. It
 * talks to a device, which is not rebuilt: the devices are those of the in-process server stand-in, and a
 * device waiting in access-point mode hears the settings (StandInProvision), joins the Wi-Fi and reports back.
 */
package com.integrity_project.smartconfiglib;

public interface FirstTimeConfigListener {
	enum FtcEvent {
		FTC_SUCCESS, FTC_ERROR, FTC_TIMEOUT
	}

	void onFirstTimeConfigEvent(FtcEvent event, Exception e);
}
