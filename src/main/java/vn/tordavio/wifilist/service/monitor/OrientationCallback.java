/*
 * Callbacks for orientation clients; OrientationListener calls both methods on each live
 * registered callback.
 */
package vn.tordavio.wifilist.service.monitor;

import android.hardware.Sensor;

public interface OrientationCallback
{
    public void onOrientationChanged();
    public void onSensorAccuracyChanged (final Sensor sensor, final int accuracy);
}
