package vn.tordavio.wifilist;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Android blocks the GpsStatus listener only for apps that target API 31 or later; this app
 * targets 25, so the platform accepts it. Robolectric's LocationManager refuses it on every API
 * above 30, so this shadow accepts it as the platform does for this app. Robolectric sends no GPS
 * status events, so there is nothing to keep.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
