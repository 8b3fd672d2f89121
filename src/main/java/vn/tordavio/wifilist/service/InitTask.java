package vn.tordavio.wifilist.service;

import vn.tordavio.wifilist.core.CommonPrefs;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.service.monitor.BatteryState;
import vn.tordavio.wifilist.service.monitor.LocationState;
import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;

/**
 * Runs on a worker thread. Until it finishes, plugin.networks, wifiStateMonitor and batteryState
 * are null.
 */
class InitTask implements Runnable
{
    final WifiStatePlugin plugin;

    InitTask(WifiStatePlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void run()
    {
        plugin.networks = NetworkManager.getInstance(plugin.context);

        // Server exchange is allowed only after the disclaimer has been agreed.
        plugin.allowExchange = CommonPrefs.getInstance(plugin.context).isDisclaimerAgreed();

        plugin.wifiStateMonitor = WifiStateMonitor.getInstance(plugin.context);
        plugin.wifiStateMonitor.addStateListener(plugin.wifiListener);
        plugin.wifiStateMonitor.addScanListener(plugin.scanListener);

        plugin.batteryState = BatteryState.getInstance(plugin.context);
        plugin.batteryState.addListener(plugin.batteryListener);

        // LocationManager calls back on the looper of the thread that registers, and this worker
        // has none, so the registration goes to the main thread.
        plugin.handler.post(new Runnable() {
            @Override
            public void run() {
                LocationState.getInstance(plugin.context).addListener(plugin.locationListener);
            }
        });

    }
}
