/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves: a band to connect to.
 * Only the address of Band answers; connecting to another address fails after a while, as out of range.
 */
package com.crrepa.ble.conn;

import com.crrepa.ble.Band;

public class CRPBleDevice {
	private final String m_strAddress;
	CRPBleConnection m_connection;

	public CRPBleDevice(String strAddress) {
		m_strAddress = strAddress;
	}

	public CRPBleConnection connect() {
		Band band = Band.get();
		final CRPBleConnection connection = new CRPBleConnection();
		connection.reportState(100, CRPBleConnection.STATE_CONNECTING);
		if (Band.isBluetoothOn() && band.m_strAddress.equalsIgnoreCase(m_strAddress)) {
			connection.reportState(1000, CRPBleConnection.STATE_CONNECTED);
		} else {
			connection.reportState(3000, CRPBleConnection.STATE_DISCONNECTED);
		}
		m_connection = connection;
		return connection;
	}

	public boolean isConnected() {
		return m_connection != null && m_connection.m_s32State == CRPBleConnection.STATE_CONNECTED;
	}

	public void disconnect() {
		if (m_connection != null) {
			m_connection.close();
		}
	}
}
