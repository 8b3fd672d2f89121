/*
 * Merges one set of scan results into the plugin's network store, then sends the updated list to
 * the UI, in that order.
 */
package vn.tordavio.wifilist.service;

import java.util.HashSet;

class NetworkSetTask implements Runnable {
	
	final WifiStatePlugin owner;
	private HashSet networks;
	
	public NetworkSetTask(WifiStatePlugin owner, HashSet networks) {
		this.owner = owner;
		this.networks = networks;
	}

	@Override
	public void run() {
		owner.networks.updateNetworks(networks);
		owner.sendNetworksToUi();
	}
}
