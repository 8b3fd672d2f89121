package vn.tordavio.wifilist.service;

import vn.tordavio.wifilist.service.monitor.BatteryLevelListener;

class ChargingListener implements BatteryLevelListener {
	
	final WifiStatePlugin owner;
	
	ChargingListener(WifiStatePlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onBatteryLevel(boolean charging, int level) {
		// onBattery is true only while the device is not charging; the level is ignored.
		owner.onBattery = !charging;
	}
}
