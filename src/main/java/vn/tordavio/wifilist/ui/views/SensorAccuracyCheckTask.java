/*
 * Runs on the list's executor every 10 seconds, starting 6 seconds after the location timers
 * start, and posts a CompassAccuracyToast to the UI thread when the reported compass accuracy is
 * below medium.
 */
package vn.tordavio.wifilist.ui.views;

import android.hardware.SensorManager;

import vn.tordavio.wifilist.core.AppLog;

class SensorAccuracyCheckTask implements Runnable {
    final OsminoNetworkListView listView;

    SensorAccuracyCheckTask(OsminoNetworkListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        AppLog.debug("oCheckAccTimer");
        if (!listView.resumed) {
            AppLog.debug("activity id destroyed. Cancelling timer");
        } else {
            // -1 is the starting value and means no accuracy has been reported yet; 0 (unreliable)
            // or 1 (low) show the toast, while 2 or 3 do not.
            if (listView.sensorAccuracy != -1 && listView.sensorAccuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                AppLog.debug("Sensor accuracy is LOW: " + listView.sensorAccuracy);
                listView.post(new CompassAccuracyToast(this));
            } else {
                AppLog.debug("Sensor accuracy is ok: " + listView.sensorAccuracy);
            }
        }
    }
}
