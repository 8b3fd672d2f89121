/*
 * Relays orientation events to the list view: each orientation change triggers a distance refresh,
 * and each accuracy change is stored on the view as sensorAccuracy.
 */
package vn.tordavio.wifilist.ui.views;

import android.hardware.Sensor;

import vn.tordavio.wifilist.service.monitor.OrientationCallback;

class SensorListenerImpl implements OrientationCallback
{
	final OsminoNetworkListView listView;
	
	SensorListenerImpl(final OsminoNetworkListView ref)
	{
		listView = ref;
	}
	
	@Override
	public void onOrientationChanged()
	{
		listView.updateDistances();
	}

	@Override
	public void onSensorAccuracyChanged(Sensor sensor, final int newAccuracy)
	{
		listView.sensorAccuracy = newAccuracy;
	}
}
