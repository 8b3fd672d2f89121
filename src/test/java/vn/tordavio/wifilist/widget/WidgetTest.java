/*
 * Robolectric tests that place the wifi button widget through the shadow AppWidgetManager and
 * drive it by clicking its views, sending broadcasts to the provider and running the device clock.
 * Each test then checks the drawn icon, the wifi state, the provider's static switchBlocked flag
 * and the lines logged under "Analytics". The flags on WifiButtonProvider and AppConfig are static
 * and shared by all tests, so each test's changes are undone after it.
 */
package vn.tordavio.wifilist.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import vn.tordavio.wifilist.AppTest;
import vn.tordavio.wifilist.Device;
import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.ui.activities.StartActivity;

/**
 * The home-screen widget as Android drives it.
 */
public class WidgetTest extends AppTest {
	private final AppWidgetManager manager = AppWidgetManager.getInstance(Device.context());

	/**
	 * Static flags outlive the test instance, so a value left by one test would carry into the
	 * next.
	 */
	@After
	public void resetProvider() {
		WifiButtonProvider.switchBlocked = false;
		AppConfig.showAds = false;
	}

	private View place() {
		// Wifi is turned on before the widget is created, so the first draw shows widget_on.
		Device.wifi().setWifiEnabled(true);
		return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(WifiButtonProvider.class, R.layout.widget_wifibutton));
	}

	private static int icon(View widget) {
		// Reads the drawable's source resource id from its Robolectric shadow, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) widget.findViewById(R.id.imgWifi)).getDrawable()).getCreatedFromResId();
	}

	private static void tap(View widget, int button) {
		widget.findViewById(button).performClick();
		// Idling the main looper runs the work the click queued before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toProvider(String action) {
		// The explicit class means only WifiButtonProvider receives the intent.
		Device.context().sendBroadcast(new Intent(action).setClass(Device.context(), WifiButtonProvider.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchTogglesWifiAndRedraws() throws Exception {
		View widget = place();
		assertEquals(R.drawable.widget_on, icon(widget));

		tap(widget, R.id.btn_switch);
		Device.runFor(200);

		assertFalse(Device.wifi().isWifiEnabled());
		assertEquals(R.drawable.widget_off, icon(widget));
		assertFalse(WifiButtonProvider.switchBlocked);
	}

	@Test
	public void secondTapWhileTheRadioSwitchesIsIgnored() throws Exception {
		View widget = place();
		AppConfig.showAds = true;
		// With the radio unmodifiable, wifi stays on after the taps.
		shadowOf(Device.wifi()).setWifiModifiable(false);

		tap(widget, R.id.btn_switch);
		tap(widget, R.id.btn_switch);
		Device.runFor(200);
		// Exactly one event means only the first of the two taps was acted on.
		assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());

		// The radio goes off at last: the widget redraws and takes taps again.
		shadowOf(Device.wifi()).setWifiModifiable(true);
		Device.wifi().setWifiEnabled(false);
		Device.runFor(1200);
		assertEquals(R.drawable.widget_off, icon(widget));
		assertFalse(WifiButtonProvider.switchBlocked);
	}

	@Test
	public void goToAppOpensTheMainScreenAndUpdateBroadcastRedraws() {
		View widget = place();

		Device.wifi().setWifiEnabled(false);
		Device.broadcast(".intents.UPDATE_WIDGETS");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widget_off, icon(widget));

		tap(widget, R.id.btn_gotoapp);
		Intent opened = shadowOf(Device.context()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
		// Android needs NEW_TASK to start an activity from a context that is not an activity, such
		// as a widget.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void installIsReportedOnceAndOnlyWithAds() {
		toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(Device.context()).getBoolean(WifiButtonProvider.switcherEventKey, false));
		// Without ads the install is recorded in preferences but no event is sent.
		assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());

		Device.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClass(Device.context(), WifiButtonProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting a widget clears the flag, so the next enable counts again.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Device.context()).getBoolean(WifiButtonProvider.switcherEventKey, true));

		AppConfig.showAds = true;
		toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		// Two enables with ads still give one event, because the first sets the flag.
		assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("install"));
	}
}
