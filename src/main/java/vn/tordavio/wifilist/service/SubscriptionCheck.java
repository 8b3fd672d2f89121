package vn.tordavio.wifilist.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * A screen may be popped over whatever the user is doing only while the device is interactive.
 */
public class SubscriptionCheck {
	public static boolean canShowUi(Context context) {
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}
}
