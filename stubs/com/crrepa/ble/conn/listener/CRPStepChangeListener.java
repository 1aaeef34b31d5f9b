/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPStepInfo;

public interface CRPStepChangeListener {
	void onStepChange(CRPStepInfo info);

	void onPastStepChange(int timeType, CRPStepInfo info);
}
