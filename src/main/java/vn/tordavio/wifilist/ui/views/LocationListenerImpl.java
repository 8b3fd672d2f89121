/*
 * Stores each location fix on the list view, passes it with the view's executor to the scanner
 * when one exists, and then has the view refresh row distances.
 */
package vn.tordavio.wifilist.ui.views;

import android.location.Location;
import android.os.Bundle;

import vn.tordavio.wifilist.service.monitor.LocationCallback;

class LocationListenerImpl implements LocationCallback
{
	final OsminoNetworkListView listView;
	
	LocationListenerImpl(final OsminoNetworkListView ref)
	{
		listView = ref;
	}
	
	@Override
	public void onStatus(String provider, int status, Bundle extras)
	{
	}

	@Override
    public void onLocation(Location location)
	{
        // Stored first, because both later calls read lastLocation.
        listView.lastLocation = location;
        if (listView.networkScanner != null)
        	listView.networkScanner.setLocation(listView.lastLocation, listView.executor);
        listView.updateDistances();
	}
}
