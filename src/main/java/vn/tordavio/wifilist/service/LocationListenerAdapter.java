/*
 * Passes each location fix from the location monitor to the owning plugin's network store.
 * Provider status changes arrive here but are ignored.
 */
package vn.tordavio.wifilist.service;

import android.location.Location;
import android.os.Bundle;

import vn.tordavio.wifilist.service.monitor.LocationCallback;

class LocationListenerAdapter implements LocationCallback {
	
	final WifiStatePlugin owner;
	
	LocationListenerAdapter(WifiStatePlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onLocation(Location location) {
		owner.networks.updateLocation(location);
	}

	@Override
	public void onStatus(String provider, int status, Bundle extras) {
	}
}
