/*
 * Turns Wi-Fi and per-network state changes into tasks posted on the owning plugin. A Wi-Fi state
 * change is stored in connectionState before StateBroadcastTask is posted, so the task reads the
 * new state. A per-network update posts a NetworkStateTask only for a known network that is not
 * already being processed (highlighted), and only while no connection notification is active.
 */
package vn.tordavio.wifilist.service;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.monitor.WifiStateListener;

class NetworkStateListener implements WifiStateListener {

	final WifiStatePlugin owner;
	
	NetworkStateListener(WifiStatePlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onWifiStateChanged(WifiState state) {
		AppLog.debug("state changed: "+owner.connectionState+" --> "+state);

		owner.connectionState = state;

		owner.postTask(new StateBroadcastTask(this));
	}

	@Override
	public void onNetworkUpdate(String ssid, String bssid, NetworkStatus status, int rssi) {
		AppLog.debug("network state changed: " + ssid + " - " + bssid + " - " + status + " - " + rssi);

		try {
			// Networks are keyed as ssid:bssid; for example, "Cafe" and "00:11:22:33:44:55" give
			// "Cafe:00:11:22:33:44:55". Only a connected status keeps this key in lastNetwork.
			String essid = ssid + ":" + bssid;
			
			if (status == NetworkStatus.NS_CONNECTED){
				owner.lastNetwork = essid;
			}else{
				owner.lastNetwork = null;
			}

			if(owner.networks==null){
				owner.networks = NetworkManager.getInstance(owner.context);
			}

			WifiNetworkRecord net = owner.networks.getNetwork(essid); 
			if (net != null) {
				if (!net.isHighlighted() && !owner.updating.get()) {
					//rssi -200 means 'don't change rssi'
					owner.postTask(new NetworkStateTask(this, net, status, rssi));
					
				}
			}
		} catch (Exception e) {
			AppLog.error("network state changed: " + e.getMessage());
		}
	}
}
