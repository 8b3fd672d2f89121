/*
 * Routes Wi-Fi and connectivity broadcasts to the monitor. Connectivity and Wi-Fi enable changes
 * re-evaluate the Wi-Fi state, finished scans push results to listeners, and RSSI changes update
 * the signal level.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import vn.tordavio.wifilist.core.AppLog;

class WifiEventReceiver extends BroadcastReceiver
{
    final WifiStateMonitor stateMonitor;

    WifiEventReceiver(WifiStateMonitor monitor) {
        stateMonitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String sAction = intent.getAction();
        AppLog.info("sAction = " + sAction);

        if (sAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || sAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
        {
            // With false, listeners hear only when the computed state differs from the stored one.
            stateMonitor.updateWifiState(false);
        }
        else if (sAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            stateMonitor.notifyScanResults();
        }
        else if (sAction.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // A missing extra yields -200, the monitor's unknown value, which makes it re-read the
            // whole connection.
            stateMonitor.updateRssi(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200));
        }
        else
        {
            // Network-state and supplicant actions arrive here. A null RSSI forces a full
            // connection re-read and notify, then the Wi-Fi state is compared.
            stateMonitor.updateRssi(null);
            // происходит обновление статуса подключения
            stateMonitor.updateWifiState(false);
        }
    }
}
