package com.osmino.lib.adv;

/**
 * Stand-in for the maker's ad settings (com.osmino.lib.adv, not published); the real ones come
 * from the ad server, here no click action is set.
 */
public class AdSettings {
	public static OfflineClickAction offlineClickAction;
}
