/*
 * Asks WifiStateMonitor for a scan when Wi-Fi is on and the plugin's lastActivity is stale: older
 * than three minutes while connected, or older than one minute while searching.
 */
package vn.tordavio.wifilist.service;

import com.osmino.lib.common.util.AppTime;

import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;

class ConnectionWatchdog implements Runnable
{
    final WifiStatePlugin owner;

    ConnectionWatchdog(WifiStatePlugin owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        WifiState currentState = 	WifiStateMonitor.getWifiState(owner.context);

        if (currentState != WifiState.WS_OFF)
        {
            // For example, with now at 200000 ms and lastActivity at 10000, 10000 < 20000, so a
            // scan is requested.
            if (currentState == WifiState.WS_CONNECTED && owner.lastActivity < AppTime.now() - 180000L)
            {
                WifiStateMonitor.requestScan(owner.context);
            }
            else if (currentState == WifiState.WS_SEARCH && owner.lastActivity < AppTime.now() - 60000L)
            {
                WifiStateMonitor.requestScan(owner.context);
            }
        }
    }
}
