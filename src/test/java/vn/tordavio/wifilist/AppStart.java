package vn.tordavio.wifilist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		AppServer server = AppTest.startServer();
		try {
			Device.inRange(
					Device.network("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -48),
					Device.network("Cafe Hoan Kiem", "02:00:00:00:10:01", "[ESS]", -61),
					Device.network("Office-5G", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -74),
					Device.network("Guest", "02:00:00:00:00:04", "[ESS]", -74));

			StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
			Robolectric.buildService(OsminoWifiService.class).create().startCommand(0, 1);
			Device.runFor(3000);
			Device.locate(21.0285, 105.8542);
			Device.runFor(4000);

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

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}
}
