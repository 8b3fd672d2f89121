package com.osmino.lib.common.analytics;

import android.util.Log;

/**
 * Stand-in for the maker's analytics service (com.osmino.lib, not published): events are only
 * written to the log under the tag "Analytics".
 */
public class Analytics {
	public static void sendEvent(String category, String action, String label, long value) {
		Log.i("Analytics", category + "/" + action + "/" + label + "=" + value);
	}
}
