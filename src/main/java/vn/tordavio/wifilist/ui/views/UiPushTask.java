/*
 * Runs once a second and pushes changed sets into the adapter only while the view is resumed.
 * Flags raised while paused stay set until the next resumed run. Each flag is read and cleared
 * under the same lock that writers hold while filling the set.
 */
package vn.tordavio.wifilist.ui.views;

import vn.tordavio.wifilist.core.AppLog;

class UiPushTask implements Runnable
{
	final StartRefreshTask startTask;
	
	UiPushTask(final StartRefreshTask ref) { startTask = ref; }

	@Override
	public void run()
	{
		if (startTask.listView.resumed)
		{
			synchronized (startTask.listView.visibleNetworks)
			{
				if (startTask.listView.visiblesChanged.getAndSet(false))
				{
					AppLog.debug("visibles changed. pushing them to UI.");
					startTask.listView.adapter.refreshVisibles();
				}
			}
			synchronized (startTask.listView.nearestPoints)
			{
				if (startTask.listView.nearestChanged.getAndSet(false))
				{
					AppLog.debug("Nearest changed. pushing them to UI.");
					startTask.listView.adapter.refreshNearest();
				}
			}
		}
	}
}
