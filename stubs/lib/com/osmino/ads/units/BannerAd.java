package com.osmino.ads.units;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the maker's banner unit (com.osmino.ads, not published): an empty view that is
 * placed nowhere, so no ad is shown.
 */
public class BannerAd extends View {
	public BannerAd(Context context) {
		super(context);
	}

	public void destroy() {
	}
}
