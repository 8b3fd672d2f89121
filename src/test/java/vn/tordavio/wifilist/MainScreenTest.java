package vn.tordavio.wifilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.osmino.ads.AdManager;

import stubserver.AppServer;
import vn.tordavio.wifilist.cache.GeoCacheStore;
import vn.tordavio.wifilist.core.CommonPrefs;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.service.OsminoWifiService;
import vn.tordavio.wifilist.ui.activities.StartActivity;
import vn.tordavio.wifilist.ui.views.OsminoNetworkListView;

/**
 * The main screen as a user drives it, with the service and the server stand-in behind it.
 */
public class MainScreenTest extends AppTest {
	/**
	 * Capability strings as a scan reports them; a WPA network makes the row menu ask for a
	 * password.
	 */
	static final String OPEN = "[ESS]";
	static final String WPA = "[WPA2-PSK-CCMP][ESS]";
	/**
	 * BSSIDs for the test networks; NetworkManager keys a network as SSID, colon, BSSID, as in
	 * "Office:" + BETA.
	 */
	static final String ALPHA = "02:00:00:00:00:0a";
	static final String BETA = "02:00:00:00:00:0b";

	/**
	 * Set by serverUp and open; stopAll tears down only what was built, so a test that fails
	 * before open leaves screen and service null.
	 */
	private AppServer server;
	private ActivityController<StartActivity> screen;
	private ServiceController<OsminoWifiService> service;

	@Before
	public void serverUp() throws Exception {
		server = startServer();
	}

	@After
	public void stopAll() {
		if (service != null)
			service.destroy();
		if (screen != null)
			screen.pause().stop().destroy();
		server.stop();
	}

	/**
	 * setup() takes the activity through create, start and resume to a visible window; the service
	 * is only created, not started.
	 */
	private StartActivity open(Intent intent) throws InterruptedException {
		screen = Robolectric.buildActivity(StartActivity.class, intent).setup();
		service = Robolectric.buildService(OsminoWifiService.class).create();
		// The list takes what the service sends on its next one-second tick.
		Device.runFor(2500);
		return screen.get();
	}

	private StartActivity open() throws InterruptedException {
		return open(null);
	}

	/** "name|status|distance" of each row shown, the distance only where it shows. */
	static List<String> rows(StartActivity activity) {
		// Only the child views the ListView has laid out are read, not every adapter item, so rows
		// scrolled out of view are missing.
		ListView list = (ListView) activity.findViewById(R.id.list_networks);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView distance = (TextView) row.findViewById(R.id.tv_dist);
			// Network rows give "name|status"; hotspot rows add their distance, as
			// "name|status|120 m".
			rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_summary)).getText()
					+ (distance.getVisibility() == View.VISIBLE ? "|" + distance.getText() : ""));
		}
		return rows;
	}

	private static View row(StartActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.list_networks);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name))
				return list.getChildAt(i);
		}
		// The message lists the rows shown, so a failure tells which names were there.
		throw new AssertionError("no row " + name + " in " + rows(activity));
	}

	/** Taps the row, then the action of the menu it opens; returns the menu. */
	private static AlertDialog tapAndAct(StartActivity activity, String name) throws InterruptedException {
		// Each wait lets the click, the fragment transaction that shows the menu and the chosen
		// action run before the next step reads them. The first wait is longer than the one-second
		// tick that refreshes the list.
		Device.runFor(1100);
		row(activity, name).performClick();
		Device.runFor(100);
		// The row menu is the dialog fragment tagged menu_fragment; its positive button carries
		// the action, whose label the tests check afterwards.
		AlertDialog menu = dialog(activity, "menu_fragment");
		menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.runFor(300);
		return menu;
	}

	static AlertDialog dialog(StartActivity activity, String tag) {
		// If no fragment has the tag, getDialog is called on null and the test fails there with a
		// NullPointerException.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static WifiConfiguration configured(String ssid) {
		for (WifiConfiguration configuration : Device.wifi().getConfiguredNetworks()) {
			// Configured SSIDs are held in double quotes, so the name is quoted before comparing.
			if (configuration.SSID.equals("\"" + ssid + "\""))
				return configuration;
		}
		return null;
	}

	@Test
	public void startsWithToolbarListAndService() throws Exception {
		StartActivity activity = open();

		// The toolbar is the support action bar: it shows the action bar's title.
		activity.getSupportActionBar().setTitle("Networks");
		// Reading the title set through the support action bar off the toolbar shows that the
		// toolbar serves as that action bar.
		assertEquals("Networks", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		OsminoNetworkListView list = (OsminoNetworkListView) activity.findViewById(R.id.list_networks);
		assertSame(activity.findViewById(R.id.tv_no_data), list.getEmptyView());
		// open() only created the service, so this recorded start came from the screen itself.
		Intent started = shadowOf(Device.context()).getNextStartedService();
		assertEquals(OsminoWifiService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void scanResultsBecomeRowsConnectedFirst() throws Exception {
		// Beta is the weakest at -80 dBm yet connected, Alpha is the strongest of the rest, and
		// Gamma and Delta tie at -60.
		Device.inRange(Device.network("Alpha", ALPHA, OPEN, -50), Device.network("Beta", BETA, WPA, -80),
				Device.network("Gamma", "02:00:00:00:00:0c", OPEN, -60), Device.network("Delta", "02:00:00:00:00:0d", OPEN, -60));
		Device.connect("Beta", BETA, -80);
		StartActivity activity = open();

		// Gamma and Delta have the same level and both show.
		assertEquals(Arrays.asList("Beta|Connected", "Alpha|Open", "Delta|Open", "Gamma|Open"), rows(activity));
		View beta = row(activity, "Beta");
		assertEquals(activity.getResources().getColor(R.color.networks_text_connected), ((TextView) beta.findViewById(R.id.tv_summary)).getCurrentTextColor());
		// The connected row gets the green level icon and, at -80 dBm, the first strength icon; an
		// unconnected row's level icon is gray.
		assertEquals(R.drawable.icon_wifisignal_green, imageOf(beta, R.id.im_level));
		assertEquals(R.drawable.icon_strength_1, imageOf(beta, R.id.im_signal_strengtj));
		assertEquals(R.drawable.icon_wifisignal_gray, imageOf(row(activity, "Alpha"), R.id.im_level));

		TextView empty = (TextView) activity.findViewById(R.id.tv_no_data);
		// With the radio off and the state broadcast sent, the list empties and the empty view
		// names the cause.
		Device.wifi().setWifiEnabled(false);
		Device.broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		Device.runFor(1500);
		assertTrue(rows(activity).isEmpty());
		assertEquals("Wi-Fi is off", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());

		Device.disconnect();
		// Called with no networks, inRange also turns Wi-Fi back on, so the empty view now reports
		// no networks instead of the radio being off.
		Device.inRange();
		Device.broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		Device.runFor(1500);
		assertEquals("No networks in range", empty.getText().toString());
	}

	static int imageOf(View row, int id) {
		// The drawable resource the ImageView's drawable was made from, read through Robolectric's
		// shadow.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void wifiButtonTogglesTheRadioAndItsIcon() throws Exception {
		// Wi-Fi is on with nothing in range, so the button starts in its enabled state.
		Device.inRange();
		StartActivity activity = open();
		ImageView button = (ImageView) activity.findViewById(R.id.iv_buttonwifi);
		assertEquals(R.drawable.btn_wifi_enabled, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		Device.runFor(300);

		assertFalse(Device.wifi().isWifiEnabled());
		assertEquals(R.drawable.btn_wifi_disabled, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowMenuConnectsAndForgets() throws Exception {
		Device.inRange(Device.network("Alpha", ALPHA, OPEN, -50), Device.network("Home", BETA, WPA, -40));
		// Adding Home as a configured network lets Device.connect give the connection Home's
		// networkId.
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		Device.wifi().addNetwork(home);
		Device.connect("Home", BETA, -40);
		StartActivity activity = open();

		AlertDialog menu = tapAndAct(activity, "Alpha");
		// An unconfigured open network offers Connect; the app adds a configuration for it and
		// enables it by its networkId.
		assertEquals("Connect", menu.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		WifiConfiguration alpha = configured("Alpha");
		assertNotNull(alpha);
		assertEquals(alpha.networkId, (int) shadowOf(Device.wifi()).getLastEnabledNetwork().first);

		// A double tap delivers the action twice: the second finds no item selected and does nothing.
		Device.runFor(1100);
		row(activity, "Home").performClick();
		Device.runFor(100);
		menu = dialog(activity, "menu_fragment");
		menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.runFor(300);
		// A configured, connected network offers Forget, and its configuration is removed.
		assertEquals("Forget", menu.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(configured("Home"));
	}

	@Test
	public void securedNetworkAsksForThePasswordAndConnectsWithIt() throws Exception {
		Device.inRange(Device.network("Office", BETA, WPA, -50));
		StartActivity activity = open();

		tapAndAct(activity, "Office");
		AlertDialog password = dialog(activity, "pass_fragment");
		// OK with an empty field: the dialog stays open, the field shows an error and no
		// configuration is made.
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.runFor(300);
		EditText field = (EditText) password.findViewById(R.id.et_password);
		assertTrue(password.isShowing());
		assertNotNull(field.getError());
		assertNull(configured("Office"));

		field.setText("secret123");
		((CheckBox) password.findViewById(R.id.cb_personal)).setChecked(false);
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.runFor(300);

		// With a password the dialog closes. The configuration holds the key in quotes as a
		// passphrase and is enabled, and NetworkManager's record keeps a password candidate.
		assertFalse(password.isShowing());
		assertEquals("\"secret123\"", configured("Office").preSharedKey);
		assertEquals(configured("Office").networkId, (int) shadowOf(Device.wifi()).getLastEnabledNetwork().first);
		assertTrue(NetworkManager.getInstance(activity).getNetwork("Office:" + BETA).hasPasswordCandidate());
	}

	/**
	 * One open network, then a GPS fix beside the seed hotspots; the three-second wait lets nearby
	 * squares arrive from the server and fill the list.
	 */
	private StartActivity openNearTheSeed() throws InterruptedException {
		Device.inRange(Device.network("Alpha", ALPHA, OPEN, -50));
		StartActivity activity = open();
		Device.locate(21.0285, 105.8542);
		Device.runFor(3000);
		return activity;
	}

	@Test
	public void nearbyHotspotsShowBelowTheNetworksAndAreCached() throws Exception {
		StartActivity activity = openNearTheSeed();

		List<String> rows = rows(activity);
		assertEquals("Alpha|Open", rows.get(0));
		assertTrue(rows.toString(), rows.size() > 1);
		// All three seed hotspots lie within 300 m, whatever order their squares arrive in.
		assertEquals(rows.toString(), 4, rows.size());
		for (String point : rows.subList(1, rows.size()))
			assertTrue(point, point.matches(".+\\|.+\\|\\d+ m"));
		ListView list = (ListView) activity.findViewById(R.id.list_networks);
		// The first hotspot row shows its arrow, and a non-identity image matrix means the arrow
		// was transformed rather than drawn as is.
		ImageView arrow = (ImageView) list.getChildAt(1).findViewById(R.id.im_arrow);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertFalse(arrow.getImageMatrix().isIdentity());
		// The squares fetched from the server were written to the geo cache.
		assertTrue(GeoCacheStore.getInstance(activity).count() > 0);

		// A compass that reports low accuracy brings the calibration hint at the next check.
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Every registered sensor listener hears the low-accuracy report; the poll then waits up
		// to eleven seconds for the hint toast.
		for (SensorEventListener listener : shadowOf(sensors).getListeners())
			listener.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		Device.runUntil(() -> ShadowToast.getLatestToast() != null, 11000);
		assertEquals(activity.getString(R.string.compass_accuracy_low), ShadowToast.getTextOfLatestToast());

		// Paused, the screen lets go of the compass; resumed, it listens again.
		screen.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		screen.resume();
		Device.runFor(300);
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void mapPointMenuOpensTheMap() throws Exception {
		StartActivity activity = openNearTheSeed();
		String name = rows(activity).get(1).split("\\|")[0];
		// Drains the activities started so far, so the next one read is the one the map action
		// starts.
		while (shadowOf(Device.context()).getNextStartedActivity() != null) {
		}

		AlertDialog menu = tapAndAct(activity, name);

		assertEquals("Show on map", menu.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		Intent map = shadowOf(Device.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// A geo URI near the fix's coordinates, labelled with the hotspot's name in parentheses.
		assertTrue(map.getDataString(), map.getDataString().matches("geo:21\\.0\\d*,105\\.85\\d*\\?q=.*\\(" + name + "\\)"));
	}

	@Test
	public void overflowMenuStoresTheExchangeConsent() throws Exception {
		StartActivity activity = open();

		// The overflow button opens a list dialog tagged dialog; its first item stores the consent
		// in CommonPrefs.
		activity.findViewById(R.id.iv_overflow).performClick();
		Device.runFor(100);
		ListView items = dialog(activity, "dialog").getListView();
		items.performItemClick(items.getChildAt(0), 0, 0);

		assertTrue(CommonPrefs.getInstance(activity).isDisclaimerAgreed());
	}

	@Test
	public void rotationKeepsRowsAndTheOpenMenu() throws Exception {
		Device.inRange(Device.network("Alpha", ALPHA, OPEN, -50), Device.network("Beta", BETA, OPEN, -60));
		StartActivity activity = open();
		Device.runFor(1100);
		row(activity, "Alpha").performClick();
		Device.runFor(100);

		// recreate() rebuilds the activity as a rotation would, and the fragment manager brings
		// the open menu back with it.
		screen.recreate();
		StartActivity rotated = screen.get();
		Device.runFor(100);

		assertEquals(Arrays.asList("Alpha|Open", "Beta|Open"), rows(rotated));
		// The restored menu still holds its network: its action on the new activity configures
		// Alpha.
		dialog(rotated, "menu_fragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.runFor(300);
		assertNotNull(configured("Alpha"));
	}

	@Test
	public void backShowsTheFinishAdWhenAllowedThenExits() throws Exception {
		// Allows the finish ad; AppTest resets this flag after each test.
		AdManager.onlineIntEnabledAtFinish = true;
		StartActivity activity = open();

		activity.onBackPressed();

		assertTrue(activity.isFinishing());
		// When the ad is allowed, CommonPrefs marks the exit as the activity finishes.
		assertTrue(CommonPrefs.getInstance(activity).isExit());
	}

	@Test
	public void backWithoutAFinishAdFinishesAtOnce() throws Exception {
		StartActivity activity = open();

		activity.onBackPressed();

		assertTrue(activity.isFinishing());
		assertFalse(CommonPrefs.getInstance(activity).isExit());
	}

	@Test
	public void notificationLinkOpensOnlyRealLinks() throws Exception {
		Intent link = new Intent(Device.context(), StartActivity.class)
				.putExtra("act_pend_id", "promo").putExtra("act_pend_link", "http://127.0.0.1/promo");
		open(link);
		Intent view = shadowOf(Device.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/promo", view.getDataString());

		// open() overwrites the fields and stopAll tears down only the last pair, so the first
		// screen and service are torn down here.
		screen.pause().stop().destroy();
		service.destroy();
		open(new Intent(link).putExtra("act_pend_link", "activity://settings"));
		// A link that is not a web address opens no activity.
		assertNull(shadowOf(Device.context()).getNextStartedActivity());
	}
}
