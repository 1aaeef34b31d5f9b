/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.bean;

/** Today's activity as the band counts it: steps, distance in metres, calories in kcal. */
public class CRPStepInfo {
	private final int m_s32Steps;
	private final int m_s32Distance;
	private final int m_s32Calories;

	public CRPStepInfo(int s32Steps, int s32Distance, int s32Calories) {
		m_s32Steps = s32Steps;
		m_s32Distance = s32Distance;
		m_s32Calories = s32Calories;
	}

	public int getSteps() {
		return m_s32Steps;
	}

	public int getDistance() {
		return m_s32Distance;
	}

	public int getCalories() {
		return m_s32Calories;
	}
}
