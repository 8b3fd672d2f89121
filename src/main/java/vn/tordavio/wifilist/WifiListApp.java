package vn.tordavio.wifilist;

import android.app.Application;

import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.NetworkConstants;
import vn.tordavio.wifilist.service.OsminoWifiService;
import vn.tordavio.wifilist.ui.activities.StartActivity;

/**
 * Sets what AppConfig's readers need before any of them runs: AppLog and ApiClient read their
 * values once, when they load. The server and the check host come from res/values/settings.xml.
 */
public class WifiListApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.logTag = getString(R.string.app_name);
		AppConfig.serviceClass = OsminoWifiService.class;
		AppConfig.activityClass = StartActivity.class;
		// ApiClient posts to serverBase + ":" + serverPort + "/wifi".
		AppConfig.serverBase.set(getString(R.string.server_base));
		AppConfig.serverPort.set(getResources().getInteger(R.integer.server_port));
		NetworkConstants.PRIMARY_CHECK_HOST = getString(R.string.check_host);
		NetworkConstants.BACKUP_CHECK_HOST = getString(R.string.check_host);
	}
}
