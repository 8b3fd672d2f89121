/*
 * Runs from a notification button. If Wi-Fi is connected, it removes the current connection's
 * saved network, saves the configuration and disconnects. Whether or not it was connected, it then
 * stops the notifier's countdown and finishes at once, showing no layout.
 */
package vn.tordavio.wifilist.ui.notif;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import vn.tordavio.wifilist.service.monitor.NetworkNotifier;

/** отключает текущую сеть, не помечая её навсегда */
public class NotificationOffActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onWindowFocusChanged(true);
		
		//обработка нажатия кнопки (вызывающей эту активити)
		if(((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
		{
			WifiManager oManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo oWifiInfo= oManager.getConnectionInfo();
			if(oWifiInfo!=null)
			{
				// The network is removed by the id of the live connection, so its saved profile is
				// dropped before the disconnect.
				oManager.removeNetwork(oWifiInfo.getNetworkId());
				oManager.saveConfiguration();
				oManager.disconnect();
			}
		}
		NetworkNotifier.getInstance(this).stopCountdown();  // стоп счетчика
		finish();
	}
}
