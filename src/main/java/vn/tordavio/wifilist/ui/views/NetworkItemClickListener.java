/*
 * Shared click handler for list rows. It debounces taps for one second through clickLocked and
 * ClickUnlockTask, then opens the item menu for the BaseItem held in the row's NetworkRowHolder
 * tag.
 */
package vn.tordavio.wifilist.ui.views;

import android.view.View;

import vn.tordavio.wifilist.data.network.BaseItem;

class NetworkItemClickListener implements View.OnClickListener {
    final OsminoNetworkListView listView;

    NetworkItemClickListener(OsminoNetworkListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (!listView.clickLocked) {
            //ignore further clicks for a second
            listView.postDelayed(new ClickUnlockTask(this), 1000L);
            listView.clickLocked = true;
            NetworkRowHolder holder = (NetworkRowHolder) v.getTag();
            // A row without a holder tag opens nothing, but the one-second lock is still taken.
            if (holder != null)
                listView.showItemMenu((BaseItem) holder.tag);
        }
    }
}
