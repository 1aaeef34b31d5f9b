/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.listener;

/** A reading of 0xff means the band has no valid value yet. */
public interface CRPBloodPressureChangeListener {
	void onBloodPressureChange(int sbp, int dbp);
}
