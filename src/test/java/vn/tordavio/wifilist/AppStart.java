package vn.tordavio.wifilist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;
import vn.tordavio.wifilist.service.OsminoWifiService;
import vn.tordavio.wifilist.ui.activities.StartActivity;

/**
 * Starts the app in its host, Robolectric, as a user would find it: the server stand-in on
 * loopback, a device with Wi-Fi on, a few networks in range and a location fix, the main screen
 * and the service. Prints the rows the list shows and writes target/start-screen.png. Not a test:
 * run it with `mvn -B -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(AppStart.class).getFailures())
			System.err.println(failure.getTrace());
		System.exit(0);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppServer server = AppServer.start(app.getResources().getInteger(R.integer.server_port), "stubs/server/seed.json");
		try {
			WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(true);
			shadowOf(wifi).setScanResults(Arrays.asList(
					scanResult("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -48),
					scanResult("Cafe Hoan Kiem", "02:00:00:00:10:01", "[ESS]", -61),
					scanResult("Office-5G", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -74),
					scanResult("Guest", "02:00:00:00:00:04", "[ESS]", -74)));

			StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
			Robolectric.buildService(OsminoWifiService.class).create().startCommand(0, 1);
			runFor(3000);

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(21.0285);
			fix.setLongitude(105.8542);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			runFor(4000);

			ListView list = (ListView) activity.findViewById(R.id.list_networks);
			System.out.println("Rows shown (" + list.getAdapter().getCount() + "):");
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				System.out.println("  " + text(row, R.id.tv_name) + " | " + text(row, R.id.tv_summary) + " | " + text(row, R.id.tv_dist));
			}

			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start-screen.png");
		} finally {
			server.stop();
		}
	}

	private static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = level;
		result.frequency = 2437;
		return result;
	}

	/** Lets the main looper and the app's own threads run for about that long. */
	private static void runFor(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}
}
