package com.osmino.lib.adv;

/**
 * Stand-in for the maker's ad modes (com.osmino.lib.adv, not published): whether an ad unit was
 * made while the device was online.
 */
public enum AdMode {
	ONLINE, OFFLINE
}
