/*
 * Formats messages and writes them to logcat at the level of the method called. Each level has two
 * methods: one takes a printf-style pattern with arguments, the other takes any object turned to
 * text with String.valueOf. json pretty-prints JSON text at debug level. Every path ends in log,
 * which drops the message when LogUtils.configAllowLog is off and otherwise builds the tag from
 * the caller's stack frame.
 */
package com.zenledor.jar;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes LogUtils messages to logcat, tagged with LogUtils.configTagPrefix and the caller's class and
 * followed by the caller's file and line.
 */
public class Logger {

	public void v(StackTraceElement element, String msg, Object... args) {
		log(Log.VERBOSE, element, format(msg, args));
	}

	public void v(StackTraceElement element, Object object) {
		log(Log.VERBOSE, element, String.valueOf(object));
	}

	public void d(StackTraceElement element, String msg, Object... args) {
		log(Log.DEBUG, element, format(msg, args));
	}

	public void d(StackTraceElement element, Object object) {
		log(Log.DEBUG, element, String.valueOf(object));
	}

	public void i(StackTraceElement element, String msg, Object... args) {
		log(Log.INFO, element, format(msg, args));
	}

	public void i(StackTraceElement element, Object object) {
		log(Log.INFO, element, String.valueOf(object));
	}

	public void w(StackTraceElement element, String msg, Object... args) {
		log(Log.WARN, element, format(msg, args));
	}

	public void w(StackTraceElement element, Object object) {
		log(Log.WARN, element, String.valueOf(object));
	}

	public void e(StackTraceElement element, String msg, Object... args) {
		log(Log.ERROR, element, format(msg, args));
	}

	public void e(StackTraceElement element, Object object) {
		log(Log.ERROR, element, String.valueOf(object));
	}

	public void wtf(StackTraceElement element, String msg, Object... args) {
		log(Log.ASSERT, element, format(msg, args));
	}

	public void wtf(StackTraceElement element, Object object) {
		log(Log.ASSERT, element, String.valueOf(object));
	}

	/**
	 * The JSON text indented by 4; text that is not JSON is logged as it is.
	 */
	public void json(StackTraceElement element, String json) {
		String strText = json;
		try {
			// Only the trimmed text is parsed, so JSON with leading spaces is still recognised.
			String strTrim = json.trim();
			if (strTrim.startsWith("{")) {
				strText = new JSONObject(strTrim).toString(4);
			} else if (strTrim.startsWith("[")) {
				strText = new JSONArray(strTrim).toString(4);
			}
		} catch (JSONException e) {
			// Malformed JSON falls back to the untouched original text, spaces included.
			strText = json;
		}
		log(Log.DEBUG, element, strText);
	}

	private String format(String msg, Object... args) {
		// With no arguments the message skips String.format, so a lone % in plain text can't
		// throw.
		return (null == args || args.length == 0) ? msg : String.format(msg, args);
	}

	private void log(int priority, StackTraceElement element, String msg) {
		if (!LogUtils.configAllowLog) {
			return;
		}
		String strClass = element.getClassName();
		// Keeps only the text after the last dot. For a.b.Foo$Bar that is Foo$Bar, and a name with
		// no dot (index -1) stays whole.
		String strTag = LogUtils.configTagPrefix + strClass.substring(strClass.lastIndexOf('.') + 1);
		Log.println(priority, strTag, msg + " (" + element.getFileName() + ":" + element.getLineNumber() + ")");
	}
}
