/*
 * Polls the Wi-Fi state for WifiButtonProvider after a toggle. When the state differs from the one
 * captured at the switch, it redraws all widgets, clears switchBlocked, and cancels itself, so the
 * Timer runs it no further.
 */
package vn.tordavio.wifilist.widget;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.TimerTask;

import vn.tordavio.wifilist.core.AppLog;

class WifiStateCheckTask extends TimerTask
{
	final WifiButtonProvider provider;
	final Boolean wifiStateAtStart;
	final WifiManager wifiManager;
	final Context context;

	WifiStateCheckTask(WifiButtonProvider provider,
			Boolean wifiStateAtStart, WifiManager wifiManager,
			Context context) {
		this.provider = provider;
		this.wifiStateAtStart = wifiStateAtStart;
		this.wifiManager = wifiManager;
		this.context = context;
	}

	@Override
	public void run() 
	{
		AppLog.debug("WDG timer last = "+wifiStateAtStart+" second = "+wifiManager.isWifiEnabled());
		if (wifiManager.isWifiEnabled() != wifiStateAtStart)
		{
			provider.refreshWidgets(context, true);
			WifiButtonProvider.switchBlocked = false;
			this.cancel();
		}
	}
}
