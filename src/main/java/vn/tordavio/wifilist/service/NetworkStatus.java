/*
 * Connection status of one network, as passed to NetworkStateTask.
 */
package vn.tordavio.wifilist.service;

public enum NetworkStatus {
	NS_CONNECTED, NS_NOT_CONNECTED, NS_CONNECTING
}
