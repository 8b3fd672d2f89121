/*
 * Runs after a Wi-Fi state change. It broadcasts a widget update and allows exchange once the
 * disclaimer is agreed. For any state other than connected, it resets and dumps the network store,
 * clears the updating flag, shows the disconnected notification and requests a scan.
 */
package vn.tordavio.wifilist.service;

import android.content.Intent;

import vn.tordavio.wifilist.core.CommonPrefs;
import vn.tordavio.wifilist.core.IntentActions;
import vn.tordavio.wifilist.service.monitor.NetworkNotifier;
import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;

class StateBroadcastTask implements Runnable {

	final NetworkStateListener listener;

	StateBroadcastTask(NetworkStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Intent intent = new Intent(IntentActions.updateWidgetsAction);
		listener.owner.context.sendBroadcast(intent);

		// allowExchange only ever changes from false to true here; once it is true, the preference
		// is no longer read.
		if (!listener.owner.allowExchange) {
			listener.owner.allowExchange = CommonPrefs.getInstance(listener.owner.context).isDisclaimerAgreed();
		}

		if (listener.owner.connectionState != WifiState.WS_CONNECTED) {
			listener.owner.networks.resetConnections();
			listener.owner.networks.dumpNetworks();

			//сбрасываем флаг обновления
			listener.owner.updating.set(false);
			NetworkNotifier.getInstance(listener.owner.context).notifyDisconnected();

			WifiStateMonitor.requestScan(listener.owner.context);
		}
	}//run()

}
