/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves: the scanner. A scan
 * finds the one band of Band (its advertisement is heard once a second) until the period ends or it is
 * cancelled.
 */
package com.crrepa.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;

import java.util.ArrayList;
import java.util.List;

public class CRPBleClient {
	private final Object m_scanToken = new Object();

	private CRPBleClient() {
	}

	public static CRPBleClient create(Context context) {
		return new CRPBleClient();
	}

	public boolean isBluetoothEnable() {
		return Band.isBluetoothOn();
	}

	/** The band at this address; null for an address that is not a Bluetooth address. */
	public CRPBleDevice getBleDevice(String strAddress) {
		if (!BluetoothAdapter.checkBluetoothAddress(strAddress)) {
			return null;
		}
		return new CRPBleDevice(strAddress);
	}

	public boolean scanDevice(final CRPScanCallback callback, long s64PeriodMs) {
		if (!Band.isBluetoothOn()) {
			return false;
		}
		final Band band = Band.get();
		final List<CRPScanDevice> listFound = new ArrayList<CRPScanDevice>();
		band.cancel(m_scanToken);
		for (long t = 1000; t < s64PeriodMs; t += 1000) {
			band.report(m_scanToken, t, new Runnable() {
				@Override
				public void run() {
					CRPScanDevice device = new CRPScanDevice(band.m_strName, band.m_strAddress);
					listFound.add(device);
					callback.onScanning(device);
				}
			});
		}
		band.report(m_scanToken, s64PeriodMs, new Runnable() {
			@Override
			public void run() {
				callback.onScanComplete(listFound);
			}
		});
		return true;
	}

	public void cancelScan() {
		Band.get().cancel(m_scanToken);
	}
}
