package vn.tordavio.wifilist.service.monitor;

import android.location.Location;
import android.os.Bundle;

/**
 * Receives location fixes and provider status changes fanned out by LocationState.
 */
public interface LocationCallback {
    void onLocation(Location location);
    /**
     * Also called with status 0 and null extras when a provider is disabled.
     */
    void onStatus(String provider, int status, Bundle extras);
}
