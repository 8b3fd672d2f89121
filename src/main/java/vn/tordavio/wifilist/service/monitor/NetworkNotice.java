/*
 * Holds one network for a NetworkNotifier, with a key used for matching and a mode that updateMode
 * recomputes from the owner's connected notice and this notice's age.
 */
package vn.tordavio.wifilist.service.monitor;

import com.osmino.lib.common.util.AppTime;

import vn.tordavio.wifilist.data.network.NetworkId;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

/**
* A notice about a network, kept by the owning notifier.
*
*/
class NetworkNotice {

    public WifiNetworkRecord network;
    public String key;
    public NetworkId networkId;
    public long timestamp;
    public boolean silenced;
    public int count;
    public NotifyMode mode;

    final NetworkNotifier owner;

    public NetworkNotice(NetworkNotifier owner, WifiNetworkRecord source) {
        this.owner = owner;
        this.network = source.copy();
        this.key = network.getKey();
        this.networkId = new NetworkId();
        this.networkId.setSsid(network.getSsid());
        this.networkId.setBssid(network.getBssid());
        this.timestamp = AppTime.now();
        this.silenced = false;
        this.count = 0;
        this.mode = NotifyMode.MODE_ANNOUNCE;
    }

    /**
     * For example, a notice created at 1000000 ms and checked at 1500000 is 500000 ms old, within
     * 600000, so it is silenced if the connected notice is.
     */
    public void updateMode() {
        // stay silent for ten minutes while the connected network is silenced
        if (owner.connectedNetwork.silenced && (AppTime.now() - timestamp <= 600000L)) {
            this.mode = NotifyMode.MODE_SILENCE;
        } else {
            this.mode = NotifyMode.MODE_ANNOUNCE;
        }
    }

    public boolean matches(NetworkNotice notice) {
        // Matching goes by key only, so two notices with the same key match even when their other
        // fields differ.
        return !(notice == null) && this.key.equals(notice.key);
    }


}
