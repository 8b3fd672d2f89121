/*
 * Drives banner and interstitial ads for one activity. initAds starts the ad library, and once
 * AdLoadCallback reports it ready, restorePendingAd either restores a pending interstitial or
 * starts a fresh one; loadBanner then creates the banner. Each interstitial gets its own
 * InterstitialListener. That listener calls back into showInterstitial on load and reads
 * finishAfterAd and targetActivity on close. tryShowFinishAd is the exit path: it shows a loaded
 * ad and marks the activity to finish once the ad closes.
 */
package vn.tordavio.wifilist.ads;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.osmino.ads.AdManager;
import com.osmino.lib.adv.utils.NetworkUtils;

import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.AppLog;

public class AdController {
    final Activity activity;
    /**
     * Activity that InterstitialListener starts after an ad closes without finishAfterAd set; it
     * is cleared once started.
     */
    Class targetActivity;
    /**
     * Set by tryShowFinishAd so that closing the shown ad finishes the activity instead of opening
     * targetActivity.
     */
    boolean finishAfterAd;

    com.osmino.ads.units.InterstitialAd interstitial;
    protected com.osmino.ads.units.BannerAd bannerView;

    /**
     * Restored from saved state; when true, tryShowFinishAd shows the ad whatever the connectivity
     * settings say.
     */
    private boolean showOnFinish;
    /**
     * Set after a click on an offline interstitial; it only suppresses the offline finish ad.
     */
    private boolean finishAdBlocked;

    public AdController(Activity activity){
        this.activity = activity;
    }

    public void initAds(boolean needShowOnLoad, @Nullable Bundle savedInstanceState) {
        if (!AppConfig.adsDisabled){
            AdManager.init(activity, new AdLoadCallback(this, needShowOnLoad, savedInstanceState));
        }
    }

    final void loadBanner(){
        // Destroys the previous banner so repeated loads keep one live banner.
        if(bannerView != null){
            bannerView.destroy();
        }

        bannerView = AdManager.createBanner(activity, new BannerListener(this));
    }

    private void loadInterstitial(boolean needShowOnLoad, boolean restore){
        AppLog.debug("trying to load interstitial, show immediatly = "+needShowOnLoad+
                " forced = "+restore);
        InterstitialListener listener = new InterstitialListener(this, needShowOnLoad);
        interstitial = AdManager.createInterstitial(activity, listener, restore);
        // The listener is built first because createInterstitial needs it, so its ad reference is
        // filled in afterwards. createInterstitial may return null, and then nothing is loaded.
        listener.interstitial = interstitial;
        if(interstitial != null) {
            interstitial.load();
        }
    }


    final void blockFinishAd() {
        finishAdBlocked = true;
    }

    private boolean isFinishAdBlocked() {
        return finishAdBlocked;
    }

    final void restorePendingAd(boolean needShowOnLoad, @Nullable Bundle savedInstanceState) {
        if (needShowOnLoad) {
            // With needShowOnLoad true but no saved state, no interstitial is requested here.
            // Missing keys read as false or null.
            if (savedInstanceState != null){
                boolean showAdOnLoad = savedInstanceState.getBoolean("act_pend_ad1");
                boolean showAdOnFinish = savedInstanceState.getBoolean("act_pend_ad2");
                String intentLink = savedInstanceState.getString("act_pend_link");
                boolean isAdExternal = true;

                if (intentLink != null && !intentLink.isEmpty() && intentLink.contains("activity://")){
                    isAdExternal = false;
                }
                // a pending link to an internal activity does not show the ad on load
                if (!isAdExternal){
                    showAdOnLoad = false;
                }
                showOnFinish = showAdOnFinish;
                loadInterstitial(showAdOnLoad, true);
            }
        } else {
            initInterstitial();
        }
    }

    private void initInterstitial() {
        boolean isConnected = NetworkUtils.isConnected(activity);
        AppLog.debug("init interstitial, connected = "+isConnected+" OsminoAds.getIsOnlineIntEnabled_AtStart() = "+AdManager.getIsOnlineIntEnabledAtStart()+" OsminoAds.getIsOfflineIntEnabled_AtStart() = "+AdManager.getIsOfflineIntEnabledAtStart());
        // Example: offline with offline-at-start enabled gives true. Online with only preload
        // enabled gives false, but the ad still loads below.
        boolean needShowOnLoad =
                (isConnected && AdManager.getIsOnlineIntEnabledAtStart())
                        ||
                        (!isConnected && AdManager.getIsOfflineIntEnabledAtStart());

        if (!isConnected || AdManager.getIsOnlineIntEnabledAtStart() || AdManager.getIsIntPreloadEnabled() || AdManager.getIsOnlineIntEnabledAtFinish()) {
            loadInterstitial(needShowOnLoad, false);
        }

    }

    final void showInterstitial() {
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                AppLog.debug("INT show");
                interstitial.show(); // show interstitial ad
            }
        }
        // Always requests a replacement interstitial that is not shown on load, so a later call
        // has a fresh ad ready. The ad just shown keeps its own listener.
        loadInterstitial(false, false);
    }

    // Shows the loaded interstitial before the activity finishes, if the ad settings allow it
    public boolean tryShowFinishAd(){
        boolean isAdShowing = false;
        boolean isConnected = NetworkUtils.isConnected(activity);
        if (!AppConfig.adsDisabled && interstitial != null && interstitial.isLoaded()) {
            AppLog.debug("show interstitial finish connected = "+isConnected+" loaded = "+interstitial.isLoaded()+
                    " OsminoAds.getIsOnlineIntEnabled_AtFinish "+AdManager.getIsOnlineIntEnabledAtFinish()+
                    " OsminoAds.getIsOfflineIntEnabled_AtFinish "+AdManager.getIsOfflineIntEnabledAtFinish());
            // Checked in order: a restored showOnFinish wins, then the online finish setting when
            // connected, then the offline one unless an offline click blocked it. Returns false if
            // nothing was shown.
            if (showOnFinish) {
                finishAfterAd = true;
                showInterstitial();
                isAdShowing = true;
            }else if (isConnected &&
                    AdManager.getIsOnlineIntEnabledAtFinish()) {
                finishAfterAd = true;
                showInterstitial();
                isAdShowing = true;
            }else if (!isConnected &&
                    AdManager.getIsOfflineIntEnabledAtFinish() && !isFinishAdBlocked()) {
                finishAfterAd = true;
                showInterstitial();
                isAdShowing = true;
            }
        }
        return isAdShowing;
    }
}
