/*
 * Stores the shown month as its first day in m_showDate and recomputes the grid on each draw. The
 * view is split into 7 by 7 equal cells, with row 0 holding the week letters and the days filling
 * from the column of the first day's weekday. getDateAt runs the same arithmetic backwards to turn
 * a tap into a date. The selected date is kept when the month changes, and it is circled only when
 * it falls in the shown month. The callback must be non-null when the view is built, because the
 * constructor already calls changeDate.
 */
package com.view.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.view.calendarview.doim.CustomDate;

import java.util.Calendar;

/**
 * 月视图：一行星期，下面最多六行日期。点一个日期报告 clickDate，显示的月份一变（包括第一次显示）报告
 * changeDate。
 */
public class CalendarView extends View {

	private static final int COLUMNS = 7;
	/**
	 * One header row plus six week rows, enough for a 31-day month starting on Saturday.
	 */
	private static final int ROWS = 7;
	private static final String[] WEEK = { "S", "M", "T", "W", "T", "F", "S" };

	public interface CallBack {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	private CallBack m_callBack;
	private CustomDate m_showDate;
	/**
	 * Stays null until the first tap.
	 */
	private CustomDate m_clickDate;
	private CustomDate m_today;
	private Paint m_textPaint;
	private Paint m_circlePaint;
	private float m_fDownX, m_fDownY;
	private int m_s32TouchSlop;

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		m_callBack = callBack;
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		m_circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_circlePaint.setColor(0xFF1E88E5);

		Calendar calendar = Calendar.getInstance();
		// Calendar months run from 0 to 11, so 1 is added to make CustomDate months run from 1 to
		// 12.
		m_today = new CustomDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		showMonth(m_today.getYear(), m_today.getMonth());
	}

	public CustomDate getShowDate() {
		return m_showDate;
	}

	/**
	 * Shows the month before the given one (the pager moved to the previous page).
	 */
	public void leftSlide(CustomDate date) {
		// The month can reach 0 here, or 13 in rightSlide. The Calendar lookups below roll such a
		// month into the neighbouring year, since Calendar is lenient by default, but m_showDate
		// keeps the raw values.
		showMonth(date.getYear(), date.getMonth() - 1);
	}

	/**
	 * Shows the month after the given one (the pager moved to the next page).
	 */
	public void rightSlide(CustomDate date) {
		showMonth(date.getYear(), date.getMonth() + 1);
	}

	private void showMonth(int s32Year, int s32Month) {
		m_showDate = new CustomDate(s32Year, s32Month, 1);
		invalidate();
		// changeDate is called synchronously, including from the constructor before it returns.
		m_callBack.changeDate(m_showDate);
	}

	private int getDaysOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time, so only the year, month and day set next take effect.
		calendar.clear();
		calendar.set(m_showDate.getYear(), m_showDate.getMonth() - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Column of the first day, 0 for Sunday.
	 */
	private int getFirstColumn() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(m_showDate.getYear(), m_showDate.getMonth() - 1, 1);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so this gives columns 0 to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fCellW = getWidth() / (float) COLUMNS;
		float fCellH = getHeight() / (float) ROWS;
		// ascent is negative and descent positive, so subtracting half their sum centres the text
		// on the given y.
		float fTextOffset = (m_textPaint.descent() + m_textPaint.ascent()) / 2;
		m_textPaint.setColor(Color.GRAY);
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(WEEK[i], fCellW * (i + 0.5f), fCellH / 2 - fTextOffset, m_textPaint);
		}
		int s32First = getFirstColumn();
		for (int s32Day = 1; s32Day <= getDaysOfMonth(); s32Day++) {
			// For a month starting on Wednesday (column 3), day 10 falls in cell 12: column 5 and
			// week row 1, drawn at 2.5 cell heights.
			int s32Cell = s32First + s32Day - 1;
			float fX = fCellW * (s32Cell % COLUMNS + 0.5f);
			float fY = fCellH * (s32Cell / COLUMNS + 1.5f);
			CustomDate date = new CustomDate(m_showDate.getYear(), m_showDate.getMonth(), s32Day);
			// A circled date draws white text; otherwise today's number is red.
			if (date.equals(m_clickDate)) {
				canvas.drawCircle(fX, fY, Math.min(fCellW, fCellH) * 0.45f, m_circlePaint);
				m_textPaint.setColor(Color.WHITE);
			} else if (date.equals(m_today)) {
				m_textPaint.setColor(0xFFD32F2F);
			} else {
				m_textPaint.setColor(0xFF212121);
			}
			canvas.drawText(String.valueOf(s32Day), fX, fY - fTextOffset, m_textPaint);
		}
	}

	/**
	 * A tap (not a swipe) on a day selects it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			m_fDownY = event.getY();
			// Returning true on down makes the view receive the matching up.
			return true;
		case MotionEvent.ACTION_UP:
			// Movement of a touch-slop distance or more counts as a swipe and selects nothing,
			// leaving the gesture to the pager.
			if (Math.abs(event.getX() - m_fDownX) < m_s32TouchSlop && Math.abs(event.getY() - m_fDownY) < m_s32TouchSlop) {
				CustomDate date = getDateAt(event.getX(), event.getY());
				if (date != null) {
					m_clickDate = date;
					invalidate();
					m_callBack.clickDate(date);
				}
			}
			return true;
		default:
			return true;
		}
	}

	private CustomDate getDateAt(float fX, float fY) {
		// Before layout there are no cells to hit.
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		int s32Col = (int) (fX / (getWidth() / (float) COLUMNS));
		// Minus 1 skips the week-letter row, so a tap on it gives -1 and is rejected.
		int s32Row = (int) (fY / (getHeight() / (float) ROWS)) - 1;
		// A tap in screen row 2, column 5, with the first day in column 3, gives (1 * 7 + 5) - 3 +
		// 1 = 10, which matches onDraw.
		int s32Day = s32Row * COLUMNS + s32Col - getFirstColumn() + 1;
		// Cells before day 1 or after the last day give no date. The column check catches a tap on
		// the right edge, where x equals the width.
		if (s32Row < 0 || s32Col >= COLUMNS || s32Day < 1 || s32Day > getDaysOfMonth()) {
			return null;
		}
		return new CustomDate(m_showDate.getYear(), m_showDate.getMonth(), s32Day);
	}
}
