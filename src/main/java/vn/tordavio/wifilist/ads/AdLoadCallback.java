/*
 * Init listener that carries the show-on-load flag and the saved state into AdController,
 * restoring or starting the interstitial before creating the banner once the ad library is
 * initialized.
 */
package vn.tordavio.wifilist.ads;

import android.os.Bundle;

class AdLoadCallback implements com.osmino.ads.InitListener {
    final AdController owner;
    final boolean showOnLoad;
    final Bundle savedState;

    AdLoadCallback(AdController owner, boolean showOnLoad, Bundle savedState){
        this.owner = owner;
        this.showOnLoad = showOnLoad;
        this.savedState = savedState;
    }

    @Override
    public void onInitialized() {
        owner.restorePendingAd(showOnLoad, savedState);
        owner.loadBanner();
    }
}
