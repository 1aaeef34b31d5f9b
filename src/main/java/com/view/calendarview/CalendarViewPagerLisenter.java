/*
 * Keeps the recycled month views in step as the pager turns: on each page change the incoming view
 * gets the outgoing view's date, sliding right when the position grows and left when it shrinks.
 * The new position is then kept for the next turn.
 */
package com.view.calendarview;

import android.support.v4.view.ViewPager;

/**
 * 日历翻页：向左翻到下一页显示下个月，向右翻显示上个月。起始页与 CalendarDialog 相同，为 498。
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {
	private CustomViewPagerAdapter<CalendarView> m_adapter;
	private int m_s32CurrIndex = 498;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> adapter) {
		m_adapter = adapter;
	}

	@Override
	public void onPageSelected(int s32Position) {
		CalendarView[] views = m_adapter.getAllItems();
		// Positions map to views by remainder. With 3 views, page 499 uses views[1], since 499 % 3
		// = 1.
		CalendarView viewFrom = views[m_s32CurrIndex % views.length];
		CalendarView viewTo = views[s32Position % views.length];
		if (s32Position > m_s32CurrIndex) {
			viewTo.rightSlide(viewFrom.getShowDate());
		} else if (s32Position < m_s32CurrIndex) {
			viewTo.leftSlide(viewFrom.getShowDate());
		}
		m_s32CurrIndex = s32Position;
	}

	@Override
	public void onPageScrolled(int s32Position, float fOffset, int s32OffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int s32State) {
	}
}
