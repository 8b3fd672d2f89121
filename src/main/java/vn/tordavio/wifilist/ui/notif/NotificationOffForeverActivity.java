/*
 * Notification action that disconnects the current Wi-Fi network and also flags its stored record.
 * The record is looked up by the key built from the connection info, then marked as needing an
 * update and as not to be connected to. The saved configuration is removed only when that key is
 * non-empty. The countdown is stopped before finishing, whether or not anything was removed.
 */
package vn.tordavio.wifilist.ui.notif;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import vn.tordavio.wifilist.data.network.NetworkManager;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.monitor.NetworkNotifier;

/** отключает текущую сеть навсегда: помечает её и удаляет из конфигурации */
public class NotificationOffForeverActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onWindowFocusChanged(true);
		
		if(((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
		{
			WifiManager oManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo oWifiInfo= oManager.getConnectionInfo();
			String key = WifiNetworkRecord.keyOf(oWifiInfo);
			if(key!=null && key.length()>0)
			{
				WifiNetworkRecord oNetwork = NetworkManager.getInstance(this).getNetwork(key);
				// A key with no stored record still has its configuration removed; only the two
				// flags are skipped.
				if(oNetwork!=null)
				{
					oNetwork.setNeedsUpdate(true);
					oNetwork.setDontConnect(true);
				}
				oManager.removeNetwork(oWifiInfo.getNetworkId());
				oManager.saveConfiguration();
				oManager.disconnect();
			}
		}
		NetworkNotifier.getInstance(this).stopCountdown();  // стоп счетчика
		finish();
	}
}
