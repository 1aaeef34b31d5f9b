package com.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat(FORMAT_TIME).format(new Date());
	}

	/**
	 * Today, as "yyyy-MM-dd".
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * This time one month ago, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getLastMonthTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		return new SimpleDateFormat(FORMAT_TIME).format(calendar.getTime());
	}
}
