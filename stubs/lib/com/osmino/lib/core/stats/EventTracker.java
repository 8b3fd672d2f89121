package com.osmino.lib.core.stats;

import android.content.Context;
import android.util.Log;

import com.osmino.lib.core.defs.types.ActivityType;

/**
 * Stand-in for the maker's statistics service (com.osmino.lib, not published): events are only
 * written to the log under the tag "EventTracker".
 */
public class EventTracker {
	public static void setActivityType(ActivityType type) {
		Log.i("EventTracker", "activity type " + type);
	}

	public static void activityStart(Context context) {
		Log.i("EventTracker", "start " + context.getClass().getSimpleName());
	}

	public static void activityStop(Context context) {
		Log.i("EventTracker", "stop " + context.getClass().getSimpleName());
	}

	public static void sendEvent(String category, String action, String label, long value) {
		Log.i("EventTracker", category + "/" + action + "/" + label + "=" + value);
	}

	public static void sendTimedEvent(String category, String action, long time) {
		Log.i("EventTracker", category + "/" + action + "@" + time);
	}
}
