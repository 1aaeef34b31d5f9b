/*
 * Wraps android.util.Log with a tag built from the calling class. Each level method checks its own
 * public switch, reads the caller's frame from the current stack trace, prefixes the class name
 * with m_strCustomTagPrefix and forwards the text. All switches start false, so nothing is written
 * until a caller turns a level on. dLong sends long text through d, so it also needs the debug
 * switch.
 */
package com.tech.util;

import android.util.Log;

public class LogUtil {

	/**
	 * Chunk size for dLong: a 4500-character message goes out as 0–2000, 2000–4000 and 4000–4500.
	 */
	private static int LOG_MAXLENGTH = 2000;

	public static String m_strCustomTagPrefix = "";

	public static boolean m_bIsAllowD = false;
	public static boolean m_bIsAllowE = false;
	public static boolean m_bIsAllowI = false;
	public static boolean m_bIsAllowV = false;
	public static boolean m_bIsAllowW = false;
	public static boolean m_bIsAllowWtf = false;
	
	private static boolean m_bIsPrintLog = false;
	
	public static void setCustomTagPrefix(String strCustomTagPrefix){
		m_strCustomTagPrefix = strCustomTagPrefix;
	}

	/**
	 * Index 4 skips the runtime's stack-walk frames, this method and the level method, and lands
	 * on whoever called d/e/i/v/w/wtf. It holds only at that exact call depth, so text sent
	 * through dLong is tagged with this class's own name.
	 */
	public static StackTraceElement getCallerStackTraceElement() {		
		return Thread.currentThread().getStackTrace()[4];
	}

	private static String generateTag(StackTraceElement stackTraceElement) {
		String strTag = "%s";
		String strCallerClazzName = stackTraceElement.getClassName(); 
		// Keeps the part after the last dot, e.g. com.tech.ui.MainActivity becomes MainActivity; a
		// name with no dot stays whole because lastIndexOf gives -1.
		strCallerClazzName = strCallerClazzName.substring(strCallerClazzName.lastIndexOf(".")+1);
		strTag = String.format(strTag, strCallerClazzName);
		strTag = m_strCustomTagPrefix + "_" + strTag;
		return strTag;
	} 
	public static void d(String strContent) {
		if (m_bIsAllowD) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.d(strTag, strContent);
		}
	}

	public static void e(String strContent) {
		if (m_bIsAllowE) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.e(strTag, strContent);
		}
	}

	public static void i(String strContent) {
		if (m_bIsAllowI) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.i(strTag, strContent);
		}
	}

	public static void v(String strContent) {
		if (m_bIsAllowV) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.v(strTag, strContent);
		}
	}

	public static void w(String strContent) {
		if (m_bIsAllowW) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.w(strTag, strContent);
		}
	}

	public static void wtf(String strContent) {
		if (m_bIsAllowWtf) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.wtf(strTag, strContent);
		}
	}

	public static void dLong(String strMsg){
		int strLength = 0;
		int p = 0;
		int end = LOG_MAXLENGTH;
		
		// Each chunk must also pass the m_bIsAllowD check inside d.
		if(m_bIsPrintLog){
			strLength = strMsg.length();	
			// The loop stops after 100 chunks, so text past 200000 characters is not logged.
			for (int i = 0; i < 100; i++) {
				if (strLength > end) {
					d(strMsg.substring(p, end));
					p = end;
					end = end + LOG_MAXLENGTH;
				} else {
					d(strMsg.substring(p, strLength));
					break;
				}
			}			
		}
	}

}
