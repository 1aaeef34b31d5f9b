package com.zenledor.jar;

public final class SystemUtil {

	/**
	 * The frame of the code that called the LogUtils method that calls this.
	 */
	public static StackTraceElement getStackTrace() {
		StackTraceElement[] elements = new Throwable().getStackTrace();
		return elements[Math.min(2, elements.length - 1)];
	}
}
