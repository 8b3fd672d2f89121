/*
 * Keeps the tracker's location at the most accurate fix seen so far. A new fix replaces it only
 * when its accuracy radius is smaller, e.g. 20 m replaces 50 m. Status events are ignored.
 */
package vn.tordavio.wifilist.service.monitor;

import android.location.Location;
import android.os.Bundle;

class BestLocationListener implements LocationCallback {
    final LocationTracker sampler;

    BestLocationListener(LocationTracker tracker) {
        sampler = tracker;
    }

    @Override
    public void onLocation(Location location) {
        if (sampler.location==null || sampler.location.getAccuracy()>location.getAccuracy()) {
            sampler.location = location;
        }
    }

    @Override
    public void onStatus(String provider, int status, Bundle extras) {

    }
}
