package com.osmino.ads.listeners;

/**
 * Stand-in for the maker's ad SDK (com.osmino.ads, not published): interstitial events.
 */
public interface InterstitialAdListener {
	void onAdOpened();
	void onAdLoaded();
	void onAdFailedToLoad();
	void onAdClosed();
	void onAdClicked();
}
