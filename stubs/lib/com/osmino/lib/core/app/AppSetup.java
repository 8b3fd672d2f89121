package com.osmino.lib.core.app;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's library setup (com.osmino.lib, not published): nothing to set up.
 */
public class AppSetup {
	public static void init(Context context) {
		Log.i("AppSetup", "init " + context.getPackageName());
	}
}
