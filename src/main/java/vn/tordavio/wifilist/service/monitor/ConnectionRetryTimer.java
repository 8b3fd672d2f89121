/*
 * Holds the network, context and retry counter that its RetryTask reads and updates from the
 * timer's background thread.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

class ConnectionRetryTimer
{
	final WifiNetworkRecord network;
	final Timer timer;
	int retryCount = 0;
	final private TimerTask retryTask = new RetryTask(this);
	Context context;

	public ConnectionRetryTimer(Context context, WifiNetworkRecord network)
	{
		this.context = context;
		this.network = network;
		timer = new Timer();
		// The first probe runs 30 s after construction, then every 30 s until RetryTask cancels
		// the timer.
		timer.schedule(retryTask, 30 * 1000L, 30 * 1000L);
	}

}
