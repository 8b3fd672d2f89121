/*
 * Maps each scheduler task type to a maintenance job on the plugin's shared state. The jobs remove
 * configured networks, start worker jobs that clean the databases, or exchange the uid and stored
 * networks with the server. Each call first sets owner.networks itself if InitTask has not yet
 * done so, so an early event still has a NetworkManager. Completed jobs record their time in
 * WifiPrefs with AppTime.now(), and unknown task types do nothing.
 */
package vn.tordavio.wifilist.service;

import java.util.HashSet;

import com.osmino.lib.common.util.AppTime;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.CommonPrefs;
import vn.tordavio.wifilist.core.WifiPrefs;
import vn.tordavio.wifilist.data.network.MessageFactory;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.monitor.ApiClient;
import vn.tordavio.wifilist.service.monitor.WifiConfigs;

/**
 * Hang on different events to perform periodic maintenance jobs.
 *
 */
class ScheduledEventHandler extends SchedulerListener
{
    final WifiStatePlugin owner;

    ScheduledEventHandler(WifiStatePlugin owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTask(SchedulerTaskType taskType)
    {
        AppLog.info("SCHEDULED EVENT: " + taskType);

        HashSet<String> newNetworks;

        // obtain the network manager if the plugin has none yet
        if (owner.networks == null)
        {
            owner.networks = NetworkManager.getInstance(owner.context);
        }

        switch (taskType)
        {
            // Passes includeForeign as false, so only networks recorded in WifiNetworkStore are
            // removed from the system configuration.
            case WST_CLEAN_CONFIG:
                for (WifiNetworkRecord n: owner.networks.getNetworksToRemove())
                {
                    WifiConfigs.removeNetwork(owner.context, n, false);
                }
                break;

            case WST_CLEAN_MAP_DB:
                // The clean time is recorded when the secondary worker is launched here, not when
                // that worker finishes.
                WorkerLauncher.startSecondary(owner.context);
                WifiPrefs.getInstance(owner.context).setLastCleanMapDb(AppTime.now());
                break;

            case WST_CLEAN_NETWORK_DB:
                // Networks are dumped before the primary worker starts, and the clean time is
                // stored right after the launch.
                owner.networks.dumpNetworks();
                WorkerLauncher.startPrimary(owner.context);
                WifiPrefs.getInstance(owner.context).setLastCleanNetworkDb(AppTime.now());
                break;

            case WST_SERVER_EXCHANGE:

                // When ExchangeChecker refuses, the stored networks, the uid and the last exchange
                // time all stay unchanged.
                if (ExchangeChecker.canExchange(owner.context))
                {
                    AppLog.debug("on connect time to exchange");

                    // exchange uid
                    String cuid = ApiClient.postObject(MessageFactory.buildEmptyRequest());
                    try {
                        // A uid that does not parse as a long throws here; the exception is only
                        // printed and the old uid is kept, so the network upload still goes ahead.
                        CommonPrefs.getInstance(owner.context).setUid(Long.parseLong(MessageFactory.extractUid(cuid)));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    newNetworks = owner.networks.fetchStoredNetworks();
                    // With no stored networks, nothing is posted and the last exchange time is not
                    // updated.
                    if (newNetworks != null && !newNetworks.isEmpty())
                    {
                        String response = ApiClient.postObject(MessageFactory.buildNetsRequest(newNetworks));
                        if (response != null)
                        {
                            try {
                                // When it parses, the uid from this response overwrites the one
                                // taken from the empty request above.
                                CommonPrefs.getInstance(owner.context).setUid(Long.parseLong(MessageFactory.extractUid(response)));
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            // The update flags are cleared only after a non-null response. If the
                            // post fails, the networks stay stored for the next exchange.
                            owner.networks.clearUpdateFlags();
                            owner.networks.flushNetworks(newNetworks);
                            WifiPrefs.getInstance(owner.context).setLastServerExchange(AppTime.now());
                        }

                    }
                }
                break;

            default:
                break;
        }
    }
}
