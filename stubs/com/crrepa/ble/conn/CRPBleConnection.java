/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves: the link to the band.
 * The band answers each query and measurement with its own readings (Band, band.properties) on the main
 * thread: live heart-rate readings a second apart and then the result, blood-pressure readings two seconds
 * apart; a stop ends a measurement.
 */
package com.crrepa.ble.conn;

import com.crrepa.ble.Band;
import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.callback.CRPDeviceBatteryCallback;
import com.crrepa.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener;
import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;

public class CRPBleConnection {
	static final int STATE_DISCONNECTED = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_CONNECTED = 2;

	private final Band m_band = Band.get();
	private final Object m_linkToken = new Object();
	private final Object m_heartRateToken = new Object();
	private final Object m_bloodPressureToken = new Object();
	int m_s32State = STATE_DISCONNECTED;

	private CRPBleConnectionStateListener m_stateListener;
	private CRPStepChangeListener m_stepChangeListener;
	private CRPHeartRateChangeListener m_heartRateChangeListener;
	private CRPBloodPressureChangeListener m_bloodPressureChangeListener;

	CRPBleConnection() {
	}

	void reportState(long s64DelayMs, final int s32State) {
		m_band.report(m_linkToken, s64DelayMs, new Runnable() {
			@Override
			public void run() {
				m_s32State = s32State;
				if (m_stateListener != null) {
					m_stateListener.onConnectionStateChange(s32State);
				}
			}
		});
	}

	void close() {
		m_band.cancel(m_linkToken);
		m_band.cancel(m_heartRateToken);
		m_band.cancel(m_bloodPressureToken);
		reportState(0, STATE_DISCONNECTED);
	}

	private boolean isConnected() {
		return m_s32State == STATE_CONNECTED;
	}

	public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
		m_stateListener = listener;
	}

	public void setStepChangeListener(CRPStepChangeListener listener) {
		m_stepChangeListener = listener;
	}

	public void setHeartRateChangeListener(CRPHeartRateChangeListener listener) {
		m_heartRateChangeListener = listener;
	}

	public void setBloodPressureChangeListener(CRPBloodPressureChangeListener listener) {
		m_bloodPressureChangeListener = listener;
	}

	public void syncStep() {
		if (!isConnected()) {
			return;
		}
		m_band.report(m_linkToken, 200, new Runnable() {
			@Override
			public void run() {
				if (m_stepChangeListener != null) {
					// Each sync replies with the same fixed totals read once from band.properties,
					// where a worn band's counts grow as its wearer walks.
					m_stepChangeListener.onStepChange(
							new CRPStepInfo(m_band.m_s32Steps, m_band.m_s32Distance, m_band.m_s32Calories));
				}
			}
		});
	}

	public void queryGoalStep(final CRPDeviceGoalStepCallback callback) {
		if (!isConnected()) {
			return;
		}
		m_band.report(m_linkToken, 100, new Runnable() {
			@Override
			public void run() {
				callback.onGoalStep(m_band.m_s32Goal);
			}
		});
	}

	public void sendGoalSteps(int s32GoalSteps) {
		if (isConnected()) {
			// Only the Band object held in memory takes the new goal, and only while connected;
			// the SDK sends the goal to the band over Bluetooth, but here nothing leaves the
			// process, so later queryGoalStep calls return it until the process ends.
			m_band.m_s32Goal = s32GoalSteps;
		}
	}

	public void queryDeviceBattery(final CRPDeviceBatteryCallback callback) {
		if (!isConnected()) {
			return;
		}
		m_band.report(m_linkToken, 100, new Runnable() {
			@Override
			public void run() {
				callback.onDeviceBattery(m_band.m_s32Battery);
			}
		});
	}

	public void startMeasureOnceHeartRate() {
		if (!isConnected()) {
			return;
		}
		m_band.cancel(m_heartRateToken);
		int[] arrayLive = m_band.m_arrayHeartRateMeasuring;
		for (int i = 0; i < arrayLive.length; i++) {
			final int s32HeartRate = arrayLive[i];
			m_band.report(m_heartRateToken, 1000L * (i + 1), new Runnable() {
				@Override
				public void run() {
					if (m_heartRateChangeListener != null) {
						m_heartRateChangeListener.onMeasuring(s32HeartRate);
					}
				}
			});
		}
		m_band.report(m_heartRateToken, 1000L * (arrayLive.length + 1), new Runnable() {
			@Override
			public void run() {
				if (m_heartRateChangeListener != null) {
					m_heartRateChangeListener.onOnceMeasureComplete(m_band.m_s32HeartRateOnce);
				}
			}
		});
	}

	public void stopMeasureOnceHeartRate() {
		m_band.cancel(m_heartRateToken);
	}

	public void startMeasureBloodPressure() {
		if (!isConnected()) {
			return;
		}
		m_band.cancel(m_bloodPressureToken);
		int[][] arrayReadings = m_band.m_arrayBloodPressure;
		for (int i = 0; i < arrayReadings.length; i++) {
			final int[] reading = arrayReadings[i];
			m_band.report(m_bloodPressureToken, 2000L * (i + 1), new Runnable() {
				@Override
				public void run() {
					if (m_bloodPressureChangeListener != null) {
						m_bloodPressureChangeListener.onBloodPressureChange(reading[0], reading[1]);
					}
				}
			});
		}
	}

	public void stopMeasureBloodPressure() {
		m_band.cancel(m_bloodPressureToken);
	}
}
