/*
 * Drives NetworkNotifier and the activities its notifications open: the connected notification and
 * its quiet updates, the review prompt after three minutes, the countdown with its three choices,
 * the ask-to-open-browser screen, captive-login detection through a local HTTP server, and
 * BatteryState's low-battery flag. Tests read the notifier's fields directly and let the main
 * looper run through shown() before looking at the NotificationManager. The login test also starts
 * the service and an AppServer and, for a time, points the check hosts at its own server.
 */
package vn.tordavio.wifilist.service.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubserver.AppServer;
import vn.tordavio.wifilist.AppTest;
import vn.tordavio.wifilist.Device;
import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.NetworkConstants;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.OsminoWifiService;
import vn.tordavio.wifilist.ui.activities.AskOpenBrowserActivity;
import vn.tordavio.wifilist.ui.activities.StartActivity;
import vn.tordavio.wifilist.ui.notif.NotificationBrowserActivity;
import vn.tordavio.wifilist.ui.notif.NotificationOffActivity;
import vn.tordavio.wifilist.ui.notif.NotificationOffForeverActivity;

/**
 * The notifications and the small screens they lead to.
 */
public class NotificationsTest extends AppTest {
	static final String CAFE = "02:00:00:00:10:01";
	static final String PHO = "02:00:00:00:10:24";
	/**
	 * Notification id under which the countdown appears; the tests look it up with shown().
	 */
	static final int BROWSE_ID = 1231245114;
	/**
	 * The page each browser choice must open.
	 */
	static final String CHECK_PAGE = "http://127.0.0.1:18431/check";

	/**
	 * The notifier under test; connected, connectedNetwork, pendingNetwork and reviewQueue are
	 * read directly.
	 */
	private final NetworkNotifier notifier = NetworkNotifier.getInstance(Device.context());
	private final WifiNetworkRecord cafe = new WifiNetworkRecord(Device.network("Cafe Hoan Kiem", CAFE, "[ESS]", -55));

	private static Notification shown(int id) {
		// Idling the main looper first runs any posted work, so the lookup sees the notification
		// as it stands, or null once cancelled.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) Device.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void connectedNotificationShowsUpdatesAndGoes() {
		notifier.notifyConnected(cafe);
		Notification notification = shown(NetworkNotifier.NOTIFICATION_ID);
		assertEquals("Cafe Hoan Kiem", shadowOf(notification).getContentTitle());
		assertEquals("Connected, signal -55 dBm", shadowOf(notification).getContentText());
		// The first connection is announced loudly, with vibration and sound.
		assertNotNull(notification.vibrate);
		assertNotNull(notification.sound);
		assertEquals(StartActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A level change while shown updates it quietly.
		notifier.notifyLevel(-40);
		notification = shown(NetworkNotifier.NOTIFICATION_ID);
		assertEquals("Connected, signal -40 dBm", shadowOf(notification).getContentText());
		assertNull(notification.vibrate);

		notifier.notifyDisconnected();
		assertNull(shown(NetworkNotifier.NOTIFICATION_ID));
		assertFalse(notifier.connected.get());
	}

	@Test
	public void reconnectingWithinTenMinutesStaysSilent() {
		notifier.notifyConnected(cafe);
		shown(NetworkNotifier.NOTIFICATION_ID);
		notifier.notifyDisconnected();
		notifier.notifyConnected(cafe);
		// A reconnect right after a disconnect comes without vibration.
		assertNull(shown(NetworkNotifier.NOTIFICATION_ID).vibrate);

		// Moving the stored time back 600001 ms, ten minutes and one millisecond, makes the next
		// connect loud again.
		notifier.connectedNetwork.timestamp -= 600001;
		notifier.notifyConnected(cafe);
		assertNotNull(shown(NetworkNotifier.NOTIFICATION_ID).vibrate);
	}

	@Test
	public void reviewIsAskedForAfterThreeMinutesOnTheSameNetwork() throws Exception {
		AppServer server = startServer();
		Device.connect("Cafe Hoan Kiem", CAFE, -55);
		notifier.notifyConnected(cafe);

		notifier.notifyFillReview(cafe);
		// 30000 * 6 is 180 s, the three minutes in the test name, plus 10 s of slack.
		Device.runUntil(() -> !notifier.reviewQueue.isEmpty(), 30000 * 6 + 10000);

		assertEquals(cafe.getKey(), ((NetworkNotice) notifier.reviewQueue.poll()).key);
		server.stop();
	}

	@Test
	public void leavingTheNetworkCancelsTheReviewPrompt() throws Exception {
		Device.connect("Cafe Hoan Kiem", CAFE, -55);
		notifier.notifyConnected(cafe);
		notifier.notifyFillReview(cafe);

		// A different BSSID counts as leaving; after 31 s the notifier has dropped both the
		// connected and the pending network and queued no review.
		Device.connect("Other", "02:00:00:00:00:99", -60);
		Device.runFor(31000);

		assertNull(notifier.pendingNetwork);
		assertNull(notifier.connectedNetwork);
		assertTrue(notifier.reviewQueue.isEmpty());
	}

	private WifiConfiguration connectToPortal() {
		// Adds the record's configuration and connects, so the countdown has a configured network
		// to drop or keep.
		WifiConfiguration portal = cafe.toWifiConfiguration();
		Device.wifi().addNetwork(portal);
		Device.connect("Cafe Hoan Kiem", CAFE, -55);
		return portal;
	}

	@Test
	public void countdownOffersThreeChoicesThenDropsTheNetwork() {
		connectToPortal();

		notifier.startCountdown();
		Notification browse = shown(BROWSE_ID);
		// The countdown starts at 15 s, and its actions come in the order browser, off, off
		// forever.
		assertTrue(shadowOf(browse).getContentText().toString().contains("00:15"));
		List<String> choices = new ArrayList<String>();
		for (Notification.Action action : browse.actions)
			choices.add(shadowOf(action.actionIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(NotificationBrowserActivity.class.getName(), choices.get(0));
		assertEquals(NotificationOffActivity.class.getName(), choices.get(1));
		assertEquals(NotificationOffForeverActivity.class.getName(), choices.get(2));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(shadowOf(shown(BROWSE_ID)).getContentText().toString().contains("00:05"));
		// Sixteen seconds in all takes the countdown past zero: the notification goes and the
		// network's configuration is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		assertNull(shown(BROWSE_ID));
		assertTrue(Device.wifi().getConfiguredNetworks().isEmpty());
	}

	@Test
	public void countdownChoicesStopItAndActOnTheNetwork() {
		connectToPortal();
		// Registered with the NetworkManager so the choices can change this record, which the
		// assertions then read.
		NetworkManager.getInstance(Device.context()).addNetwork(cafe);

		notifier.startCountdown();
		// The browser choice finishes at once, opens the check page, ends the countdown and keeps
		// the configuration.
		Activity yes = Robolectric.buildActivity(NotificationBrowserActivity.class).setup().get();
		assertTrue(yes.isFinishing());
		assertEquals(CHECK_PAGE, shadowOf(Device.context()).getNextStartedActivity().getDataString());
		assertNull(shown(BROWSE_ID));
		assertEquals(1, Device.wifi().getConfiguredNetworks().size());

		notifier.startCountdown();
		Robolectric.buildActivity(NotificationOffActivity.class).setup();
		assertNull(shown(BROWSE_ID));
		assertTrue(Device.wifi().getConfiguredNetworks().isEmpty());
		// The plain off choice removes the configuration without flagging the record for update.
		assertFalse(cafe.needsUpdate());

		// Reconnecting is needed because the off choice removed the configuration.
		connectToPortal();
		notifier.startCountdown();
		Robolectric.buildActivity(NotificationOffForeverActivity.class).setup();
		assertNull(shown(BROWSE_ID));
		assertTrue(Device.wifi().getConfiguredNetworks().isEmpty());
		assertTrue(cafe.needsUpdate());
		// Off forever removes it too, but flags the record and writes dont: true into its JSON.
		assertTrue(cafe.toJsonString().contains("\"dont\":true"));
	}

	@Test
	public void askOpenBrowserYesOpensTheCheckPageAndNoCloses() {
		// The id extra is the record key, the same form the service puts in the intent it starts.
		Intent ask = new Intent(Device.context(), AskOpenBrowserActivity.class).putExtra("id", cafe.getKey());
		Activity yes = Robolectric.buildActivity(AskOpenBrowserActivity.class, ask).setup().get();
		yes.findViewById(R.id.btn_yes).performClick();
		assertTrue(yes.isFinishing());
		assertEquals(CHECK_PAGE, shadowOf(Device.context()).getNextStartedActivity().getDataString());

		Activity no = Robolectric.buildActivity(AskOpenBrowserActivity.class, ask).setup().get();
		no.findViewById(R.id.btn_no).performClick();
		assertTrue(no.isFinishing());
		assertNull(shadowOf(Device.context()).getNextStartedActivity());
	}

	@Test
	public void loginPageAsksToOpenTheBrowserCountsDownAndRetries() throws Exception {
		AppServer server = startServer();
		// Port 0 lets the system pick a free port, read back below with getAddress.
		HttpServer login = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		login.createContext(NetworkConstants.CHECK_PATH, exchange -> {
			// Any request to the check path gets an HTML login form.
			byte[] page = "<html><form>Login</form></html>\n".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		login.start();
		Device.inRange(Device.network("Pho24", PHO, "[ESS]", -55));
		ServiceController<OsminoWifiService> service = Robolectric.buildService(OsminoWifiService.class).create().startCommand(0, 1);
		Device.runFor(500);
		final WifiNetworkRecord pho = NetworkManager.getInstance(Device.context()).getNetwork("Pho24:" + PHO);

		// Type 2 once the check page works; its next check fails with the server away.
		connectToPho(pho::isChecked);
		server.stop();
		connectToPho(pho::isRemoveFromConfig);
		// A fresh server for the remaining steps.
		server = startServer();

		String checkHost = NetworkConstants.PRIMARY_CHECK_HOST;
		try {
			// Both hosts point at the login server so no check reaches the usual answer; finally
			// restores them because the fields are static and shared with later tests.
			NetworkConstants.PRIMARY_CHECK_HOST = NetworkConstants.BACKUP_CHECK_HOST = "127.0.0.1:" + login.getAddress().getPort();
			connectToPho(() -> shown(BROWSE_ID) != null);
		} finally {
			NetworkConstants.PRIMARY_CHECK_HOST = NetworkConstants.BACKUP_CHECK_HOST = checkHost;
		}
		// The login page turns the network into type 3 and starts AskOpenBrowserActivity for its
		// key.
		assertEquals(3, pho.getType());
		Intent ask = shadowOf(Device.context()).getNextStartedActivity();
		assertEquals(AskOpenBrowserActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(pho.getKey(), ask.getStringExtra("id"));

		// Yes on the countdown; the check page answers with the marker again at the next retry.
		final List<Bundle> handedBack = new ArrayList<Bundle>();
		LocalBroadcastManager.getInstance(Device.context()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handedBack.add(intent.getBundleExtra("network"));
			}
		}, new IntentFilter("update_network"));
		// Up to 40 s for the retry to send the record on update_network.
		Robolectric.buildActivity(NotificationBrowserActivity.class).setup();
		Device.runUntil(() -> !handedBack.isEmpty(), 40000);

		assertTrue(handedBack.get(0).getBoolean("bHasAdditionalInfo"));
		service.destroy();
		login.stop(0);
		server.stop();
	}

	private static void connectToPho(BooleanSupplier until) throws InterruptedException {
		// Disconnecting and broadcasting first, with a 300 ms pause, makes each call a fresh
		// connection for the service to check.
		Device.disconnect();
		Device.broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		Device.runFor(300);
		Device.connect("Pho24", PHO, -55);
		Device.broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		Device.runUntil(until, 10000);
	}

	@Test
	public void batteryCountsAsLowOnlyBelowTwentyPercentWhileDischarging() {
		final List<String> heard = new ArrayList<String>();
		BatteryLevelListener listener = new BatteryLevelListener() {
			@Override
			public void onBatteryLevel(boolean charging, int level) {
				// Records the flag and the level as "flag@level".
				heard.add(charging + "@" + level);
			}
		};
		BatteryState.getInstance(Device.context()).addListener(listener);

		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 39, 200);
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40, 200);
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 10, 100);
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 10, 100);

		// 39 of 200 is 19.5%, heard as 19, and 40 of 200 is 20; the flag is false only for the
		// discharging cases below 20%, and true at 20% and while charging at 10%.
		assertEquals("[false@19, true@20, false@10, true@10]", heard.toString());
	}

	private static void battery(int status, int level, int scale) {
		Device.context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		// Idling delivers each broadcast before the next is sent, so heard keeps the order they
		// were sent in.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
