package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.HashSet;
import java.util.List;

import vn.tordavio.wifilist.cache.HotspotCounter;
import vn.tordavio.wifilist.cache.WifiNetworkStore;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

/**
* Access to the list of configured networks.
* Adds network, looks for network in configured ones, removes configured
* networks.
*/
public class WifiConfigs
{
    /**
     * Returns id number of the network if it's already configured in the
     * system or -1 if the network could not be found.
     */
    public static int findConfiguredId(Context context, WifiNetworkRecord network)
    {
        return findNetworkId(context, network.getSsid(), network.getBssid());
    }

    /**
     * Quotes are stripped from stored SSIDs before comparing. A configuration that has a BSSID
     * must also match bssidQuery, ignoring case; one without a BSSID matches on SSID alone. The
     * first match wins, and any exception, including a null configuration list, gives -1.
     */
    public static int findNetworkId(Context context, String ssidQuery, String bssidQuery)
    {
        int result = -1;

        try
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();

            for (WifiConfiguration wifi : configurations)
            {
                String currentSsid = wifi.SSID.replaceAll("\"", "");
                if (wifi.BSSID != null && wifi.BSSID.length() != 0)
                {
                    if (!bssidQuery.equalsIgnoreCase(wifi.BSSID))
                    {
                        continue;
                    }
                }

                if (ssidQuery.equals(currentSsid))
                {
                    result = wifi.networkId;
                    AppLog.debug("found configured " + result + " SSID: " + wifi.SSID + " BSSID: "+ wifi.BSSID);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Passing true asks the system to disable the other configured networks while connecting to
     * this one.
     */
    public static void enableNetwork(Context context, int networkId)
    {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.enableNetwork(networkId, true);
    }

    /**
     * Each entry is the SSID without quotes, plus ":" and the BSSID when one is set; "\"Cafe\""
     * with no BSSID gives "Cafe". An exception leaves the set partial or empty.
     */
    public static HashSet<String> listConfiguredNetworks(Context context)
    {
        HashSet<String> result = new HashSet<String>();
        try
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifi : configurations)
            {
                String currentSsid = wifi.SSID.replaceAll("\"", "");
                String bSsid = wifi.BSSID;
                result.add(currentSsid + (bSsid == null ? "" : ":" + bSsid));
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Exception: " + ex.getMessage());
        }
        return result;
    }


    /**
     * Adds the network as configured in the system.
     * Returns the new network id or -1 on failure.
     */
    public static int addNetwork(Context context, WifiNetworkRecord network)
    {
        int result = -1;

        try
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiConfiguration wifi = network.toWifiConfiguration();
            result = wifiManager.addNetwork(wifi);
            // On success the network is recorded in WifiNetworkStore, so removeNetwork with
            // includeForeign false will later accept it. It is then enabled without disabling the
            // others.
            if (result != -1)
            {
                // register as local
                WifiNetworkStore.getInstance(context).addNetwork(network);
                HotspotCounter.getInstance(context).incrementConnected();

                wifiManager.enableNetwork(result, false);
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Exception: " + ex.getMessage());
            ex.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * With includeForeign true, networks that are not in WifiNetworkStore are removed as well.
     */
    public static void removeNetwork(Context context, WifiNetworkRecord network, boolean includeForeign)
    {
        if (!WifiNetworkStore.getInstance(context).hasNetwork(network) && !includeForeign)
        {
            // don't touch networks that were not added by this app
            AppLog.debug("NETWORK CREATED NOT BY NETLISTER. I CAN\'T DELETE.");
            return;
        }

        try
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            int configNetId = findConfiguredId(context, network);
            if (configNetId != -1)
            {
                wifiManager.removeNetwork(configNetId);
                WifiNetworkStore.getInstance(context).removeNetwork(network);
            }
            // Cleared even when no matching configuration was found.
            network.setRemoveFromConfig(false);
        }
        catch (Exception ex)
        {
            AppLog.error("Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
