/*
 * Handles the events of one interstitial for its AdController. A listener created with showOnLoad
 * shows the ad as soon as it loads. On close it either finishes the activity, after marking exit
 * in CommonPrefs, or launches the owner's pending targetActivity. A click on an offline ad may run
 * the close handling early and blocks the offline finish ad.
 */
package vn.tordavio.wifilist.ads;

import android.content.Intent;
import android.widget.Toast;

import com.osmino.lib.adv.AdMode;
import com.osmino.lib.adv.AdSettings;
import com.osmino.lib.adv.OfflineClickAction;

import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.CommonPrefs;

class InterstitialListener implements com.osmino.ads.listeners.InterstitialAdListener {
    final boolean showOnLoad;
    final AdController owner;
    /**
     * Set by AdController right after creation, because the ad needs this listener to be built.
     */
    com.osmino.ads.units.InterstitialAd interstitial;

    InterstitialListener(AdController owner, boolean showOnLoad){
        this.owner = owner;
        this.showOnLoad = showOnLoad;
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {
        AppLog.debug("interstitial loaded");
        if (showOnLoad) {
            // owner.showInterstitial shows whatever owner.interstitial holds and requests a
            // replacement with showOnLoad false, so this does not repeat in a loop.
            owner.showInterstitial();
        }
    }

    @Override
    public void onAdFailedToLoad() {
        AppLog.debug("interstitial failed to load");
        if (AppConfig.debugMode){ Toast.makeText(owner.activity, "onAdFailedToLoad", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    public void onAdClosed() {
        // Finishing takes precedence over opening targetActivity; clearing targetActivity keeps a
        // later close from starting it again.
        if (owner.finishAfterAd) {
            CommonPrefs.getInstance(owner.activity).setExit(true);
            owner.activity.finish();
        }else {
            if (owner.targetActivity != null){
                owner.activity.startActivity(new Intent(owner.activity, owner.targetActivity));
                owner.targetActivity = null;
            }
        }
        if (AppConfig.debugMode){ Toast.makeText(owner.activity, "onAdClosed", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    public void onAdClicked() {
        // The clicked ad is this listener's own, not owner.interstitial, which showInterstitial has
        // already replaced. For offline ads with an on-connect click action, the close handling
        // runs at click time.
        // Any offline click then blocks the offline finish ad.
        if (interstitial.getMode() == AdMode.OFFLINE) {
            boolean shouldReopen = AdSettings.offlineClickAction == OfflineClickAction.NOTIBAR_ONCONN
                    || AdSettings.offlineClickAction == OfflineClickAction.OPEN_GP_ONCONN;
            if (shouldReopen) {
                onAdClosed();
            }

            owner.blockFinishAd();
        }
        if(AppConfig.debugMode) {
            Toast.makeText(owner.activity, "onAdClicked", Toast.LENGTH_SHORT).show();
        }
    }
}
