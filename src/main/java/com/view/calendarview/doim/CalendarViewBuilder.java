/*
 * Makes an array of s32Count new month views, each given the same context and callback. A count of
 * zero gives an empty array, and a negative one throws.
 */
package com.view.calendarview.doim;

import android.content.Context;

import com.view.calendarview.CalendarView;

/**
 * 生成日历翻页用的月视图
 */
public class CalendarViewBuilder {

	public CalendarView[] createMassCalendarViews(Context context, int s32Count, CalendarView.CallBack callBack) {
		CalendarView[] calendarViews = new CalendarView[s32Count];
		for (int i = 0; i < s32Count; i++) {
			calendarViews[i] = new CalendarView(context, callBack);
		}
		return calendarViews;
	}
}
