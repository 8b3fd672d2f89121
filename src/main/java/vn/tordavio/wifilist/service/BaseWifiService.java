/*
 * Android service base that runs background work for plugins on a two-thread pool and a
 * single-thread scheduler, offered through TaskExecutor. Create, low-memory and destroy callbacks
 * are passed on to every plugin in PluginRegistry. Bound clients are counted in bindCount. When
 * the last client unbinds and the start mode is not sticky, a Timer runs UnbindStopTask after
 * unbindDelay milliseconds, and that task stops the service only if no client has bound again in
 * the meantime. Once the pools are shut down, submit and schedule return false.
 */
package vn.tordavio.wifilist.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BaseWifiService extends Service implements TaskExecutor {

	protected ExecutorService executor = Executors.newFixedThreadPool(2);
	protected ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private int startMode;
	private long unbindDelay;
	/**
	 * UnbindStopTask reads this on a Timer thread, hence volatile. For example, with two clients
	 * bound, the first unbind leaves 1 and nothing is scheduled; the second leaves 0 and the
	 * delayed stop is scheduled.
	 */
	volatile int bindCount = 0;

	/**
	 * public methods
	 */
	@Override
	public boolean submit(Runnable runnable) {
		if (executor.isShutdown())
			return false;
		executor.submit(runnable);
		return true;
	}

	@Override
	public boolean schedule(Runnable runnable, long delay, TimeUnit unit) {
		if (scheduler.isShutdown())
			return false;
		scheduler.schedule(runnable, delay, unit);
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The "mode" extra, defaulting to START_NOT_STICKY, is the restart policy returned here.
		// It also decides whether unbinding may stop the service. A null intent comes only when
		// the system restarts a sticky service, which stays sticky.
		startMode = intent != null ? intent.getIntExtra("mode", Service.START_NOT_STICKY) : Service.START_STICKY;
		return startMode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		bindCount++;
		return new ServiceBinder(this);
	}

	@Override
	public void onRebind(Intent intent) {
		bindCount++;
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bindCount--;
		if ((bindCount == 0) && startMode != Service.START_STICKY) {
			Timer timer = new Timer();
			TimerTask task = new UnbindStopTask(this);
			timer.schedule(task, unbindDelay);
		}
		// Returning false tells the system not to call onRebind when clients bind again later.
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PluginRegistry.notifyPluginsCreate(this, getApplicationContext());
	}
	
	@Override
	public void onLowMemory() {
		PluginRegistry.notifyPluginsLowMemory(this);
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// Plugins are notified while the pools still run; shutdown then lets queued work finish
		// but accepts no new work.
		PluginRegistry.notifyPluginsDestroy(this);
		scheduler.shutdown();
		executor.shutdown();
		super.onDestroy();
	}
}
