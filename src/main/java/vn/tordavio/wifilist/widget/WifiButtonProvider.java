/*
 * Draws a home-screen widget with a Wi-Fi toggle button and a button that opens the app. Each
 * button click is sent as a broadcast back to this provider. On a toggle, onReceive flips the
 * Wi-Fi state, blocks further toggles with the static switchBlocked flag, and starts a
 * WifiStateCheckTask. That task redraws the icon and clears the flag once the state has changed.
 * System callbacks and update broadcasts redraw every instance through refreshWidgets and
 * updateWidgetViews.
 */
package vn.tordavio.wifilist.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;

import com.osmino.lib.common.analytics.Analytics;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.IntentActions;
import vn.tordavio.wifilist.ui.activities.StartActivity;

public class WifiButtonProvider extends AppWidgetProvider 
{
	private static int nCountTick = 0;
	
	public static String actionSwitch = "ActionWifiReceiver_Switch1";
	public static String actionGoApp = "ActionWifiReceiver_Go1";
	/**
	 * Preference key recording whether the install event was sent; onEnabled sets it to true and
	 * onDeleted resets it to false.
	 */
	public static String switcherEventKey = "WidgetSwitcher_event";
	
	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
		refreshWidgets(context, true);
		// The stored flag makes the install event fire once until onDeleted clears it.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(switcherEventKey, false))
		{
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(switcherEventKey, true).commit();
			if (AppConfig.showAds)
			{
				Analytics.sendEvent("widgets", "install", "switcher_old_install", 1L);
			}
		}
    }
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		updateWidgetViews(context, appWidgetManager, appWidgetIds, false);
	}
	
	/**
	 * Looks up the ids of every instance of this provider, so onEnabled, update broadcasts and the
	 * state-check task can redraw without holding ids.
	 */
	final void refreshWidgets(Context context, boolean loading)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName provider = new ComponentName(context, WifiButtonProvider.class);
		int[] appIds = manager.getAppWidgetIds(provider);
		updateWidgetViews(context, manager, appIds, loading);
	}

	public void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean loading) 
	{
    	// One RemoteViews is applied to all the given ids, so every instance shows the same
    	// buttons and icon.
    	final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_wifibutton);
    	
    	Intent it_switch = new Intent(context, WifiButtonProvider.class);
    	it_switch.setAction(actionSwitch);
    	
    	// Both pending intents use request code 0, but they stay distinct because Intent matching
    	// includes the action, and the two actions differ.
    	views.setOnClickPendingIntent(R.id.btn_switch, PendingIntent.getBroadcast(context, 0, it_switch, 0));

    	Intent it_goapp = new Intent(context, WifiButtonProvider.class);
    	it_goapp.setAction(actionGoApp);
    	it_goapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	views.setOnClickPendingIntent(R.id.btn_gotoapp, PendingIntent.getBroadcast(context.getApplicationContext(), 0, it_goapp, 0));

      	//changing icons
		views.setImageViewResource(R.id.imgWifi, getWifiIconRes(context));

    	appWidgetManager.updateAppWidget(appWidgetIds, views);
        
	}

	private int getWifiIconRes(Context context) 
	{
		// isWifiEnabled is true only in the fully enabled state, so while Wi-Fi is still turning
		// on the icon stays off.
		return ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled() ? 
				R.drawable.widget_on : R.drawable.widget_off;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);
        final String action = intent.getAction();
        AppLog.debug("WDG Receive action: " + action + " blocked = " + switchBlocked);
        
        // While switchBlocked is set, a switch tap matches none of these branches and is ignored.
        if (actionSwitch.equals(action) && !switchBlocked)
        {
			final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			AppLog.debug("WDG wifi state: " + wifi.isWifiEnabled());
			// The state is captured before toggling so the task can detect the change: if this is
			// true, the task waits until isWifiEnabled reads false.
			Boolean wifiEnabled = wifi.isWifiEnabled();
			
			if (wifiEnabled)
			{
				wifi.setWifiEnabled(false);
				if (AppConfig.showAds)
				{
					Analytics.sendEvent("widgets", "button_switch", "switch off", 1L);
				}
			}
			else
			{
				wifi.setWifiEnabled(true);
				if (AppConfig.showAds)
				{
					Analytics.sendEvent("widgets", "button_switch", "switch on", 1L);
				}
			}

			// poll every second until the wifi state differs from the one before the switch
			Timer wifiCheckTimer = new Timer();
			// The flag is set before scheduling, so a tap that arrives before the first check is
			// already blocked.
			switchBlocked = true;
			TimerTask wifiCheckTask = new WifiStateCheckTask(this, wifiEnabled, wifi, context);
			// A delay of 0 runs the first check at once, then every 1000 ms on the Timer's own
			// thread.
			wifiCheckTimer.scheduleAtFixedRate(wifiCheckTask, 0, 1000);
        }
        else if (actionGoApp.equals(action))
        {
			if (AppConfig.showAds)
			{
				Analytics.sendEvent("widgets", "switcher_go", "switcher: open portal", 1L);
			}
			Intent it = new Intent(context, StartActivity.class);
        	it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(it);
        }
        else if (IntentActions.updateWidgetsAction.equals(action))
        {
        	// "force" defaults to false when the extra is absent.
        	boolean force = intent.getBooleanExtra("force", false);
        	refreshWidgets(context, force);
        }
	}

	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		super.onDeleted(context, appWidgetIds);
		// Clearing the flag lets the next onEnabled send the install event again.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(switcherEventKey, false).commit();
		if (AppConfig.showAds)
		{
			Analytics.sendEvent("widgets", "delete", "switcher_old_delete", 1L);
		}
	}

	/**
	 * The flag is static so that the task and any later provider instance handling a broadcast all
	 * see the same value.
	 */
	static boolean switchBlocked = false;
	
}
