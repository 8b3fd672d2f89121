/*
 * Runnable posted to the UI thread; it redraws the start screen's Wi-Fi button through the check
 * task's activity.
 */
package vn.tordavio.wifilist.ui.activities;

class WifiButtonRefreshTask implements Runnable {
    final WifiStateCheckTask task;

    WifiButtonRefreshTask(WifiStateCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.updateWifiButton();
    }
}
