package vn.tordavio.wifilist.service;

import vn.tordavio.wifilist.service.monitor.BatteryLevelListener;

class WifiStateListener implements BatteryLevelListener {
	
	final WifiStatePlugin owner;
	
	WifiStateListener(WifiStatePlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onBatteryLevel(boolean charging, int level) {
		// started is true only while the device is not charging; the level is ignored.
		owner.started = !charging;
	}
}
