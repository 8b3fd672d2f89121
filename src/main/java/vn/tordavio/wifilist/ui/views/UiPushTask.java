package vn.tordavio.wifilist.ui.views;

import vn.tordavio.wifilist.core.AppLog;

class UiPushTask implements Runnable
{
	final StartRefreshTask scanTask;
	
	UiPushTask(final StartRefreshTask ref) { scanTask = ref; }

	@Override
	public void run()
	{
		// While paused, the change flags stay set, so pending updates are pushed on the first tick
		// after resuming.
		if (scanTask.listView.resumed)
		{
			synchronized (scanTask.listView.connectedNetworks)
			{
				// getAndSet clears the flag under the lock, so each change is pushed once.
				if (scanTask.listView.scanning.getAndSet(false))
				{
					AppLog.debug("visibles changed. pushing them to UI.");
					scanTask.listView.adapter.refreshVisibles();
				}
			}
			synchronized (scanTask.listView.visibleNetworks)
			{
				if (scanTask.listView.stopped.getAndSet(false))
				{
					AppLog.debug("Nearest changed. pushing them to UI.");
					scanTask.listView.adapter.refreshNearest();
				}
			}
		}
	}
}
