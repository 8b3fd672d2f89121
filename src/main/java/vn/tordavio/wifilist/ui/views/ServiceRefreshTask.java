package vn.tordavio.wifilist.ui.views;

import vn.tordavio.wifilist.service.monitor.LocationState;

class ServiceRefreshTask implements Runnable
{
	final StartRefreshTask scanTask;
	
	ServiceRefreshTask(final StartRefreshTask ref) { scanTask = ref; }

	@Override
	public void run()
	{
		// The tracker may be absent. The forced listener below is registered either way.
		if (scanTask.listView.locationTracker != null)
			scanTask.listView.locationTracker.addListener(scanTask.listView.sensorListener);
		LocationState.getInstance(scanTask.listView.context)
				.addForcedListener(scanTask.listView.updateReceiver);
	}
}
