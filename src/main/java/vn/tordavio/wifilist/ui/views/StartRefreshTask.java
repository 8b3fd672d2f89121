/*
 * Starts wifi, network and location monitoring, then posts listener registration to the view's
 * thread. It schedules UiPushTask on the executor every second after a one-second delay and keeps
 * the schedule in uiPushFuture.
 */
package vn.tordavio.wifilist.ui.views;

import java.util.concurrent.TimeUnit;

class StartRefreshTask implements Runnable
{
	final OsminoNetworkListView listView;
	
	StartRefreshTask(final OsminoNetworkListView ref) { listView = ref; }

	@Override
	public void run()
	{
		listView.startWifiListening();
		listView.startNetworkUpdates();
		listView.startLocationTimers();
		
		listView.post(new RegisterListenersTask(this));
		listView.uiPushFuture = listView.executor
			.scheduleAtFixedRate(new UiPushTask(this), 1, 1, TimeUnit.SECONDS);
	}
}
