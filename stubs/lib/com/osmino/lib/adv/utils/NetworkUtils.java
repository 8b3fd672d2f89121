package com.osmino.lib.adv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the maker's ad library helper (com.osmino.lib.adv, not published): whether the
 * device has a connected network, from ConnectivityManager.
 */
public class NetworkUtils {
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}
}
