package vn.tordavio.wifilist.service.monitor;

import vn.tordavio.wifilist.service.NetworkStatus;
import vn.tordavio.wifilist.service.WifiState;

/**
 * The monitor holds implementations only through weak references, so the registrant must keep its
 * own reference or the callbacks stop.
 */
public interface WifiStateListener
{
	/**
	 * вызывается, если изменился статус подключения
	 * @param wifiState текущий статус подключения(новый)
	 */
	void onWifiStateChanged(WifiState wifiState);
	/**
	 * вызывается, если изменилось состояние конкретного подключения
	 * @param ssid ssid подключения
	 * @param bssid bssid подключения
	 * @param networkState текущее состояние подключения(новое)
	 * @param rssi уровень сигнала подключения (RSSI)
	 */
	void onNetworkUpdate(String ssid, String bssid, NetworkStatus networkState, int rssi);
}
