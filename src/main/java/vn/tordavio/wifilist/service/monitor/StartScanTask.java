/*
 * Runnable used by requestScan to rerun itself on the main looper when it is called from another
 * thread.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;

final class StartScanTask implements Runnable
{
    final Context context;

    StartScanTask(Context ctx) {
        context = ctx;
    }

    @Override
    public void run() {
        WifiStateMonitor.requestScan(context);
    }

}
