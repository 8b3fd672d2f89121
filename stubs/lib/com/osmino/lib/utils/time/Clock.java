package com.osmino.lib.utils.time;

/**
 * Stand-in for the maker's clock (com.osmino.lib, not published): wall-clock milliseconds.
 */
public class Clock {
	public static long now() {
		return System.currentTimeMillis();
	}
}
