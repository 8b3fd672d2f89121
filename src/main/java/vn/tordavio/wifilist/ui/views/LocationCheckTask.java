/*
 * Scheduled on the list's executor every 20 seconds after a 3 second delay; it only logs whether a
 * last location is known, and logs a notice instead once the list is no longer resumed.
 */
package vn.tordavio.wifilist.ui.views;

import vn.tordavio.wifilist.core.AppLog;

class LocationCheckTask implements Runnable {
    final OsminoNetworkListView listView;

    LocationCheckTask(OsminoNetworkListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        if (!listView.resumed) {
            AppLog.debug("activity id destroyed. Cancelling timer");
        } else {
            if (this.listView.lastLocation == null) {
                AppLog.debug("last known location is empty.");
            } else {
                AppLog.debug("last known location ok: " + this.listView.lastLocation);
            }
        }
    }
}
