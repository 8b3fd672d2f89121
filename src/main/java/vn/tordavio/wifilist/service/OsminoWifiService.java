/*
 * Concrete Wi-Fi service. On creation it registers a WifiStatePlugin and sets a repeating wake-up
 * alarm that broadcasts IntentActions.alarmHourAction. It then runs the base creation, which
 * notifies the registered plugins. The alarm period depends on the exit preference: one minute
 * when it is set, one hour otherwise. Destroy and start commands go straight to BaseWifiService.
 */
package vn.tordavio.wifilist.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.CommonPrefs;
import vn.tordavio.wifilist.core.IntentActions;

public class OsminoWifiService extends BaseWifiService  {
	// Alarm intervals: every minute, hourly
	private static final long ALARM_AUTOEXIT_INTERVAL = 1000 * 60;
	private static final long ALARM_HOURLY_INTERVAL 	 = 1000 * 60 * 60;

	@Override
	public void onCreate() {
		AppLog.debug("onCreate");

		// Registration must come before super.onCreate, so that this plugin is among those that
		// receive onPluginCreate.
		PluginRegistry.registerPlugin(new WifiStatePlugin());
		
		if (CommonPrefs.getInstance(getApplicationContext()).isExit()) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(IntentActions.alarmHourAction);
			AppLog.debug("Setting intent: "+IntentActions.alarmHourAction);
			// The intent and request code are the same on every creation, so setRepeating replaces
			// any earlier alarm for this PendingIntent instead of adding another.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The trigger time is the current elapsed time, so the first broadcast fires at once,
			// waking the device if needed.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), ALARM_AUTOEXIT_INTERVAL, alarmIntent);
		} else {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(IntentActions.alarmHourAction);
			AppLog.debug("Setting intent: "+IntentActions.alarmHourAction);
			PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), ALARM_HOURLY_INTERVAL, alarmIntent);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		AppLog.debug("onDestroy");		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
}
