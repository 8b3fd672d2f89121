/*
 * Opens a browser on the address made from the primary check host and check path, then calls the
 * notifier's stopCountdown.
 */
package vn.tordavio.wifilist.ui.notif;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import vn.tordavio.wifilist.core.NetworkConstants;
import vn.tordavio.wifilist.service.monitor.NetworkNotifier;

/** открывает браузер на странице проверки, где сеть покажет свою страницу входа */
public class NotificationBrowserActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://" + NetworkConstants.PRIMARY_CHECK_HOST + NetworkConstants.CHECK_PATH)));
		NetworkNotifier.getInstance(this).stopCountdown();  // стоп счетчика
		// Finishing inside onCreate means this activity never shows a screen of its own.
		finish();
	}
}
