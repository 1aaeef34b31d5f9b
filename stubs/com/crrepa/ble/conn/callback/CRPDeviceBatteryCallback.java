/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.callback;

public interface CRPDeviceBatteryCallback {
	void onDeviceBattery(int battery);
}
