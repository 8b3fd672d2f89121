/*
 * Rebuilds the view's nearestPoints from the scanner's nearest points whenever the scanner reports
 * an update. When both a location and an orientation are known, it calls updateDistance on each
 * point before adding it. It then raises nearestChanged for UiPushTask to pick up.
 */
package vn.tordavio.wifilist.ui.views;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.MapPoint;
import vn.tordavio.wifilist.service.monitor.SquareListener;

class NearestListenerImpl implements SquareListener
{
	final OsminoNetworkListView listView;
	
	NearestListenerImpl(final OsminoNetworkListView ref) { listView = ref; }

	@Override
	public void onUpdated()
	{
		if (listView.networkScanner == null)
			return;
		MapPoint[] nearest = listView.networkScanner.getNearest();
		// A null or empty result keeps the previous points and leaves the flag alone.
		if (nearest == null || nearest.length <= 0)
			return;
		synchronized (listView.nearestPoints)
		{
			AppLog.debug("nearest changing");
			listView.nearestPoints.clear();
			float direction =
				listView.orientationState == null
					? 0
					: listView.orientationState.getAzimuth();
			for (MapPoint point : nearest)
			{
				if (listView.lastLocation != null && listView.orientationState != null)
				{
					point.updateDistance(listView.lastLocation, direction);
				}
				listView.nearestPoints.add(point);
			}
			// The flag is set inside the lock that UiPushTask also takes, so the adapter copies a
			// complete set.
			listView.nearestChanged.set(true);
		}
	}
}
