/*
 * Runs OsminoWifiService under Robolectric, with the Device helper for wifi, location and
 * broadcasts and an AppServer on loopback, and checks its alarm, visible-network broadcasts,
 * low-memory save, shutdown, sticky rules, connection checks with their server reports, and the
 * scheduled cleaning and exchange. A server starts before every test and stops after it, together
 * with any service a test leaves in the field. Several tests wait with Device.runFor and
 * Device.runUntil for work the service does on its own timing.
 */
package vn.tordavio.wifilist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.AppServer;
import vn.tordavio.wifilist.AppTest;
import vn.tordavio.wifilist.Device;
import vn.tordavio.wifilist.cache.NetworkCache;
import vn.tordavio.wifilist.core.CommonPrefs;
import vn.tordavio.wifilist.core.WifiPrefs;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.monitor.ConnectionChecker;
import vn.tordavio.wifilist.service.monitor.WifiConfigs;

/**
 * The background service as Android runs it, with the server stand-in on loopback.
 */
public class ServiceTest extends AppTest {
	/**
	 * BSSIDs that, joined to the SSID with ':', make the network keys used below.
	 */
	static final String CAFE = "02:00:00:00:00:c1";
	static final String HOME = "02:00:00:00:00:c2";

	private AppServer server;
	/**
	 * Set by the tests that build the service, and destroyed in stopAll unless a test already did
	 * so and cleared it.
	 */
	private ServiceController<OsminoWifiService> service;

	@Before
	public void serverUp() throws Exception {
		server = startServer();
	}

	@After
	public void stopAll() {
		if (service != null)
			service.destroy();
		server.stop();
	}

	/** The service started as Android starts it, its first scan taken and a location fix given. */
	private NetworkManager startWithFix() throws InterruptedException {
		// Created only, not started, then given half a second before the location and the
		// scan-results broadcast; the second wait lets the scan be handled before the manager is
		// read.
		service = Robolectric.buildService(OsminoWifiService.class).create();
		Device.runFor(500);
		Device.locate(21.0285, 105.8542);
		Device.broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		Device.runFor(500);
		return NetworkManager.getInstance(Device.context());
	}

	@Test
	public void serviceRunsThePluginAndReleasesItOnDestroy() throws Exception {
		Device.inRange(Device.network("Cafe", CAFE, "[ESS]", -55));
		startWithFix();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Device.context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The repeating alarm the service leaves behind fires hourly.
		assertEquals(60 * 60 * 1000L, alarm.interval);

		final List<Bundle> shown = new ArrayList<Bundle>();
		// Each visible_networks broadcast replaces the list, so shown holds the latest one.
		LocalBroadcastManager.getInstance(Device.context()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.clear();
				shown.addAll(intent.<Bundle>getParcelableArrayListExtra("networks"));
			}
		}, new IntentFilter("visible_networks"));
		// Asking for an update must bring back exactly the one network in range.
		LocalBroadcastManager.getInstance(Device.context()).sendBroadcast(new Intent("needed_update_network"));
		Device.runFor(500);
		assertEquals(1, shown.size());
		assertEquals("Cafe", shown.get(0).getString("sSSID"));

		// On low memory the plugin saves the networks it holds; the located one is due.
		service.get().onLowMemory();
		Device.runFor(300);
		assertNotNull(NetworkCache.getInstance(Device.context()).findByKey("Cafe:" + CAFE));

		// Destroyed, it stops listening to the screen and to the location, and its pool and
		// scheduler take no more tasks.
		OsminoWifiService destroyed = service.get();
		service.destroy();
		// Cleared so stopAll does not destroy the service a second time.
		service = null;
		assertFalse(destroyed.submit(() -> {}));
		assertFalse(destroyed.schedule(() -> {}, 1, TimeUnit.SECONDS));
		shown.clear();
		// The same request after destroy must bring no broadcast, since the service no longer
		// answers it.
		LocalBroadcastManager.getInstance(Device.context()).sendBroadcast(new Intent("needed_update_network"));
		Device.runFor(300);
		assertTrue(shown.isEmpty());
		assertTrue(shadowOf((LocationManager) Device.context().getSystemService(Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void lastUnbindStopsTheServiceUnlessSticky() throws Exception {
		// The mode extra START_STICKY keeps the service running after its last unbind; the second
		// start, whose intent lacks it, lets the next last unbind stop it.
		service = Robolectric.buildService(OsminoWifiService.class, new Intent().putExtra("mode", Service.START_STICKY))
				.create().startCommand(0, 1).bind().unbind();
		Device.runFor(300);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		service.withIntent(new Intent()).startCommand(0, 2).bind().unbind();
		Device.runFor(300);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void restartWithoutIntentStaysSticky() throws Exception {
		// The system restarts a sticky service with no intent.
		service = Robolectric.buildService(OsminoWifiService.class).create();
		// The return value must stay START_STICKY, and the later unbind must not stop the service.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
		service.bind().unbind();
		Device.runFor(300);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void connectionIsCheckedAndReportedToTheServer() throws Exception {
		Device.inRange(Device.network("Cafe", CAFE, "[ESS]", -55));
		Device.connect("Cafe", CAFE, -55);
		service = Robolectric.buildService(OsminoWifiService.class).create();
		Device.runFor(500);

		// The system's word on the new connection; the report takes the best fix of the next 10 s.
		Device.broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The service updates this same record object, so the waits below can poll it.
		final WifiNetworkRecord cafe = NetworkManager.getInstance(Device.context()).getNetwork("Cafe:" + CAFE);
		Device.runUntil(cafe::isChecked, 10000);
		Device.locate(21.0285, 105.8542);
		Device.runUntil(() -> !server.getLogRecords().isEmpty(), 15000);

		assertTrue(cafe.isChecked());
		assertEquals(2, cafe.getType());
		assertTrue(cafe.getLastTimeConnected() > 0);
		List<JSONObject> records = server.getLogRecords();
		assertEquals(1, records.size());
		assertEquals("Cafe", records.get(0).getString("ssid"));
		assertEquals("127.0.0.1", records.get(0).getString("public_ip"));
		assertEquals("192.168.1.10", records.get(0).getString("local_ip4"));
		assertEquals(21.0285, records.get(0).getDouble("lat"), 1e-6);
	}

	@Test
	public void failedProbeFlagsTheNetworkForRemoval() throws Exception {
		// With no server to answer, the probe fails: the record is flagged for removal from the
		// configuration and stays unchecked.
		server.stop();
		Device.connect("Cafe", CAFE, -55);
		WifiNetworkRecord cafe = new WifiNetworkRecord(Device.network("Cafe", CAFE, "[ESS]", -55));

		ConnectionChecker.checkConnection(Device.context(), cafe);

		assertTrue(cafe.isRemoveFromConfig());
		assertFalse(cafe.isChecked());
		// A fresh server for stopAll to stop.
		server = startServer();
	}

	@Test
	public void checksWithinTenSecondsReportOnceAndALaterCheckReportsAgain() throws Exception {
		Device.connect("Cafe", CAFE, -55);
		WifiNetworkRecord cafe = new WifiNetworkRecord(Device.network("Cafe", CAFE, "[ESS]", -55));

		// A second check within 10 s replaces the unsent report, which then goes once.
		ConnectionChecker.checkConnection(Device.context(), cafe);
		ConnectionChecker.checkConnection(Device.context(), cafe);
		Device.locate(21.0285, 105.8542);
		Device.runUntil(() -> !server.getLogRecords().isEmpty(), 15000);
		// The extra 3 s gives a second report time to arrive, if one were sent.
		Device.runFor(3000);
		assertEquals(1, server.getLogRecords().size());

		// A check after the report has gone takes a new fix and reports again.
		ConnectionChecker.checkConnection(Device.context(), cafe);
		Device.locate(21.0290, 105.8530);
		Device.runUntil(() -> server.getLogRecords().size() > 1, 15000);
		assertEquals(2, server.getLogRecords().size());
		// The second report carries the newer position.
		assertEquals(21.0290, server.getLogRecords().get(1).getDouble("lat"), 1e-6);
	}

	@Test
	public void schedulerCleansConfigurationAndExchangesAfterConsent() throws Exception {
		// Consent comes first; noExchangeWithoutConsent shows the exchange is skipped without it.
		CommonPrefs.getInstance(Device.context()).setDisclaimerAgreed(true);
		Device.inRange(Device.network("Cafe", CAFE, "[ESS]", -55), Device.network("Home", HOME, "[ESS]", -65));
		NetworkManager networks = startWithFix();
		WifiNetworkRecord cafe = networks.getNetwork("Cafe:" + CAFE);
		WifiNetworkRecord home = networks.getNetwork("Home:" + HOME);
		WifiConfigs.addNetwork(Device.context(), cafe);
		Device.wifi().addNetwork(home.toWifiConfiguration());
		// Both are flagged, yet only Cafe, added through WifiConfigs, is removed; Home, added
		// straight to WifiManager, must stay.
		cafe.setRemoveFromConfig(true);
		home.setRemoveFromConfig(true);

		// The scheduler's first poll comes 15 s after the service starts.
		Device.runUntil(() -> WifiPrefs.getInstance(Device.context()).getLastCleanMapDb() > 0, 25000);

		List<String> configured = new ArrayList<String>();
		for (WifiConfiguration configuration : Device.wifi().getConfiguredNetworks())
			configured.add(configuration.SSID);
		assertEquals("[\"Home\"]", configured.toString());
		assertEquals(1000L, CommonPrefs.getInstance(Device.context()).getUid());
		assertTrue(server.getNets().containsKey("Cafe:" + CAFE));
		assertTrue(server.getNets().containsKey("Home:" + HOME));
		assertTrue(NetworkCache.getInstance(Device.context()).getPendingUpdates().isEmpty());
		assertTrue(WifiPrefs.getInstance(Device.context()).getLastServerExchange() > 0);
		assertTrue(WifiPrefs.getInstance(Device.context()).getLastCleanNetworkDb() > 0);
		assertTrue(WifiPrefs.getInstance(Device.context()).getLastCleanMapDb() > 0);
	}

	@Test
	public void noExchangeWithoutConsent() throws Exception {
		Device.inRange(Device.network("Cafe", CAFE, "[ESS]", -55));
		startWithFix();
		// A bare plugin with only its context set is enough to drive the handler directly, outside
		// the scheduler's timing.
		WifiStatePlugin plugin = new WifiStatePlugin();
		plugin.context = Device.context();

		new ScheduledEventHandler(plugin).onTask(SchedulerTaskType.WST_SERVER_EXCHANGE);

		assertTrue(server.getNets().isEmpty());
		// No consent was given here, so nothing reaches the server and the exchange time stays 0.
		assertEquals(0L, WifiPrefs.getInstance(Device.context()).getLastServerExchange());
	}
}
