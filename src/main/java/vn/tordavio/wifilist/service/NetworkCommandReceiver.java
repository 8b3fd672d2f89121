/*
 * Handles local broadcasts by action. connect_network connects to or forgets a stored network,
 * update_network stores a network sent as a bundle, and needed_update_network asks for a fresh
 * scan. Networks are looked up by the ssid extra in the owning plugin's store and are written to
 * the system Wi-Fi configuration through WifiConfigs. The plugin's updating flag is shared with
 * NetworkStateTask and StateBroadcastTask, so the connected and review notifications are posted
 * once per connection, until a disconnect clears the flag.
 */
package vn.tordavio.wifilist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.monitor.NetworkNotifier;
import vn.tordavio.wifilist.service.monitor.WifiConfigs;
import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;

class NetworkCommandReceiver extends BroadcastReceiver{

	final WifiStatePlugin owner;
	
	NetworkCommandReceiver(WifiStatePlugin owner){
		this.owner = owner;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
		AppLog.info("GOT LOCAL MESSAGE: " + action);
    	if (action.equals("connect_network")) {
			String type = intent.getStringExtra("type");
			if (type != null) {
				if(type.equals("connect")){

					String ssid = intent.getStringExtra("ssid");
					String pass = intent.getStringExtra("password");
					// If the privateness extra is absent, it defaults to true.
					Boolean privat = intent.getBooleanExtra("privateness", true);
					
					AppLog.debug("Received network " + ssid + " pass: " + (pass == null ? "null" : "***") + " privacy = "+privat);
					// With no password, the stored record only has its dont-connect mark cleared
					// before it is added again; with a password, the password and privacy are set
					// as a candidate first.
					if(pass == null){						
						WifiNetworkRecord connNet = owner.networks.getNetwork(ssid);							
						if(connNet != null){
							connNet.setDontConnect(false);
							int netId = WifiConfigs.addNetwork(context, connNet);
							// A result of -1 from addNetwork is taken as failure, so the network
							// is not enabled.
							if(netId != -1)
								WifiConfigs.enableNetwork(context, netId);
						}
					}else{					
						WifiNetworkRecord connNet = owner.networks.getNetwork(ssid);
						if(connNet != null){
							connNet.setPasswordCandidate(pass, privat);
							int netId = WifiConfigs.addNetwork(context, connNet);
							if(netId != -1)
								WifiConfigs.enableNetwork(context, netId);									
						}
					}
				}else if(type.equals("forget")){
					String ssid = intent.getStringExtra("ssid");
					WifiNetworkRecord connNet = owner.networks.getNetwork(ssid);
					if(connNet != null){
						WifiConfigs.removeNetwork(context, connNet, true);
						// The record is removed from the system configuration, then stored back
						// with the dont-connect mark so it keeps that mark.
						connNet.setDontConnect(true);
						owner.networks.addNetwork(connNet);
						owner.networks.resetConnections();
					}
				}
			}
    	}else if (action.equals("update_network")) {
    		WifiNetworkRecord receivedNet = new WifiNetworkRecord(intent.getBundleExtra("network"));
			if(receivedNet != null){
				owner.networks.addNetwork(receivedNet);
				if(receivedNet.isChecked()){
					//создаём или обновляем уведомление
					if (!owner.updating.get()){
						owner.updating.set(true);
						NetworkNotifier.getInstance(context).notifyConnected(receivedNet);
						NetworkNotifier.getInstance(context).notifyFillReview(receivedNet);
					}
				}
				
			}
    	}else if (action.equals("needed_update_network")) {
				WifiStateMonitor.requestScan(context);
				// The scan request goes out first; the plugin's update task is then posted through
				// postTask.
				owner.postTask(owner.updateTask);
    	}
    }
}
