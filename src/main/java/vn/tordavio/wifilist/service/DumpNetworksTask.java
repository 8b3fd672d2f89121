/*
 * Runnable that tells the owning plugin's network store to dump its networks.
 */
package vn.tordavio.wifilist.service;

class DumpNetworksTask implements Runnable {
	
	final WifiStatePlugin owner;

	DumpNetworksTask(WifiStatePlugin owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.networks.dumpNetworks();
	}

}
