package vn.tordavio.wifilist;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONException;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.osmino.ads.AdManager;

import stubserver.AppServer;

import vn.tordavio.wifilist.cache.GeoCacheStore;
import vn.tordavio.wifilist.cache.HotspotCounter;
import vn.tordavio.wifilist.cache.NetworkCache;
import vn.tordavio.wifilist.cache.WifiNetworkStore;
import vn.tordavio.wifilist.cache.WifiSpotStore;
import vn.tordavio.wifilist.core.CommonPrefs;
import vn.tordavio.wifilist.core.ReviewCache;
import vn.tordavio.wifilist.core.WifiPrefs;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.service.PluginRegistry;
import vn.tordavio.wifilist.service.monitor.BatteryState;
import vn.tordavio.wifilist.service.monitor.LocationTracker;
import vn.tordavio.wifilist.service.monitor.LocationState;
import vn.tordavio.wifilist.service.monitor.NetworkNotifier;
import vn.tordavio.wifilist.service.monitor.OrientationState;
import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;

/**
 * Base of the Robolectric tests. Robolectric builds a new application for every test but keeps
 * the classes, so the app's process-wide singletons and listener lists would carry the last
 * test's context and data into the next one; they are cleared after each test, as a new process
 * would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final Class<?>[] SINGLETONS = {
			NetworkManager.class, NetworkCache.class, WifiNetworkStore.class, GeoCacheStore.class,
			HotspotCounter.class, WifiSpotStore.class, ReviewCache.class, CommonPrefs.class, WifiPrefs.class,
			WifiStateMonitor.class, BatteryState.class, LocationState.class, LocationTracker.class,
			OrientationState.class, NetworkNotifier.class, PluginRegistry.class, LocalBroadcastManager.class};

	/** The server stand-in, where the app's settings point, with the seed hotspots. */
	public static AppServer startServer() throws IOException, JSONException {
		return AppServer.start(Device.context().getResources().getInteger(R.integer.server_port), "stubs/server/seed.json");
	}

	@After
	public void clearSingletons() throws Exception {

		for (Class<?> type : SINGLETONS) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				if (Collection.class.isAssignableFrom(field.getType()))
					((Collection<?>) field.get(null)).clear();
				else if (field.getType() == type || field.getType() == Context.class || field.getType() == Location.class)
					field.set(null, null);
			}
		}
		AdManager.onlineIntEnabledAtFinish = false;
		AdManager.offlineIntEnabledAtFinish = false;
	}
}
