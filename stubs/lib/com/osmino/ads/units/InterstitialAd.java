package com.osmino.ads.units;

import com.osmino.ads.listeners.InterstitialAdListener;
import com.osmino.lib.adv.AdMode;

/**
 * Stand-in for the maker's interstitial unit (com.osmino.ads, not published): no ad network, so
 * load succeeds at once and show opens and closes at once without drawing anything.
 */
public class InterstitialAd {
	private final InterstitialAdListener listener;
	private final AdMode mode;
	private boolean loaded;

	public InterstitialAd(InterstitialAdListener listener, AdMode mode) {
		this.listener = listener;
		this.mode = mode;
	}

	public void load() {
		loaded = true;
		listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		listener.onAdOpened();
		listener.onAdClosed();
	}

	public AdMode getMode() {
		return mode;
	}
}
