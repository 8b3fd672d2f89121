/*
 * Timer task that runs every second after a Wi-Fi switch. Once the live radio state differs from
 * the cached one, it posts a button refresh, clears switching and cancels itself.
 */
package vn.tordavio.wifilist.ui.activities;

import java.util.TimerTask;

class WifiStateCheckTask extends TimerTask {
    final StartActivity activity;

    WifiStateCheckTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.wifiManager.isWifiEnabled() != activity.wifiEnabled) {
            activity.runOnUiThread(new WifiButtonRefreshTask(this));
            activity.switching = false;
            cancel();
        }
    }
}
