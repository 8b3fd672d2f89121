package com.osmino.lib.common.time;

/**
 * Stand-in for the maker's time helper (com.osmino.lib, not published): wall-clock milliseconds.
 */
public class TimeUtils {
	public static long now() {
		return System.currentTimeMillis();
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}
}
