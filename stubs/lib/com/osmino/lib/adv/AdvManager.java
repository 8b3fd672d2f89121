package com.osmino.lib.adv;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's ad library setup (com.osmino.lib.adv, not published): nothing to set
 * up.
 */
public class AdvManager {
	public static void init(Context context) {
		Log.i("AdvManager", "init " + context.getPackageName());
	}
}
