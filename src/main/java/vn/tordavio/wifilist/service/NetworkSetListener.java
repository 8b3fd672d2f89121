/*
 * Receives each set of scan results, stamps the plugin's last-activity time, and passes the set to
 * a NetworkSetTask through the plugin's postTask.
 */
package vn.tordavio.wifilist.service;

import com.osmino.lib.common.time.TimeUtils;

import java.util.HashSet;

import vn.tordavio.wifilist.service.monitor.ScanResultListener;

class NetworkSetListener implements ScanResultListener {

	final WifiStatePlugin owner;

	NetworkSetListener(WifiStatePlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onScanResults(HashSet networks) {
		owner.lastActivity = TimeUtils.getTime();

		owner.postTask(new NetworkSetTask(owner, networks));
	}
}
