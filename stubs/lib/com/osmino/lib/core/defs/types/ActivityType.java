package com.osmino.lib.core.defs.types;

/**
 * Stand-in for the maker's screen types (com.osmino.lib, not published), for EventTracker.
 */
public enum ActivityType {
	ACT_PORTAL
}
