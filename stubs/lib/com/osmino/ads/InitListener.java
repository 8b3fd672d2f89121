package com.osmino.ads;

/**
 * Stand-in for the maker's ad SDK (com.osmino.ads, not published): told when AdManager is ready.
 */
public interface InitListener {
	void onInitialized();
}
