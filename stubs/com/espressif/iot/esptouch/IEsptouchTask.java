/*
 * Stand-in for the Espressif EspTouch SDK (com.espressif.iot.esptouch), which no registry serves. It talks to
 * a device, which is not rebuilt: the devices are those of the in-process server stand-in, and a device
 * waiting in access-point mode hears the settings (StandInProvision), joins the Wi-Fi and reports back.
 */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
	void setEsptouchListener(IEsptouchListener listener);

	/** Sends the settings until expectTaskResultCount devices answer or the time is up; blocks meanwhile. */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount);

	void interrupt();
}
