/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.scan.bean;

/** One advertisement heard in a scan: the band's name and address. */
public class CRPScanDevice {
	private final Device m_device;

	public CRPScanDevice(String strName, String strAddress) {
		m_device = new Device(strName, strAddress);
	}

	public Device getDevice() {
		return m_device;
	}

	public static final class Device {
		private final String m_strName;
		private final String m_strAddress;

		Device(String strName, String strAddress) {
			m_strName = strName;
			m_strAddress = strAddress;
		}

		public String getName() {
			return m_strName;
		}

		public String getAddress() {
			return m_strAddress;
		}
	}
}
