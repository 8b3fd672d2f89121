package vn.tordavio.wifilist.service.monitor;

import android.app.PendingIntent;
import android.content.Intent;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.service.NotificationHelper;

/**
 * Runs on the main looper. Shows every queued notice as the connected notification, which has one
 * fixed id, so a later notice replaces the earlier one; then marks it shown.
 */
class NotifyTask implements Runnable
{
    final NetworkNotifier owner;

    NotifyTask(NetworkNotifier owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        NetworkNotice notice;
        while ((notice = (NetworkNotice) owner.connectedQueue.poll()) != null)
        {
            // A tap opens the main screen.
            Intent intent = new Intent(owner.context, AppConfig.activityClass);
            PendingIntent onTap = PendingIntent.getActivity(owner.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Only an announcing notice makes a sound and vibrates; a silenced one updates quietly.
            boolean announce = notice.mode == NotifyMode.MODE_ANNOUNCE;
            NotificationHelper.showNotification(owner.context, NetworkNotifier.NOTIFICATION_ID,
                    notice.network.getSsid(),
                    owner.context.getString(R.string.notification_connected, notice.network.getSysLevel()),
                    onTap, R.drawable.ic_notification, true, false,
                    announce ? new long[] {0, 300} : null, announce);
            notice.count++;
            owner.connected.set(true);
            AppLog.debug("Show notification: " + notice.key + " " + notice.mode);
        }
    }
}
