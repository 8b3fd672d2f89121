/*
 * Kinds of periodic work that WifiScheduler dispatches to its listener.
 */
package vn.tordavio.wifilist.service;

public enum SchedulerTaskType {
	WST_SERVER_EXCHANGE, WST_CLEAN_NETWORK_DB, WST_CLEAN_MAP_DB, WST_CLEAN_CONFIG
}
