/*
 * Timer task that re-probes the owner's network on each run. A success marks additional info and
 * the connection time. A success, or more than three misses, cancels the timer and sends the
 * network as an "update_network" local broadcast.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.TimerTask;

class RetryTask extends TimerTask
{
	final ConnectionRetryTimer owner;

    RetryTask(ConnectionRetryTimer timer) {
        owner = timer;
    }

    @Override
	public void run()
	{
		ConnectionResult res = ConnectionChecker.probeNetwork(owner.context, owner.network);
		// A null result sets the count to 10, so the stop check below fires on this run.
		if (res == null)
			owner.retryCount = 10;
		else if (res == ConnectionResult.CT_CONNECT)
		{
			owner.network.markAdditionalInfo();
			owner.network.setLastTimeConnected(com.osmino.lib.utils.time.Clock.now());
		} else
			owner.retryCount++;

		// The count starts at 0, so the fourth non-connect result raises it to 4 and ends the
		// retries.
		if (res == ConnectionResult.CT_CONNECT || owner.retryCount > 3)
		{
			owner.timer.cancel();
			Intent intent = new Intent("update_network");
			intent.putExtra("network", owner.network.toBundle());
			LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
		}
    }
}
