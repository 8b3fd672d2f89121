/*
 * Overall Wi-Fi states; StateBroadcastTask treats every value other than WS_CONNECTED the same
 * way.
 */
package vn.tordavio.wifilist.service;

public enum WifiState {
	WS_SEARCH, WS_CONNECTED, EWifiState, WS_OFF;
}
