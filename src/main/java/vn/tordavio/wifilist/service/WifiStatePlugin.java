/*
 * Connects Wi-Fi, battery and location listeners to a shared NetworkManager and broadcasts the
 * visible networks to the UI through LocalBroadcastManager. onPluginCreate registers the command
 * receiver and hands InitTask to the executor, which fills networks, wifiStateMonitor and
 * batteryState off the main thread. It then sets up the maintenance scheduler and schedules one
 * ConnectionWatchdog run after thirty seconds. The listener and task objects are built at field
 * initialization, and each holds this plugin and reads its package-private fields. onPluginDestroy
 * undoes the registrations and clears context and networks, so no task may use them afterwards.
 */
package vn.tordavio.wifilist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.monitor.BatteryLevelListener;
import vn.tordavio.wifilist.service.monitor.BatteryState;
import vn.tordavio.wifilist.service.monitor.LocationCallback;
import vn.tordavio.wifilist.service.monitor.LocationState;
import vn.tordavio.wifilist.service.monitor.ScanResultListener;
import vn.tordavio.wifilist.service.monitor.WifiStateListener;
import vn.tordavio.wifilist.service.monitor.WifiStateMonitor;

/**
 * Monitors the Wi-Fi state, handles scheduled maintenance and server exchange
 * events and sends the visible networks to the UI.
 */
public class WifiStatePlugin implements NetworkPlugin
{
	/**
	 * Set in onPluginCreate and cleared in onPluginDestroy; listeners and tasks read the context
	 * through this field.
	 */
	Context context;
	/** Main thread handler*/
	Handler handler;

	private TaskExecutor executor;

	NetworkManager networks;

	WifiStateMonitor wifiStateMonitor;
	BatteryState batteryState;

	boolean allowExchange;
	/**
	 * Volatile, so a value written on one thread is seen by reads on another.
	 */
	volatile WifiState connectionState;
	boolean onBattery = false;

	String lastNetwork = null;
	AtomicBoolean updating = new AtomicBoolean(false);

	private WifiScheduler wifiScheduler;
	/**
	 * Milliseconds from AppTime.now(); ConnectionWatchdog compares it with now minus 60 or 180
	 * seconds, and the initial 0 counts as stale.
	 */
	volatile long lastActivity = 0;

	public void postTask(Runnable task)
	{
		// Without an executor, the task gets its own new thread, so it still runs.
		if (executor != null)
		{
			executor.submit(task);
		}
		else
		{
			new Thread(task).start();
		}
	}

	@Override
	public void onPluginCreate(TaskExecutor t, Context ctx)
	{
		AppLog.debug("plugin wifiStatePlugin created");
		this.context = ctx;
		executor = t;
		// Handler on the main looper; InitTask posts the location registration through it.
		handler = new Handler(context.getMainLooper());
		IntentFilter filter = new IntentFilter();
		filter.addAction("connect_network");
		filter.addAction("update_network");
		filter.addAction("needed_update_network");
		LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(messageReceiver, filter);
		AppLog.debug("GOT LOCAL MESSAGE register receiver");
		postTask(new InitTask(this));
		this.scheduler = new ScheduledEventHandler(this);
		this.wifiScheduler = new WifiScheduler(ctx);
		this.wifiScheduler.setListener(this.scheduler);
		// Unlike postTask, this call has no fallback for a missing executor, so t must not be
		// null.
		executor.schedule(new ConnectionWatchdog(this), 30L, TimeUnit.SECONDS);
	}

	@Override
	public void onPluginDestroy(TaskExecutor t)
	{
		// unregister from location updates
		LocationState.getInstance(context).removeListener(locationListener);
		LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(messageReceiver);

		context = null;
		scanListener = null;
		wifiListener = null;

		// wifiStateMonitor, batteryState and networks are dereferenced here, so destroy assumes
		// InitTask has already finished.
		wifiStateMonitor.release();
		batteryListener = null;
		batteryState.release();
		networks.releaseCache();
		networks = null;
		wifiScheduler.stop();
	}

	@Override
	public void onPluginLowMemory(TaskExecutor t)
	{
		postTask(new DumpNetworksTask(this));
	}

	// hang on intent messages from UI
	private BroadcastReceiver messageReceiver = new NetworkCommandReceiver(this);

	// location listener
	LocationCallback locationListener = new LocationListenerAdapter(this);

	// state of wifi radio
	WifiStateListener wifiListener = new NetworkStateListener(this);

	// scan results
	ScanResultListener scanListener = new NetworkSetListener(this);

	// hang on battery state change events
	BatteryLevelListener batteryListener = new ChargingListener(this);

	// show visible networks in ui
	Runnable updateTask = new NetworkSendTask(this);

	// handles scheduled maintenance and server exchange events
	private SchedulerListener scheduler;

	/**
	 * Must run after InitTask has set networks and before onPluginDestroy clears networks and
	 * context. An empty list is still broadcast.
	 */
	final void sendNetworksToUi()
	{
		ArrayList<Bundle> networksBundle = new ArrayList<Bundle>();
		// Each visible record becomes a Bundle, so the list can travel as a parcelable extra under
		// "networks".
		for (WifiNetworkRecord network: networks.getVisibleNetworks())
		{
			networksBundle.add(network.toBundle());
		}
		Intent i = new Intent("visible_networks");
		i.putParcelableArrayListExtra("networks", networksBundle);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		AppLog.debug("=== SENT networks to UI ===");
	}

}
