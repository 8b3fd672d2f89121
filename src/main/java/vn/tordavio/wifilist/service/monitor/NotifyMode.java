package vn.tordavio.wifilist.service.monitor;

/**
* Available modes for the notifications.
*
*/
enum NotifyMode
{
    /**
     * Set by NetworkNotice.updateMode for up to ten minutes after the notice is created, while the
     * connected network is silenced.
     */
    MODE_SILENCE,
    MODE_ANNOUNCE
}
