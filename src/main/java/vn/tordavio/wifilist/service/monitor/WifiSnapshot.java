/*
 * Plain holder of the current connection's names, states and signal level, filled by
 * buildSnapshot.
 */
package vn.tordavio.wifilist.service.monitor;

public class WifiSnapshot
{
    public String ssid;
    public String bssid;
    public vn.tordavio.wifilist.service.NetworkStatus networkState;
    public vn.tordavio.wifilist.service.WifiState wifiState;
    public int rssi;
}
