/*
 * Banner callbacks for an AdController: on load the banner is shown only while the device is
 * online, and the other events only raise toasts in debug mode.
 */
package vn.tordavio.wifilist.ads;

import android.view.View;
import android.widget.Toast;

import com.osmino.lib.adv.utils.NetworkUtils;

import vn.tordavio.wifilist.core.AppConfig;

class BannerListener implements com.osmino.ads.listeners.BannerAdListener {
    final AdController owner;

    BannerListener(AdController owner){
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
        // Connectivity is checked at load time only; with ads disabled, the banner's visibility is
        // left as it is.
        if (!AppConfig.adsDisabled) {
            if (NetworkUtils.isConnected(owner.activity)) {
                owner.bannerView.setVisibility(View.VISIBLE);
            } else {
                owner.bannerView.setVisibility(View.GONE);
            }
        }
        if (AppConfig.debugMode){ Toast.makeText(owner.activity, "banner onAdLoaded", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    public void onAdFailedToLoad() {
        if (AppConfig.debugMode){ Toast.makeText(owner.activity, "banner onAdFailedToLoad", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    public void onAdClicked() {
        if (AppConfig.debugMode){ Toast.makeText(owner.activity, "banner onAdClicked", Toast.LENGTH_SHORT).show(); }
    }
}
