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
    public String ssid;
    public NetworkId position;
    public long timestamp;
    public boolean silenced;
    public int count;
    public NotifyMode mode;

    final NetworkNotifier owner;

    public NetworkNotice(NetworkNotifier owner, WifiNetworkRecord networkNotice) {
        this.owner = owner;
        this.network = networkNotice.copy();
        // Holds the network key, not the raw SSID; matches compares notices by this key.
        this.ssid = network.getKey();
        this.position = new NetworkId();
        this.position.setSsid(network.getSsid());
        this.position.setBssid(network.getBssid());
        this.timestamp = AppTime.now();
        this.silenced = false;
        this.count = 0;
        this.mode = NotifyMode.MODE_ANNOUNCE;
    }

    /**
     * Requires owner.connectedNetwork to be non-null. Time is measured from creation: at 600000 ms
     * the mode is still silent, and one millisecond later it announces.
     */
    public void updateMode() {
        // stay silent for ten minutes while the connected network is silenced
        if (owner.connectedNetwork.silenced && (AppTime.now() - timestamp <= 600000L)) {
            this.mode = NotifyMode.MODE_SILENCE;
        } else {
            this.mode = NotifyMode.MODE_ANNOUNCE;
        }
    }

    /**
     * A null notice never matches.
     */
    public boolean matches(NetworkNotice notice) {
        return !(notice == null) && this.ssid.equals(notice.ssid);
    }


}
