package com.osmino.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.osmino.ads.listeners.BannerAdListener;
import com.osmino.ads.listeners.InterstitialAdListener;
import com.osmino.ads.units.BannerAd;
import com.osmino.ads.units.InterstitialAd;
import com.osmino.lib.adv.AdMode;
import com.osmino.lib.adv.utils.NetworkUtils;

/**
 * Stand-in for the maker's ad SDK (com.osmino.ads, not published). There is no ad server: the
 * interstitial settings it would send are plain fields, all off, and the units show nothing.
 */
public class AdManager {
	public static boolean onlineIntEnabledAtStart;
	public static boolean offlineIntEnabledAtStart;
	public static boolean onlineIntEnabledAtFinish;
	public static boolean offlineIntEnabledAtFinish;
	public static boolean intPreloadEnabled;

	public static void init(Activity activity, InitListener listener) {
		listener.onInitialized();
	}

	public static BannerAd createBanner(Activity activity, final BannerAdListener listener) {
		// Reported after the caller has stored the banner, as a real load would be.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoaded();
			}
		});
		return new BannerAd(activity);
	}

	public static InterstitialAd createInterstitial(Activity activity, InterstitialAdListener listener, boolean restore) {
		return new InterstitialAd(listener, NetworkUtils.isConnected(activity) ? AdMode.ONLINE : AdMode.OFFLINE);
	}

	public static boolean getIsOnlineIntEnabledAtStart() {
		return onlineIntEnabledAtStart;
	}

	public static boolean getIsOfflineIntEnabledAtStart() {
		return offlineIntEnabledAtStart;
	}

	public static boolean getIsOnlineIntEnabledAtFinish() {
		return onlineIntEnabledAtFinish;
	}

	public static boolean getIsOfflineIntEnabledAtFinish() {
		return offlineIntEnabledAtFinish;
	}

	public static boolean getIsIntPreloadEnabled() {
		return intPreloadEnabled;
	}
}
