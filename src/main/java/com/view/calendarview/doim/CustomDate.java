/*
 * Holds one normalised calendar day, with months counted from 1, and compares days by value.
 */
package com.view.calendarview.doim;

import java.util.Calendar;

/**
 * 日历中的一天，月份从 1 开始
 */
public class CustomDate {
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;

	public CustomDate(int s32Year, int s32Month, int s32Day) {
		// Calendar normalises, so month 0 is December of the year before and month 13 January of
		// the next.
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time and other fields, so only the year, month and day set
		// next decide the result.
		calendar.clear();
		// The default lenient Calendar also rolls days over, so day 0 becomes the last day of the
		// month before.
		calendar.set(s32Year, s32Month - 1, s32Day);
		m_s32Year = calendar.get(Calendar.YEAR);
		m_s32Month = calendar.get(Calendar.MONTH) + 1;
		m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getYear() {
		return m_s32Year;
	}

	public int getMonth() {
		return m_s32Month;
	}

	public int getDay() {
		return m_s32Day;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CustomDate)) {
			return false;
		}
		CustomDate date = (CustomDate) o;
		return date.m_s32Year == m_s32Year && date.m_s32Month == m_s32Month && date.m_s32Day == m_s32Day;
	}

	@Override
	public int hashCode() {
		// Packs the date as (Y * 100 + M) * 100 + D, so year 1, month 2, day 3 gives 10203. Equal
		// dates always give equal codes.
		return (m_s32Year * 100 + m_s32Month) * 100 + m_s32Day;
	}
}
