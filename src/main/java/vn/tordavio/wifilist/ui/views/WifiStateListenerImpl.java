/*
 * Reacts to wifi monitor events for the list view. When wifi turns off, it empties the visible
 * set, shows the no-wifi message and raises visiblesChanged. Any other state restores the
 * no-networks message and requests a new scan. A network update changes the status and signal
 * strength of the matching visible network in place and raises the same flag.
 */
package vn.tordavio.wifilist.ui.views;

import java.util.TreeSet;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.WifiNetwork;
import vn.tordavio.wifilist.service.NetworkStatus;
import vn.tordavio.wifilist.service.WifiState;
import vn.tordavio.wifilist.service.monitor.WifiStateListener;
import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;

class WifiStateListenerImpl implements WifiStateListener
{
	final OsminoNetworkListView listView;
	
	WifiStateListenerImpl(final OsminoNetworkListView ref)
	{
		listView = ref;
	}
	
	@Override
	public void onWifiStateChanged(WifiState wifiState)
	{
		AppLog.debug("got new wifi state: " + wifiState);
		if (wifiState == WifiState.WS_OFF)
		{
			synchronized (listView.visibleNetworks)
			{
				AppLog.debug("visibles changing");
				// Message, clear and flag all happen under one lock, so UiPushTask sees the empty
				// set together with its flag.
				listView.setEmptyListStringRes(R.string.networks_no_wifi);
				listView.visibleNetworks.clear();
				listView.visiblesChanged.set(true);
			}
		} else
		{
			// Replaces any no-wifi message left over from an earlier off state.
			listView.setEmptyListStringRes(R.string.networks_no_networks);
			// request a new scan of the visible networks
			WifiStateMonitor.requestScan(listView.getContext().getApplicationContext());
		}
	}

	@Override
	public void onNetworkUpdate(String ssid, String bssid, NetworkStatus networkStatus,
			int rssi)
	{
		// The cast requires visibleNetworks to be a TreeSet. Only the first network with this
		// BSSID is updated, and the loop then stops.
		for (WifiNetwork network : (TreeSet<WifiNetwork>) listView.visibleNetworks)
		{
			if (! network.hasBssid(bssid))
				continue;
			// Status and strength change together under the lock, so UiPushTask never copies a
			// network with only one of them updated.
			synchronized (listView.visibleNetworks)
			{
				network.setStatus(networkStatus);
				network.setStrength(rssi);
                listView.visiblesChanged.set(true);
            }
			break;
		}
	}
}
