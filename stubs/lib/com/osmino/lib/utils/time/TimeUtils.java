package com.osmino.lib.utils.time;

/**
 * Stand-in for the maker's time helper (com.osmino.lib, not published): wall-clock milliseconds.
 */
public class TimeUtils {
	public static long now() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
