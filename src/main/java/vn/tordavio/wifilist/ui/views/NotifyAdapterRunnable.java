/*
 * Posted to the list's UI queue; it tells the current adapter that its data changed, so the rows
 * redraw.
 */
package vn.tordavio.wifilist.ui.views;

import vn.tordavio.wifilist.core.AppLog;

class NotifyAdapterRunnable implements Runnable {
    final OsminoNetworkListView listView;

    NotifyAdapterRunnable(OsminoNetworkListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        AppLog.debug("notified");
        listView.adapter.notifyDataSetChanged();
    }
}
