package com.osmino.lib.core.utils;

/**
 * Stand-in for the maker's time helper (com.osmino.lib, not published): wall-clock milliseconds,
 * and the start of the (UTC) day that holds a time.
 */
public class TimeUtils {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	public static long now() {
		return System.currentTimeMillis();
	}

	public static long getDay(long time) {
		return time - time % DAY;
	}
}
