/*
 * Main screen: it hosts the network list view, a Wi-Fi on/off button and an overflow menu, and
 * forwards each lifecycle step to the list view so that its scans, listeners and timers start and
 * stop with the activity. A tap on the Wi-Fi button flips the radio and starts a
 * WifiStateCheckTask. That task polls once a second until the live state differs from the cached
 * one, then redraws the button on the UI thread. Notification extras are read in onCreate before
 * ads are set up, because they set fromNotification. performMenuAction and connectNetwork let
 * outside callers reach the list.
 */
package vn.tordavio.wifilist.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.osmino.lib.adv.AdvManager;
import com.osmino.lib.core.app.AppSetup;
import com.osmino.lib.core.defs.types.ActivityType;
import com.osmino.lib.core.stats.EventTracker;
import com.osmino.lib.core.utils.Clock;

import java.util.Timer;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.ads.AdController;
import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.supers.BaseActivity;
import vn.tordavio.wifilist.ui.dialogs.MainMenuDialog;
import vn.tordavio.wifilist.ui.views.OsminoNetworkListView;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True from a Wi-Fi button tap until WifiStateCheckTask sees the radio state change; while it
     * is set, further taps are ignored, so only one polling timer runs at a time.
     */
    boolean switching;
    /**
     * Radio state as last drawn by updateWifiButton; WifiStateCheckTask compares the live state
     * against this cached value to detect that a switch has finished.
     */
    boolean wifiEnabled;
    WifiManager wifiManager;
    private OsminoNetworkListView networkListView;
    private ImageView wifiButton;
    private ImageView overflowButton;
    private Toolbar toolbar;
    private AdController adController;
    private boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        EventTracker.setActivityType(ActivityType.ACT_PORTAL);
        AppSetup.init(this);
        AdvManager.init(this);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiButton = (ImageView) findViewById(R.id.iv_buttonwifi);
        wifiButton.setOnClickListener(this);
        overflowButton = (ImageView) findViewById(R.id.iv_overflow);
        overflowButton.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adController = new AdController(this);
        // Must run before initAds, because it sets fromNotification, which initAds receives.
        handleNotificationExtras();
        adController.initAds(fromNotification, getIntent().getExtras());
        // The list view is bound here so it exists before onStart and onResume call into it.
        bindListView();
    }

    /**
     * Picks the enabled or disabled icon from the live radio state and records that state in
     * wifiEnabled. It runs on each resume and, after a switch, on the UI thread through
     * WifiButtonRefreshTask.
     */
    final void updateWifiButton() {
        if (wifiManager.isWifiEnabled()) {
            wifiButton.setImageResource(R.drawable.btn_wifi_enabled);
            wifiEnabled = true;
        } else {
            wifiButton.setImageResource(R.drawable.btn_wifi_disabled);
            wifiEnabled = false;
        }
    }

    @Override
    protected void onStart() {
        AppLog.info("starting activity");
        super.onStart();
        EventTracker.activityStart(this);
        // Each lifecycle step is mirrored on the list view (start, resume, pause, stop), and the
        // list depends on receiving them in that order.
        networkListView.onStartList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkListView.onResumeList();
        updateWifiButton();
    }

    @Override
    protected void onPause() {
        networkListView.onPauseList();
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLog.info("starting activity");
        EventTracker.activityStop(this);
        networkListView.onStopList();
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Starts the configured service on every resume; for a service that is already running,
        // startService only delivers the new intent.
        Intent serviceIntent = new Intent(this.getApplicationContext(), AppConfig.serviceClass);
        startService(serviceIntent);
    }

    private void bindListView() {
        networkListView = (OsminoNetworkListView) findViewById(R.id.list_networks);
        networkListView.setEmptyView((TextView) findViewById(R.id.tv_no_data));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.info("save instance state");
        // The list view writes its location, networks, scroll position and open menu item into
        // this same bundle, and restoreState reads them back.
        networkListView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        AppLog.info("restore instance state");
        networkListView.restoreState(savedState);
    }

    /**
     * Passes a menu resource id to the list view, which applies it to the item whose menu was
     * opened last.
     */
    public void performMenuAction(Integer res) {
        networkListView.handleMenuAction(res);
    }

    public void connectNetwork(String ssid, String password, boolean personal) {
        networkListView.connectTo(ssid, password, personal);
    }

    @Override
    public void onClick(View v) {
        // Toggle: set switching first, turn the radio opposite to the cached wifiEnabled, log the
        // event, then poll every 1000 ms starting at once. Example: with Wi-Fi on, a tap calls
        // setWifiEnabled(false), and the task fires each second until isWifiEnabled() returns
        // false.
        if (v.getId() == R.id.iv_buttonwifi) {
            if (!switching) {
                Timer timer = new Timer();
                switching = true;
                if (wifiEnabled) {
                    wifiManager.setWifiEnabled(false);
                    EventTracker.sendEvent("portal", "button_switch", "switch off", (long) 1);
                } else {
                    wifiManager.setWifiEnabled(true);
                    EventTracker.sendEvent("portal", "button_switch", "switch on", (long) 1);
                }
                timer.scheduleAtFixedRate(new WifiStateCheckTask(this), 0, 1000);
            }
        } else if (v.getId() == R.id.iv_overflow) {
            // The overflow button opens the main menu as a dialog fragment tagged dialog.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DialogFragment dialogFragment = MainMenuDialog.newInstance();
            dialogFragment.show(ft, "dialog");
        }
    }

    @Override
    public void onBackPressed() {
        // If the ad controller shows a finish ad, the back press is consumed; otherwise the
        // activity closes as usual.
        if (!adController.tryShowFinishAd())
            super.onBackPressed();
    }

    /**
     * Handles the extras of an activity started from a notification click.
     */
    private void handleNotificationExtras() {
        Bundle extras = getIntent().getExtras();
        // Extras without an act_pend_id are ignored; nothing is logged and fromNotification stays
        // false.
        if (extras != null) {
            boolean showAdOnLoad = extras.getBoolean("act_pend_ad1");
            String pendingName = extras.getString("act_pend_id");
            if (pendingName == null || pendingName.isEmpty())
                return;
            String pendingLink = extras.getString("act_pend_link");
            if (AppConfig.debugMode) {
                Toast.makeText(this, "DEBUG: handle notification click:\n" +
                        "name = " + pendingName + " link = " + pendingLink, Toast.LENGTH_SHORT).show();
            }
            fromNotification = true;
            // Logs a timed event under urg.<name> with open_<link> as the action, even when the
            // link is null or empty.
            EventTracker.sendTimedEvent("urg." + pendingName, "open_" + pendingLink, Clock.now());
            if (pendingLink != null && !pendingLink.isEmpty()) {
                if (pendingLink.contains("activity://")) {
                    String action = pendingLink.replace("activity://", "");
                    showNoActivityMessage(action, showAdOnLoad);
                } else {
                    Uri pendingUri = Uri.parse(pendingLink);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                pendingUri));
                    } catch (ActivityNotFoundException e) {
                        if (AppConfig.debugMode)
                            Toast.makeText(this, "DEBUG: Activity not found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void showNoActivityMessage(String key, boolean showAdOnLoad) {
        if (AppConfig.debugMode)
            Toast.makeText(this, "No activity for this action", Toast.LENGTH_SHORT).show();
    }
}
