/*
 * Posted one second after an accepted row tap; it clears the list's clickLocked flag so that taps
 * are handled again.
 */
package vn.tordavio.wifilist.ui.views;

import java.util.TimerTask;

class ClickUnlockTask extends TimerTask {
    final NetworkItemClickListener listener;

    ClickUnlockTask(NetworkItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        //unlock clicks
        listener.listView.clickLocked = false;
    }
}
