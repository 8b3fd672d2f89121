package com.osmino.lib.common.time;

/**
 * Stand-in for the maker's clock (com.osmino.lib, not published): wall-clock milliseconds, the
 * same time base as Location.getTime().
 */
public class Clock {
	public static long now() {
		return System.currentTimeMillis();
	}

	public static long wallTime() {
		return System.currentTimeMillis();
	}
}
