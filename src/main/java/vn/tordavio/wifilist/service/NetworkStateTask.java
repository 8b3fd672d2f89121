/*
 * Applies one status change to a stored network record and updates the notifications to match.
 * While it runs, the record is marked highlighted, which makes NetworkStateListener skip further
 * updates for it. At the end the mark is cleared and the record is stored back.
 */
package vn.tordavio.wifilist.service;

import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.monitor.ConnectionChecker;
import vn.tordavio.wifilist.service.monitor.NetworkNotifier;

class NetworkStateTask implements Runnable {

	final NetworkStateListener listener;
	final WifiNetworkRecord network;
	final NetworkStatus networkState;
	final int rssi;

	NetworkStateTask(NetworkStateListener owner, WifiNetworkRecord net, NetworkStatus status, int rssi) {
		this.listener = owner;
		this.network = net;
		this.networkState = status;
		this.rssi = rssi;
	}

	@Override
	public void run() {
		// A network that is not connectable is left untouched and is not stored back.
		if (network.isConnectable()) {
			network.setHighlighted(true);
			
			network.setState(networkState);

			if (networkState == NetworkStatus.NS_CONNECTED) {
				try {
					// The checker's result is merged into the record. Any failure is printed, and
					// the status update goes on.
					WifiNetworkRecord checkResult = ConnectionChecker.checkConnection(listener.owner.context, network);
					if (checkResult != null) {
						network.mergeFrom(checkResult, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!network.isChecked() && network.getType() == 3) {
					NetworkNotifier.getInstance(listener.owner.context).startCountdown();
				}

				if (network.isChecked()) {
					//создаём или обновляем уведомление
					if (!listener.owner.updating.get()) {
						listener.owner.updating.set(true);
						NetworkNotifier.getInstance(listener.owner.context).notifyConnected(network);
						NetworkNotifier.getInstance(listener.owner.context).notifyFillReview(network);
					}
				}

				if (rssi != -200) {
					NetworkNotifier.getInstance(listener.owner.context).notifyLevel(rssi);
				}
			} else {
				// Both NS_NOT_CONNECTED and NS_CONNECTING take this branch. If a connection
				// notification was shown, it is replaced by the disconnected one and the flag is
				// cleared.
				listener.owner.lastNetwork = null;
				if (listener.owner.updating.get()) {
					NetworkNotifier.getInstance(listener.owner.context).notifyDisconnected();
					listener.owner.updating.set(false);
				}
			}

			network.setHighlighted(false);
			listener.owner.networks.addNetwork(network);
		}
	}
}
