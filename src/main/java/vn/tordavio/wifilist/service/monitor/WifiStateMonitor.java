/*
 * Tracks the device's Wi-Fi state and current connection, and passes changes to weakly held
 * listeners. getInstance builds one monitor with the application context, and that monitor
 * registers a WifiEventReceiver whose broadcasts drive updateWifiState, updateRssi and
 * notifyScanResults. checkWifiState refreshes the ssid, bssid, rssi and networkState fields, while
 * scan delivery reads a fresh snapshot from buildSnapshot instead. The listener lists are static,
 * and each dispatch loop drops entries whose referent has been collected. release unregisters the
 * receiver and clears the singleton only when both lists are empty.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.NetworkStatus;
import vn.tordavio.wifilist.service.WifiState;

/**
 * Класс, отвечающий за отслеживание состояния системы Wi-Fi
 */
public class WifiStateMonitor
{
	/**
	 * Lists of WeakReference: a listener not strongly held elsewhere can be collected, and its
	 * entry is removed during the next dispatch.
	 */
	private static final ArrayList stateListeners = new ArrayList();
	private static final ArrayList scanListeners = new ArrayList();

	private String ssid;
	private String bssid;
	private WifiState wifiState;
	private volatile NetworkStatus networkState = NetworkStatus.NS_NOT_CONNECTED;
	/**
	 * -200 is the unknown signal value; updateRssi treats it as a reason for a full recheck.
	 */
	private int rssi = -200;

	private Context context;
    private WifiEventReceiver eventReceiver;

	//singleton pattern
    private static volatile WifiStateMonitor instance;
    /**
     * Double-checked locking on the volatile field. The first read skips the lock once set, and
     * the second read inside the lock stops two threads from each building a monitor. Passing the
     * application context keeps no activity referenced.
     */
    public static WifiStateMonitor getInstance(Context ctx) {
        WifiStateMonitor localInstance = instance;
        if (localInstance == null) {
            synchronized (WifiStateMonitor.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new WifiStateMonitor(ctx.getApplicationContext());
                }
            }
        }
        return localInstance;
    }

	public void addStateListener(WifiStateListener wifiStateListener)
	{
		stateListeners.add(new WeakReference<>(wifiStateListener));
		// wifiState is set only by updateWifiState, so a listener added before that gets no
		// immediate call.
		if (wifiState != null)
			wifiStateListener.onWifiStateChanged(wifiState);
	}

	public void addScanListener(ScanResultListener scanResultListener)
	{
		scanListeners.add(new WeakReference<>(scanResultListener));
		// Each new scan listener triggers a delivery of the current system scan results to every
		// scan listener, not only the new one.
		notifyScanResults();
	}

	public WifiStateMonitor(Context ctx)
	{
		context = ctx;
        // Registering here means broadcasts start flowing as soon as the monitor exists.
        register();
	}

	private void register()
	{
		// A second receiver is never registered while one is held; release clears the field.
		if (eventReceiver == null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

			eventReceiver = new WifiEventReceiver(this);
			context.registerReceiver(eventReceiver, filter);

			// Loads ssid, bssid, rssi and networkState from the system before any broadcast
			// arrives.
			checkWifiState(); //первое определение начального статуса

			//применение полученного статуса к слушателям
			for (int i = 0; i < stateListeners.size(); i++)
			{
				if (((WeakReference) stateListeners.get(i)).get() == null)
				{
					stateListeners.remove(i);
					// Removing index i shifts the next entry down to i, so stepping back makes the
					// loop visit it.
					i--;
				}
				else
					((WifiStateListener) ((WeakReference) stateListeners.get(i)).get()).onWifiStateChanged(wifiState);
			}
		}
	}

	public void release()
	{
		AppLog.debug("TRY DESTROY WifiStateUnit");

		// The sizes include references whose listeners were already collected, since entries are
		// removed only during dispatch.
		if (stateListeners.size() + scanListeners.size() == 0)
		{
			AppLog.debug("DESTROY WifiStateUnit");
			if (eventReceiver != null)
			{
				context.unregisterReceiver(eventReceiver);
				eventReceiver = null;
			}
			// With the singleton cleared, the next getInstance builds and registers a new monitor.
			instance = null;
		}
	}

	/**
	 * Обновляет глобальное значение статуса Wi-Fi
	 *
	 * @param forceNotify принудительно оповестить слушателей
	 */
	void updateWifiState(boolean forceNotify)
	{
        // Recomputed from system services on each call. Listeners are told only when it differs
        // from the stored value or forceNotify is set.
        WifiState newWifiState = getWifiState(context);

        // если статус изменился или был переданный принудительно
        if (wifiState != newWifiState || forceNotify)
        {
            // запоминаем статус
            wifiState = newWifiState;
			// инициируем передачу статуса слушателям
            for (int i = 0; i < stateListeners.size(); i++)
            {
                if (((WeakReference) stateListeners.get(i)).get() == null) {
                    stateListeners.remove(i);
                    i--;
                }
                else
                    ((WifiStateListener) ((WeakReference) stateListeners.get(i)).get()).onWifiStateChanged(newWifiState);
            }
        }
	}

	/**
	 * WS_CONNECTED needs Wi-Fi enabled, the Wi-Fi NetworkInfo connected and Wi-Fi as the active
	 * network. For example, Wi-Fi enabled while mobile data is active gives WS_SEARCH, and Wi-Fi
	 * disabled always gives WS_OFF.
	 */
	public static WifiState getWifiState(Context ctx)
	{
		WifiState newWifiState;

		WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

		if (manager.isWifiEnabled())
		{
			ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			if ((networkInfo != null && activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()))
				newWifiState = WifiState.WS_CONNECTED;
			else
				newWifiState = WifiState.WS_SEARCH;
		}
		else
		{
			newWifiState = WifiState.WS_OFF;
		}
		return newWifiState;
	}

	/**
	 * Обновляет состояние/качество(уровень) активного подключения
	 */
	void updateRssi(Integer rssi)
	{
		// A missing or unknown piece triggers a full re-read and notifies every listener with the
		// stored rssi, even if nothing changed. Otherwise listeners hear only of a new RSSI value.
		if (rssi == null || rssi == -200 || bssid == null || ssid == null || networkState == null)
		{
			//для подстраховки на случай каких-то пропущенных событий
			checkWifiState();
			// инициируем передачу информации о обновленном подключении
			for (int i = 0; i < stateListeners.size(); i++)
			{
				if (((WeakReference) stateListeners.get(i)).get() == null)
				{
					stateListeners.remove(i);
					i--;
				}
				else
					((WifiStateListener) ((WeakReference) stateListeners.get(i))
							.get()).onNetworkUpdate(ssid, bssid, networkState, this.rssi);
			}
		}
		else if (this.rssi != rssi)
		{
			// Stored before notifying, so a later equal value is ignored.
			this.rssi = rssi;
			// инициируем передачу информации о обновленном подключении
			for (int i = 0; i < stateListeners.size(); i++)
			{
				if (((WeakReference) stateListeners.get(i)).get() == null)
				{
					stateListeners.remove(i);
					i--;
				}
				else
					((WifiStateListener) ((WeakReference) stateListeners.get(i)).get()).onNetworkUpdate(ssid, bssid, networkState, rssi);
			}
		}
	}

	/**
	 * When Wi-Fi is disabled nothing is read, so the previous ssid, bssid, rssi and networkState
	 * stay as they were.
	 */
	private void checkWifiState()
	{
		AppLog.debug("WIFISTATECHECK method on");
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled())
		{
			WifiInfo wi = wifiManager.getConnectionInfo();
			SupplicantState state = wi.getSupplicantState();
			bssid = wi.getBSSID();
			ssid = WifiNetworkRecord.unquote(wi.getSSID());
			rssi = wi.getRssi();
			AppLog.debug("Current supplicantState " + state);

			// A null SSID means not connected, whatever the supplicant state.
			if (ssid == null)
				networkState = NetworkStatus.NS_NOT_CONNECTED;
			else
			{
				switch (state)
				{
				case COMPLETED:
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
					// COMPLETED counts as connected only when Wi-Fi is also the active network;
					// otherwise it stays NS_CONNECTING.
					if (activeNetwork == null || activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)
						networkState = NetworkStatus.NS_CONNECTING;
					else
						networkState = NetworkStatus.NS_CONNECTED;
					break;
				// AUTHENTICATING is not listed here, so it falls to default and counts as not
				// connected, unlike in buildSnapshot.
				case ASSOCIATING:
				case ASSOCIATED:
				case FOUR_WAY_HANDSHAKE:
				case GROUP_HANDSHAKE:
					networkState = NetworkStatus.NS_CONNECTING;
					break;
				default:
					networkState = NetworkStatus.NS_NOT_CONNECTED;
				}
			}

			AppLog.debug("Current state " + wifiState + " network state: " + networkState + " - " + ssid + " supplicant: " + state);
		}
	}

    public static boolean requestScan(Context ctx)
    {
        // Off the main thread, the scan is posted to the main looper and false is returned at
        // once. Only a call on the main thread returns startScan's own result.
        if (Looper.myLooper() != ctx.getMainLooper()) {
            Handler handler = new Handler(ctx.getMainLooper());
            handler.post(new StartScanTask(ctx));
        }
        else {
            WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (manager.isWifiEnabled()) {
                try {
                    return manager.startScan();
                } catch (Exception ex) {
                    // A thrown exception is logged and the method falls through to return false.
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

	final void notifyScanResults()
	{
		// With no scan listeners no system calls are made.
		if (scanListeners.size() == 0)
			return;
        HashSet scanResults = new HashSet();

        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager.isWifiEnabled()) {
                // Holds the configured entries that records are matched against below, by SSID or
                // by key.
                HashSet configuredSsids = WifiConfigs.listConfiguredNetworks(context);
                // список SSID из настроек
                WifiSnapshot snapshot = buildSnapshot();

                boolean statusApplied = false;
                for (ScanResult result : manager.getScanResults()) {
                    WifiNetworkRecord scanResultNetwork = new WifiNetworkRecord(result);
                    if (configuredSsids.contains(scanResultNetwork.getSsid())
                            || configuredSsids.contains(scanResultNetwork.getKey()))
                        scanResultNetwork.setConfigured(true);

                    // The one record matching the current connection gets its state only when the
                    // snapshot is connecting or connected; NS_NOT_CONNECTED leaves the record's
                    // own state alone.
                    if (scanResultNetwork.matches(snapshot.ssid, snapshot.bssid))
                    {
                        statusApplied = true;
                        if (snapshot.networkState != NetworkStatus.NS_NOT_CONNECTED) {
                            scanResultNetwork.setState(snapshot.networkState);
                            AppLog.debug("set status " + networkState + " to scan result network "
                                    + scanResultNetwork.toDebugString());
                        }
                    }
                    scanResults.add(scanResultNetwork);
                }
                // If the current connection was not among the scan results, a record built from
                // the snapshot is added with its signal level and state.
                if (!statusApplied && snapshot.ssid != null) {
                    // Текущее подключение не найдено в результатах сканирования - добавляем его отдельно
                    WifiNetworkRecord item = new WifiNetworkRecord(snapshot.ssid, snapshot.bssid);
                    item.setSysLevel(snapshot.rssi);
                    item.setState(snapshot.networkState);
                    scanResults.add(item);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // On any failure, listeners are still called, but with an empty set instead of a
            // partial one.
            scanResults.clear();
        }
        // Every live listener receives the same set instance.
        for (int i = 0; i < scanListeners.size(); i++) {
            if (((WeakReference) scanListeners.get(i)).get() == null) {
                scanListeners.remove(i);
                i--; // Уже удалился элемент, который ранее имел индекс i+1
                continue;
            }
            ((ScanResultListener) ((WeakReference) scanListeners.get(i)).get()).onScanResults(scanResults);
        }
    }

	/**
	 * Starts from WS_OFF and NS_NOT_CONNECTED and upgrades the values. Enabled Wi-Fi gives
	 * WS_SEARCH, COMPLETED gives connected with names and RSSI, and handshake-phase states give
	 * NS_CONNECTING with names. Any other supplicant state leaves ssid and bssid null, so no scan
	 * record matches.
	 */
	private WifiSnapshot buildSnapshot()
	{
		WifiSnapshot snapshot = new WifiSnapshot();
		snapshot.networkState = NetworkStatus.NS_NOT_CONNECTED;
		snapshot.wifiState = WifiState.WS_OFF;

		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null && manager.isWifiEnabled()) {
			snapshot.wifiState = WifiState.WS_SEARCH;
			WifiInfo currentConnection = manager.getConnectionInfo();

			if (currentConnection != null && currentConnection.getSupplicantState() != null) {
				SupplicantState supplState = currentConnection.getSupplicantState();
				switch (supplState) {
				case COMPLETED:
					// Here COMPLETED alone means connected, without the active-network check that
					// checkWifiState makes.
					snapshot.wifiState = WifiState.WS_CONNECTED;
					snapshot.networkState = NetworkStatus.NS_CONNECTED;
					snapshot.ssid = WifiNetworkRecord.unquote(currentConnection.getSSID());
					snapshot.bssid = currentConnection.getBSSID();
					snapshot.rssi = currentConnection.getRssi();
					break;
				case AUTHENTICATING:
				case ASSOCIATING:
				case ASSOCIATED:
				case FOUR_WAY_HANDSHAKE:
				case GROUP_HANDSHAKE:
					snapshot.networkState = NetworkStatus.NS_CONNECTING;
					snapshot.ssid = WifiNetworkRecord.unquote(currentConnection.getSSID());
					snapshot.bssid = currentConnection.getBSSID();
					snapshot.rssi = currentConnection.getRssi();
					break;
				}
			}
		}

		return snapshot;
	}
}
