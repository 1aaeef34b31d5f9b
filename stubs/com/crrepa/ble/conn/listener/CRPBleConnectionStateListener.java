/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.listener;

/** newState: 0 disconnected, 1 connecting, 2 connected. */
public interface CRPBleConnectionStateListener {
	void onConnectionStateChange(int newState);
}
