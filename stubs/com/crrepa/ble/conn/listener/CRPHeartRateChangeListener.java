/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPHeartRateInfo;
import com.crrepa.ble.conn.bean.CRPMovementHeartRateInfo;

import java.util.List;

/** onMeasuring: a live reading while a once measurement runs; onOnceMeasureComplete: its result. */
public interface CRPHeartRateChangeListener {
	void onMeasuring(int heartRate);

	void onOnceMeasureComplete(int heartRate);

	void onMeasureComplete(CRPHeartRateInfo heartRateInfo);

	void on24HourMeasureResult(CRPHeartRateInfo heartRateInfo);

	void onMovementMeasureResult(List<CRPMovementHeartRateInfo> list);
}
