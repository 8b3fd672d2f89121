/*
 * Runnable that clears the owning notifier's connected flag and then cancels the notification with
 * NetworkNotifier.NOTIFICATION_ID.
 */
package vn.tordavio.wifilist.service.monitor;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.service.NotificationHelper;

class NotificationSuppressTask implements Runnable
{
    final NetworkNotifier owner;

    NotificationSuppressTask(NetworkNotifier owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.connected.set(false);
        NotificationHelper.cancelNotification(owner.context, NetworkNotifier.NOTIFICATION_ID);
        AppLog.debug("Suppress notification.");
    }
}
