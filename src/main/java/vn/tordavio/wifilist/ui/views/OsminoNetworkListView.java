/*
 * ListView that shows Wi-Fi networks and nearby map points and drives the background work behind
 * them. The hosting activity calls onStartList, onResumeList, onPauseList and onStopList in that
 * order. Start builds a two-thread executor and a receiver; resume registers it, requests an
 * update and submits StartRefreshTask. Pause drops listeners, scanners and timers, and stop shuts
 * the executor down. Helper tasks share package-private fields such as resumed, clickLocked,
 * sensorAccuracy and adapter. A row tap opens a NetworkMenuDialog, and the chosen action returns
 * through handleMenuAction, which mostly sends connect_network local broadcasts.
 */
package vn.tordavio.wifilist.ui.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.BaseItem;
import vn.tordavio.wifilist.data.network.ItemFactory;
import vn.tordavio.wifilist.data.network.MapPoint;
import vn.tordavio.wifilist.data.network.NetworkIcons;
import vn.tordavio.wifilist.data.network.WifiNetwork;
import vn.tordavio.wifilist.service.NetworkStatus;
import vn.tordavio.wifilist.service.monitor.LocationCallback;
import vn.tordavio.wifilist.service.monitor.LocationState;
import vn.tordavio.wifilist.service.monitor.OrientationCallback;
import vn.tordavio.wifilist.service.monitor.OrientationState;
import vn.tordavio.wifilist.service.monitor.SquareListener;
import vn.tordavio.wifilist.service.monitor.SquareSearch;
import vn.tordavio.wifilist.service.monitor.WifiStateListener;
import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;
import vn.tordavio.wifilist.supers.BaseActivity;
import vn.tordavio.wifilist.ui.dialogs.NetworkMenuDialog;
import vn.tordavio.wifilist.ui.dialogs.PasswordDialog;

/**
 * List of known and nearby networks; tapping an item opens a menu for it.
 */
public class OsminoNetworkListView extends ListView {

    /**
     * Sorted sets whose comparators take this view; nearestPoints is emptied on pause, both in
     * clearNetworks and in stopTimers.
     */
    final TreeSet visibleNetworks = new TreeSet<>(new VisibleComparator(this));
    final TreeSet nearestPoints = new TreeSet<>(new NearbyComparator(this));
    /**
     * Created in onStartList and shut down in onStopList; onResumeList and startLocationTimers
     * submit work to it, so onStartList must come first.
     */
    ScheduledExecutorService executor;
    int emptyListStringRes;
    /**
     * Null means no scanner is set up, and startNetworkUpdates creates one only in that case;
     * volatile makes writes from one thread visible to the others.
     */
    volatile SquareSearch networkScanner;
    /**
     * True between onResumeList and onPauseList; the periodic check tasks read it and skip their
     * work once it is false.
     */
    boolean resumed = false;
    Location lastLocation;
    ScheduledFuture uiPushFuture;
    /**
     * Set for one second by NetworkItemClickListener after an accepted tap, and cleared by
     * ClickUnlockTask.
     */
    boolean clickLocked;
    TextView emptyView;
    private boolean listEnabled = true;
    private WifiStateMonitor wifiStateProvider;
    OrientationState orientationState;

    private SquareListener scanListener;
    private WifiStateListener networkListener;
    private BroadcastReceiver visibleNetworksReceiver;
    private ScheduledFuture locationCheckFuture;
    private ScheduledFuture sensorCheckFuture;


    /**
     * Change markers for the two sets; clearNetworks raises nearestChanged after emptying
     * nearestPoints.
     */
    AtomicBoolean visiblesChanged = new AtomicBoolean(false);
    AtomicBoolean nearestChanged = new AtomicBoolean(false);
    /*package-private*/ LocationCallback locationListener;
    NetworkListAdapter adapter;
    OrientationCallback sensorListener;
    /**
     * Stays -1 until an accuracy is reported; SensorAccuracyCheckTask treats -1 as unknown and
     * shows no toast for it.
     */
    float sensorAccuracy = -1;

    /**
     * Item whose menu was opened last; it is saved and restored with the state, and
     * handleMenuAction clears it after every call.
     */
    private BaseItem selectedItem = null;

    Runnable notifyRunnable = new NotifyAdapterRunnable(this);

    View.OnClickListener itemClickListener = new NetworkItemClickListener(this);

    boolean attached = false;
    Context context;

    /**
     * Each constructor keeps the context, which is later used for local broadcasts and the
     * location state, and then runs initialize.
     */
    public OsminoNetworkListView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }


    public OsminoNetworkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public OsminoNetworkListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Called by all three constructors. Colors are loaded before the adapter is built, the adapter
     * is installed, and a Wi-Fi scan is requested with the application context.
     */
    private void initialize() {
        NetworkIcons.initColors(this.getResources());
        adapter = new NetworkListAdapter(this);
        setAdapter(this.adapter);
        WifiStateMonitor.requestScan(this.getContext().getApplicationContext());
    }

    /**
     * Keeps a TextView so later string changes can reach it, and applies any string id that was
     * set earlier; an empty view of another type is only handed to ListView.
     */
    @Override
    public void setEmptyView(View emptyInner) {
        if (emptyInner instanceof TextView) {
            this.emptyView = (TextView) emptyInner;
            if (this.emptyListStringRes != 0)
                this.emptyView.setText(this.emptyListStringRes);
        }

        super.setEmptyView(emptyInner);
    }

    /**
     * Stores the id and, when an empty view exists, posts a StatusTextUpdater to that view's
     * queue; without a view, the id waits until setEmptyView applies it.
     */
    final void setEmptyListStringRes(int stringId) {
        this.emptyListStringRes = stringId;
        if (this.emptyView != null) {
            this.emptyView.post(new StatusTextUpdater(this));
        }
    }

    /**
     * Writes the location only when it is known, then the adapter bundle, the scroll position and
     * the open menu item. The scroll is the first visible position plus the top pixel offset of
     * the first child: row 5 with top -30 comes back as row 5 shifted 30 px up. An empty list
     * saves offset 0.
     */
    public void saveState(Bundle outState) {
        if (lastLocation != null) {
            outState.putDouble("na_geo_loc_lat", this.lastLocation.getLatitude());
            outState.putDouble("na_geo_loc_lon", this.lastLocation.getLongitude());
        }

        //save networks
        outState.putBundle("na_adapter", adapter.saveState());

        //save the view
        outState.putInt("na_list_position", getFirstVisiblePosition());
        View topChild = getChildAt(0);
        int topOfFirst = 0;
        if (topChild != null) {
            topOfFirst = topChild.getTop();
        }
        outState.putInt("na_list_top", topOfFirst);
        if (this.selectedItem != null)
            outState.putBundle("na_menu_for_item", selectedItem.toBundle());
    }

    /**
     * Reads back what saveState wrote, checking each key separately, so a partial bundle restores
     * only the parts that are present.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("na_geo_loc_lat")) {
            // If rebuilding the location fails, it is left null rather than half set.
            try {
                this.lastLocation = new Location("");
                this.lastLocation.setLatitude(savedInstanceState.getDouble("na_geo_loc_lat"));
                this.lastLocation.setLongitude(savedInstanceState.getDouble("na_geo_loc_lon"));
            } catch (Exception e) {
                this.lastLocation = null;
            }
        }

        if (savedInstanceState.containsKey("na_adapter")) {
            // A fresh adapter replaces the current one and is filled from the saved bundle; the
            // scroll is restored after setAdapter, and a data change is posted so the rows redraw.
            this.adapter = new NetworkListAdapter(this);
            this.adapter.restoreState(savedInstanceState.getBundle("na_adapter"));
            this.setAdapter(this.adapter);

            this.setSelectionFromTop(savedInstanceState.getInt("na_list_position"), savedInstanceState.getInt("na_list_top"));

            post(notifyRunnable);
        }
        if (savedInstanceState.containsKey("na_menu_for_item"))
            selectedItem = ItemFactory.create(savedInstanceState.getBundle("na_menu_for_item"));
    }

    public void onStartList() {
        AppLog.info("starting listview");
        // A shut-down executor cannot take new work, so a new two-thread pool is made after each
        // stop.
        if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated())
            this.executor = Executors.newScheduledThreadPool(2);
        // A new receiver is created on each start; onResumeList registers it and stopWifiListening
        // unregisters it.
        visibleNetworksReceiver = new NetworkBroadcastReceiver(this);
    }

    public void onResumeList() {
        resumed = true;
        AppLog.info("resuming listview");

        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(visibleNetworksReceiver, new IntentFilter("visible_networks"));
        // Registration comes before the needed_update_network request, so a visible_networks
        // broadcast sent in reply is received.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("needed_update_network"));

        // Further startup runs on the executor through StartRefreshTask instead of on the UI
        // thread.
        executor.submit(new StartRefreshTask(this));
    }

    /**
     * Tear-down order: mark the list paused first so running checks stop working, drop Wi-Fi
     * listening and the scanner, cancel the UI push without interrupting it, then stop the timers
     * and sensors.
     */
    public void onPauseList() {
        resumed = false;
        AppLog.info("pausing listview");

        stopWifiListening();
        clearNetworks();

        if (uiPushFuture != null)
            uiPushFuture.cancel(false);

        stopTimers();
    }

    public void onStopList() {
        // Tasks already submitted may finish, but no new ones are accepted; onStartList builds a
        // new pool next time.
        executor.shutdown();
        AppLog.info("stopping listview");
    }

    /**
     * Gets the monitor once and adds a new listener on every call; stopWifiListening releases the
     * monitor.
     */
    final void startWifiListening() {
        if (wifiStateProvider == null)
            wifiStateProvider = WifiStateMonitor.getInstance(getContext());
        networkListener = new WifiStateListenerImpl(this);
        wifiStateProvider.addStateListener(networkListener);
    }


    /**
     * Drops the listener, releases the monitor if one was obtained, and unregisters the receiver
     * that onResumeList registered.
     */
    private void stopWifiListening() {
        this.networkListener = null;
        if (this.wifiStateProvider != null) this.wifiStateProvider.release();

        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(visibleNetworksReceiver);
    }

    /**
     * Nulling the scanner lets the next startNetworkUpdates build a fresh one.
     */
    private void clearNetworks() {
        this.nearestPoints.clear();
        this.nearestChanged.set(true);

        scanListener = null;
        networkScanner = null;
    }

    /**
     * Does nothing while listEnabled is false or a scanner already exists. Otherwise it creates a
     * SquareSearch with the argument 20 and attaches a NearestListenerImpl as its callback.
     */
    final void startNetworkUpdates() {
        if (listEnabled) {
            if (this.networkScanner == null) {
                //create square scanner
                networkScanner = SquareSearch.create(getContext().getApplicationContext(), 20);
                //give it a listener
                scanListener = new NearestListenerImpl(this);
                networkScanner.setCallback(scanListener);
            }
        }
    }

    /**
     * Gets the orientation source once, makes new sensor and location callbacks, and schedules two
     * checks on the executor. Location runs at 3 s, then every 20 s (3, 23, 43 s). Sensor accuracy
     * runs at 6 s, then every 10 s (6, 16, 26 s). The futures are kept so stopTimers can cancel
     * them.
     */
    final void startLocationTimers() {
        if (this.orientationState == null) {
            this.orientationState = OrientationState.getInstance(this.getContext().getApplicationContext());
        }
        sensorListener = new SensorListenerImpl(this);
        locationListener = new LocationListenerImpl(this);

        locationCheckFuture = this.executor.scheduleAtFixedRate(new LocationCheckTask(this), 3, 20, TimeUnit.SECONDS);
        sensorCheckFuture = this.executor.scheduleAtFixedRate(new SensorAccuracyCheckTask(this), 6, 10, TimeUnit.SECONDS);
    }

    /**
     * cancel(false) lets a check that is already running finish. The listeners are removed before
     * their fields are nulled, because the remove calls need those same instances.
     */
    private void stopTimers() {
        if (locationCheckFuture != null)
            locationCheckFuture.cancel(false);
        if (sensorCheckFuture != null)
            sensorCheckFuture.cancel(false);
        LocationState.getInstance(context).removeForcedListener(locationListener);
        this.locationListener = null;
        if (this.orientationState != null) this.orientationState.removeListener(sensorListener);
        this.sensorListener = null;
        if (this.orientationState != null) this.orientationState.release();
        this.orientationState = null;
        this.nearestPoints.clear();
        System.gc();
    }

    /**
     * Only when both a location and an orientation source exist does it pass the location and the
     * current azimuth to the adapter; otherwise nothing changes.
     */
    final void updateDistances() {
        final float azimuth;
        if (lastLocation != null && this.orientationState != null) {
            azimuth = this.orientationState.getAzimuth();
            adapter.updateDistances(lastLocation, azimuth);
        }
    }

    /**
     * Records the item for handleMenuAction, then picks one action. Type 200 is treated as a
     * WifiNetwork and gets forget when connected, else connect. Type 202 is treated as a MapPoint
     * and gets go to map. Any other type gets 0 and no dialog.
     */
    protected void showItemMenu(BaseItem item) {

        this.selectedItem = item;

        //pick the menu action for the item
        int menuResourceId = 0;
        if (item.getType() == 200) {
            WifiNetwork net = (WifiNetwork) item;
            if (net.isOpen()) {
                menuResourceId = NetworkStatus.NS_CONNECTED == net.getStatus() ? R.string.networks_menu_forget : R.string.networks_menu_connect;
            } else {
                menuResourceId = NetworkStatus.NS_CONNECTED == net.getStatus() ? R.string.networks_menu_forget : R.string.networks_menu_connect;
            }
        } else if (item.getType() == 202) {
            menuResourceId = R.string.networks_menu_goto_map;
        }

        // A password is asked for only for a WifiNetwork that is secured and has no stored
        // password.
        boolean askPass = (item instanceof WifiNetwork && !((WifiNetwork) item).isOpen() && !((WifiNetwork) item).hasPassword());

        if (item.getType() == 200) {

            WifiNetwork net = (WifiNetwork) item;

            DialogFragment menuDialog;
            if (((BaseActivity) getContext()).getSupportFragmentManager().findFragmentByTag(
                    "menu_fragment") != null) {
                DialogFragment existingDialog = (DialogFragment) ((BaseActivity) getContext()).getSupportFragmentManager().findFragmentByTag(
                        "menu_fragment");
            }

            // Both dialogs use the tag menu_fragment; the Wi-Fi dialog passes 0 in the slot where
            // map points pass their circle icon.
            menuDialog = NetworkMenuDialog.newInstance(
                    NetworkIcons.getWifiIcon(net),
                    0, net.name,
                    NetworkIcons.getStatusText(net),
                    menuResourceId, askPass);
            menuDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "menu_fragment");
        } else if (item.getType() == 202) {
            MapPoint pt = (MapPoint) item;
            int resId = NetworkIcons.getNotificationIcon(pt);
            int cResId = NetworkIcons.getCircleIcon(pt);
            int tResId = NetworkIcons.getNotifyTextId(pt);
            DialogFragment menuDialog = NetworkMenuDialog.newInstance(resId, cResId, pt.getDisplayName(), tResId, menuResourceId, askPass);
            menuDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "menu_fragment");
        }
    }

    /**
     * Sends the connect request as a connect_network local broadcast carrying the key, password
     * and privateness flag, through the application context.
     */
    public void connectTo(String netKey, String password, boolean isPersonal) {
        Intent intent = new Intent("connect_network");
        intent.putExtra("type", "connect");
        intent.putExtra("ssid", netKey);
        intent.putExtra("password", password);
        intent.putExtra("privateness", isPersonal);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Acts only for a non-zero action with a context and a selected item. Forget and connect send
     * connect_network broadcasts with the item key. Go to map opens a map app, and share opens a
     * PasswordDialog. selectedItem is cleared afterwards in every case.
     */
    public void handleMenuAction(int menuAction) {
        if (menuAction != 0 && getContext() != null && selectedItem != null) {
            if (menuAction == R.string.networks_menu_forget) {
                Intent intent = new Intent("connect_network");
                intent.putExtra("ssid", selectedItem.getKey());
                intent.putExtra("type", "forget");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            } else if (menuAction == R.string.networks_menu_connect) {
                if (selectedItem == null)
                    return;
                if (((WifiNetwork) selectedItem).isOpen()) {
                    Intent intent = new Intent("connect_network");
                    intent.putExtra("ssid", selectedItem.getKey());
                    intent.putExtra("type", "connect");
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("connect_network");
                    intent.putExtra("ssid", selectedItem.getKey());
                    intent.putExtra("type", "connect");
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                }
            } else if (menuAction == R.string.networks_menu_goto_map) {
                final MapPoint pt = (MapPoint) selectedItem;
                final Location loc = pt.toLocation();
                try {
                    // Builds a geo URI that centers on the point and labels it; for example,
                    // latitude 10.5, longitude 106.7 and name Cafe give
                    // geo:10.5,106.7?q=10.5,106.7(Cafe).
                    String geoUri = "geo:" + loc.getLatitude() + "," + loc.getLongitude()
                            + "?q=" + loc.getLatitude() + "," + loc.getLongitude() + "("
                            + ((MapPoint) selectedItem).getDisplayName() + ")";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                    ((Activity) getContext()).startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // When no app handles geo URIs, it falls back to a web maps directions address
                    // built from the same coordinates.
                    String url = "http://maps.google.com/maps?daddr=" + loc.getLatitude()
                            + "," + loc.getLongitude() + "&ll=";
                    ((Activity) getContext()).startActivity(
                            new Intent(android.content.Intent.ACTION_VIEW)
                                    .setData(Uri.parse(url)));
                }
            } else if (menuAction != R.string.networks_menu_review && menuAction == R.string.networks_menu_share) {
                // Share opens a PasswordDialog for the item's key with the argument 1, tagged
                // pass_fragment.
                DialogFragment passwordDialog = PasswordDialog.newInstance(this.selectedItem.getKey(), 1);
                passwordDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "pass_fragment");
            }
        }
        this.selectedItem = null;
    }
}
