/*
 * Captures one Wi-Fi connection sample for upload. At construction it records the network
 * identity, the local address and mask from DHCP, the public IP and the creation time. A location
 * fix is added later through updateLocation. toJson flattens the sample into the short-keyed
 * object that the wifi log message carries. The constructor reads LocationTracker.context, so that
 * field must be set first.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.location.Location;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.osmino.lib.utils.time.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

public class NetworkReport {
    private String ssid;
    private String bssid;
    private String localIp;
    private String localMask;
    private String publicIp;
    private String key;
    private long timestamp;

    /**
     * These stay 0, and provider stays null, until updateLocation runs, and they are sent that
     * way.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    private long locationTime;
    private String provider;
    private boolean manual;
    private int type;

    public NetworkReport(WifiNetworkRecord network, String publicIp) {
        this.type = network.getType();
        key = network.getKey();
        ssid =network.getSsid();
        bssid=network.getBssid();
        manual = network.hasAdditionalInfo();
        timestamp = TimeUtils.currentTime();
        DhcpInfo dhcp = ((WifiManager) LocationTracker.context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        localIp=formatIp(dhcp.ipAddress);
        localMask=formatIp(dhcp.netmask);
        this.publicIp=publicIp;
    }

    public void updateLocation(Location location) {
        provider=location.getProvider();
        latitude=location.getLatitude();
        longitude=location.getLongitude();
        accuracy=location.getAccuracy();
        locationTime=location.getTime();
    }

    /**
     * The first octet is the low byte: 0x0101A8C0 gives 192.168.1.1. Masking with 0xff also
     * removes the sign bits that the arithmetic shift copies in.
     */
    private String formatIp(int ip) {
        return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    public JSONObject toJson() {
        JSONObject wifi = new JSONObject();
        try {
            wifi.put("ssid", ssid);
            wifi.put("bssid", bssid);
            wifi.put("local_ip4", localIp);
            wifi.put("local_mask4", localMask);
            wifi.put("public_ip", publicIp);
            // ts is when this report was built and loc_ts is the fix's own time. man is sent as 1
            // or 0.
            wifi.put("ts", timestamp);
            wifi.put("lat", latitude);
            wifi.put("lon", longitude);
            wifi.put("acc", accuracy);
            wifi.put("loc_ts", locationTime);
            wifi.put("loc_prov", provider);
            wifi.put("type", type);
            wifi.put("man", manual ?1:0);
        } catch (JSONException e) {
            // A failed put is printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return wifi;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
