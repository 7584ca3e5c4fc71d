/*
 * A non-instantiable clock helper; its value can jump when the system clock is changed.
 */
package com.common;

/**
 * Time helpers.
 */
public final class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * The current wall-clock time in milliseconds since the epoch.
	 */
	public static long now() {
		return System.currentTimeMillis();
	}
}
