/*
 * Replaces the view's visibleNetworks with the networks carried in a broadcast intent, rebuilding
 * each one from its Bundle. It then raises visiblesChanged so UiPushTask later copies them into
 * the adapter. When the broadcast holds no networks, the empty-list text switches to the
 * no-networks message.
 */
package vn.tordavio.wifilist.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.WifiNetwork;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

class NetworkBroadcastReceiver extends BroadcastReceiver
{
	final OsminoNetworkListView listView; 

	NetworkBroadcastReceiver(OsminoNetworkListView ref)
	{
		listView = ref;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The lock is held across the clear and the refill, so UiPushTask, which takes the same
		// lock, never copies a half-built set.
		synchronized (listView.visibleNetworks)
		{
			AppLog.debug("visibles changing");
			listView.visibleNetworks.clear();
			ArrayList<Parcelable> networks =
					intent.getParcelableArrayListExtra("networks");
			for (Parcelable parcel : networks)
			{
				WifiNetworkRecord wrap = new WifiNetworkRecord((Bundle) parcel);
				AppLog.debug("visibles - " + wrap.getKey());
				listView.visibleNetworks.add(new WifiNetwork(wrap));
			}
			AppLog.debug("visibles changing: " + listView.visibleNetworks.size());
			listView.visiblesChanged.set(true);
			if (listView.visibleNetworks.size() == 0)
				listView.setEmptyListStringRes(R.string.networks_no_networks);
		}
	}

}
