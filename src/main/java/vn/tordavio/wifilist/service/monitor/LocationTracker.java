package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.location.Location;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

public class LocationTracker
{

    private LocationCallback locationListener = new BestLocationListener(this);
	private static LocationTracker instance;
	/**
	 * Static and overwritten by every getInstance call, so it holds the most recent caller's
	 * context; release sets it to null.
	 */
	static Context context;

	AtomicReference pending = new AtomicReference();
	Location location;
	private Timer timer;

    private LocationTracker(Context ctx) {
        context = ctx;
		LocationState.getInstance(context).addListener(locationListener);
    }

    public static LocationTracker getInstance(Context ctx) {
		context = ctx;
        if (instance == null)
            instance = new LocationTracker(ctx);
        return instance;
    }

    public void release() {
		LocationState.getInstance(context).removeListener(locationListener);
		context = null;
		instance = null;
    }

    /**
     * Only the latest report is kept, so an unsent one is replaced. Each call clears the location
     * and restarts the 10 s timer, so one report task runs and releases the tracker once.
     */
    public void submit(WifiNetworkRecord network, String publicIp) {
        instance.pending.set(new NetworkReport(network, publicIp));
        instance.scheduleReset();
    }

    private void scheduleReset() {
		location = null;
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new LocationReportTask(this), 10000);
    }

}
