/*
 * Attaches the list view held by the StartRefreshTask to its update sources: the sensor listener
 * to its orientation state, and the location listener to the process-wide LocationState.
 */
package vn.tordavio.wifilist.ui.views;

import vn.tordavio.wifilist.service.monitor.LocationState;

class RegisterListenersTask implements Runnable
{
	final StartRefreshTask startTask;
	
	RegisterListenersTask(final StartRefreshTask ref) { startTask = ref; }

	@Override
	public void run()
	{
		// Without an orientation state, only the location listener is added.
		if (startTask.listView.orientationState != null)
			startTask.listView.orientationState.addListener(startTask.listView.sensorListener);
		LocationState.getInstance(startTask.listView.context)
				.addForcedListener(startTask.listView.locationListener);
	}
}
