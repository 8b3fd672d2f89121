/*
 * The two stores a build can target; AppConfig starts at MT_GOOGLEPLAY.
 */
package vn.tordavio.wifilist.core;

public enum MarketType {
	MT_GOOGLEPLAY, MT_AMAZON
}
