package com.osmino.ads.listeners;

/**
 * Stand-in for the maker's ad SDK (com.osmino.ads, not published): banner events.
 */
public interface BannerAdListener {
	void onAdLoaded();
	void onAdFailedToLoad();
	void onAdClicked();
}
