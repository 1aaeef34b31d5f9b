/*
 * Drives a set of wheel pickers for year, month, day, hour and minute inside a host view. The init
 * methods look up each WheelView by id and give it a numeric adapter and a starting item, and the
 * getters convert the selected item indexes back to calendar numbers. The wheel fields stay null
 * until initDateTimePicker or initHourMinute runs, so those must come before the getters; setMode,
 * setVisibleItems and setTimeLabel only affect wheels already bound. Year indexes are offsets from
 * the static start year shared by every instance, and change listeners rebuild the day wheel's
 * range when the year or month moves.
 */
package com.util;

import android.view.View;

import com.priteto.R;
import com.tech.time.NumericWheelAdapter;
import com.tech.time.OnWheelChangedListener;
import com.tech.time.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelUtil {

    /**
     * Display modes passed to WheelView.setMode; setMode treats any value other than MODE_NOSHADOW
     * as MODE_NORMAL.
     */
    private final int MODE_NORMAL = 0;
    private final int MODE_NOSHADOW = 1;
	private View m_view;

    /**
     * Static, so the range is shared by all instances; it must be set before initTime, and
     * changing it afterwards shifts what getYear and getTime report for the same item.
     */
    private static int m_s32StartYear = 1990;
    private static int m_s32EndYear = 2100;

    private WheelView m_wvYear;
    private WheelView m_wvMonth;
    private WheelView m_wvDay;
    private WheelView m_wvHours;
    private WheelView m_wvMins;
    private WheelView m_wvSeconds;

    private int m_s32DisplayMode = MODE_NORMAL;

    public void setMode(int s32Mode) {
        if (MODE_NOSHADOW == s32Mode) {
            m_s32DisplayMode = MODE_NOSHADOW;
        } else {
            m_s32DisplayMode = MODE_NORMAL;
        }

        // Each wheel is null-checked because only those bound by an init method exist yet.
        if (null != m_wvYear) {
            m_wvYear.setMode(m_s32DisplayMode);
        }
        if (null != m_wvMonth) {
            m_wvMonth.setMode(m_s32DisplayMode);
        }
        if (null != m_wvDay) {
            m_wvDay.setMode(m_s32DisplayMode);
        }
        if (null != m_wvHours) {
            m_wvHours.setMode(m_s32DisplayMode);
        }
        if (null != m_wvMins) {
            m_wvMins.setMode(m_s32DisplayMode);
        }
        if (null != m_wvSeconds) {
            m_wvSeconds.setMode(m_s32DisplayMode);
        }
    }

    public void setVisibleItems(int count) {
        if (null != m_wvYear) {
            m_wvYear.setVisibleItems(count);
        }
        if (null != m_wvMonth) {
            m_wvMonth.setVisibleItems(count);
        }
        if (null != m_wvDay) {
            m_wvDay.setVisibleItems(count);
        }
        if (null != m_wvHours) {
            m_wvHours.setVisibleItems(count);
        }
        if (null != m_wvMins) {
            m_wvMins.setVisibleItems(count);
        }
        if (null != m_wvSeconds) {
            m_wvSeconds.setVisibleItems(count);
        }
    }

    public void setTimeLabel(String strHour, String strMin, String strSec) {
        if (null != m_wvHours) {
            m_wvHours.setLabel(strHour);
        }
        if (null != m_wvMins) {
            m_wvMins.setLabel(strMin);
        }
        if (null != m_wvSeconds) {
            m_wvSeconds.setLabel(strSec);
        }
    }

    /**
     * Starting positions read by initHourMinute, so set them before calling it; the constructor
     * sets both to 0.
     */
    private int m_s32CurrentHour;
    private int m_s32CurrentMinute;

    public void setCurrentHour(int hour) {
        // Out-of-range hours are ignored and the previous value is kept.
        if (hour >= 0 && hour < 24) {
            m_s32CurrentHour = hour;
        }
    }

    public void setCurrentMinute(int minute) {
        if (minute >= 0 && minute < 60) {
            m_s32CurrentMinute = minute;
        }
    }
    /**
     * Only stores the host view; no wheels are looked up until an init method runs.
     */
    public WheelUtil(View view) {
        super();
        this.setView(view);
        m_s32CurrentHour = 0;
        m_s32CurrentMinute = 0;
    }

	public View getView() {
		return m_view;
	}

	public void setView(View view) {
		m_view = view;
	}

    public static int getStartYear() {
        return m_s32StartYear;
    }

    public static void setStartYear(int s32StartYear) {
        m_s32StartYear = s32StartYear;
    }

    public static int getEndYear() {
        return m_s32EndYear;
    }

    public static void setEndYear(int s32EndYear) {
        m_s32EndYear = s32EndYear;
    }

    /**
     * The month is zero-based as in Calendar.MONTH and the day one-based, e.g. month 1 with day 29
     * selects the 29th of the second month.
     */
    public void initDateTimePicker(int s32Year, int s32Month, int s32Day) {
        initTime(s32Year, s32Month, s32Day);
    }

    public void initDateTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int s32Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is already zero-based, which matches the month wheel's item index.
        int s32Month = calendar.get(Calendar.MONTH);
        int s32Day = calendar.get(Calendar.DAY_OF_MONTH) ;
        initTime(s32Year, s32Month, s32Day);
    }

    public void initHourMinute() {

        m_wvHours = (WheelView) m_view.findViewById(R.id.hour);
        // Hours 0..23 sit on item indexes 0..23, so the index equals the hour, and the cyclic
        // wheel wraps from 23 back to 0.
        m_wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        
        m_wvHours.setCyclic(true);
        m_wvHours.setCurrentItem(m_s32CurrentHour);
 
        m_wvMins = (WheelView) m_view.findViewById(R.id.minute);
        // Minutes 0..59, likewise with the index equal to the minute.
        m_wvMins.setAdapter(new NumericWheelAdapter(0, 59));
        m_wvMins.setCyclic(true);
        m_wvMins.setCurrentItem(m_s32CurrentMinute);
    }

    private void initTime(int s32Year,int s32Month,int s32Day) {

        // Month numbers, as strings, that have 31 and 30 days; the second month is the only one in
        // neither list.
        final String months_big[] = new String[] { "1", "3", "5", "7",
                "8", "10", "12" };
        final String months_little[] = new String[] { "4", "6", "9",
                "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        m_wvYear = (WheelView) m_view.findViewById(R.id.year);
        m_wvYear.setAdapter(new NumericWheelAdapter(m_s32StartYear, m_s32EndYear));
        m_wvYear.setCyclic(true);
        // The item index is the offset from the start year, e.g. year 2000 with start 1990 selects
        // item 10.
        m_wvYear.setCurrentItem(s32Year - m_s32StartYear);

        m_wvMonth = (WheelView) m_view.findViewById(R.id.month);
        m_wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        m_wvMonth.setCyclic(true);
        // Items 0..11 show 1..12, so the zero-based month is used directly as the item index.
        m_wvMonth.setCurrentItem(s32Month);

        m_wvDay = (WheelView) m_view.findViewById(R.id.day);
        m_wvDay.setCyclic(true);

        // The lists hold one-based months, so s32Month + 1 is what gets compared.
        if (list_big.contains(String.valueOf(s32Month + 1))) {
            m_wvDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(s32Month + 1))) {
            m_wvDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // Gregorian leap-year rule: 2000 gets 29 days and 1900 gets 28.
            if ((s32Year % 4 == 0 && s32Year % 100 != 0)
                    || s32Year % 400 == 0)
                m_wvDay.setAdapter(new NumericWheelAdapter(1, 29));
            else
                m_wvDay.setAdapter(new NumericWheelAdapter(1, 28));
        }
        // Days are one-based while items are zero-based.
        m_wvDay.setCurrentItem(s32Day - 1);

        // The second month's length depends on the year, so a year change rebuilds the day range,
        // reading the month from the month wheel's current item.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + m_s32StartYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(m_wvMonth.getCurrentItem() + 1))) {
                    m_wvDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(m_wvMonth.getCurrentItem() + 1))) {
                    m_wvDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                        m_wvDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        m_wvDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // Mirrors the year listener: the new month plus the year wheel's current item select 31,
        // 30, 29 or 28 days.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    m_wvDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    m_wvDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((m_wvYear.getCurrentItem() + m_s32StartYear) % 4 == 0 && (m_wvYear
                            .getCurrentItem() + m_s32StartYear)
                            % 100 != 0)
                            || (m_wvYear.getCurrentItem() + m_s32StartYear) % 400 == 0)
                        m_wvDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        m_wvDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        
        // Listeners are attached only after the initial items are set, so the setup calls above
        // cannot trigger them.
        m_wvYear.addChangingListener(wheelListener_year);
        m_wvMonth.addChangingListener(wheelListener_month);
        
    }

    public String getTime() {
        StringBuffer sb = new StringBuffer();
        // No zero padding is added, so a month or day below 10 appears as a single digit, e.g.
        // month item 2 prints 3.
        sb.append((m_wvYear.getCurrentItem() + m_s32StartYear))
                .append("-")
                .append((m_wvMonth.getCurrentItem() + 1)).append("-")
                .append((m_wvDay.getCurrentItem() + 1));
        return sb.toString();
    }

    public int getYear() {

        // Reverses the start-year offset applied in initTime.
        return m_wvYear.getCurrentItem() + m_s32StartYear;
    }

    public int getMonth() {
        return m_wvMonth.getCurrentItem() + 1;
    }

    public int getDay() {
        return m_wvDay.getCurrentItem() + 1;
    }

    public int gethours() {
        // The hour adapter starts at 0, so the item index is the hour itself.
        return m_wvHours.getCurrentItem();
    }

    public int getmins() {
        return m_wvMins.getCurrentItem();
    }

    public int getSeconds() {
        return m_wvSeconds.getCurrentItem();
    }
}
