package vn.tordavio.wifilist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device that the app runs on, as the start and the tests set it up through Robolectric's
 * stand-ins: the Wi-Fi radio, the networks in range, the connection and the location.
 */
public final class Device {
	private Device() {
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static WifiManager wifi() {
		return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
	}

	/** Wi-Fi on, with these networks in range. */
	public static void inRange(ScanResult... results) {
		wifi().setWifiEnabled(true);
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
	}

	public static ScanResult network(String ssid, String bssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = level;
		result.frequency = 2437;
		return result;
	}

	/** Connected to the network, which is the active one, with a local address. */
	public static void connect(String ssid, String bssid, int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		for (WifiConfiguration configuration : wifi().getConfiguredNetworks()) {
			if (configuration.SSID.equals("\"" + ssid + "\""))
				shadowOf(info).setNetworkId(configuration.networkId);
		}
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(active);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, active);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0A01A8C0;
		dhcp.netmask = 0x00FFFFFF;
		shadowOf(wifi()).setDhcpInfo(dhcp);
	}

	/** No longer associated with any network. */
	public static void disconnect() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifi()).setConnectionInfo(info);
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Tells the app what the system tells it when the Wi-Fi state or connection changes. */
	public static void broadcast(String action) {
		context().sendBroadcast(new Intent(action));
	}

	/** A GPS fix taken now. */
	public static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Lets the app run until the condition holds, for at most that long. */
	public static void runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		for (long waited = 0; waited < maxMillis && !condition.getAsBoolean(); waited += 100)
			runFor(100);
	}

	/** Lets the main looper and the app's own threads run for about that long. */
	public static void runFor(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
