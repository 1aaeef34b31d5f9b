package com.tech.time;

/**
 * The items of a wheel: the whole numbers from a minimum to a maximum, item 0 being the minimum.
 */
public class NumericWheelAdapter {
	private int m_s32MinValue;
	private int m_s32MaxValue;

	public NumericWheelAdapter(int s32MinValue, int s32MaxValue) {
		m_s32MinValue = s32MinValue;
		m_s32MaxValue = s32MaxValue;
	}

	public int getItemsCount() {
		return m_s32MaxValue - m_s32MinValue + 1;
	}

	/** The text of an item, or null when the index is outside the range. */
	public String getItem(int s32Index) {
		if (s32Index < 0 || s32Index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(m_s32MinValue + s32Index);
	}

	/** The length of the longest item text. */
	public int getMaximumLength() {
		return Math.max(String.valueOf(m_s32MinValue).length(), String.valueOf(m_s32MaxValue).length());
	}
}
