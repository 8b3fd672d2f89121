package com.osmino.lib.common.util;

/**
 * Stand-in for the maker's time helper (com.osmino.lib, not published): wall-clock milliseconds.
 */
public class AppTime {
	public static long now() {
		return System.currentTimeMillis();
	}
}
