/*
 * Polls on its own Timer, first after 15 seconds and then every 5 minutes, running SchedulerTask,
 * which checks what is due and dispatches task types to the single listener. Dispatching does
 * nothing until a listener is set. The due checks compare the current time with times stored in
 * WifiPrefs and only read them, so a task type stays due on every poll until its stored time
 * changes.
 */
package vn.tordavio.wifilist.service;

import android.content.Context;

import com.osmino.lib.common.time.TimeUtils;

import java.util.Timer;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.WifiPrefs;

public class WifiScheduler {

	private Timer timer;
	private Context context;

	/**
	 * Six hours is 21,600,000 ms. A last exchange 7 hours ago gives 25,200,000 > 21,600,000, so it
	 * is due; the test is strict, so exactly 6 hours is not yet due.
	 */
	private static long serverExchangeInterval = 6 * 3600 * 1000;	// every 6 hours
	private static long cleanNetworkDbInterval = 24 * 3600 * 1000;	// every 24 hours
	private static long cleanMapDbInterval = 48 * 3600 * 1000;	// every 48 hours
	
	private static long pollPeriod = 5 * 60 * 1000;
	private static long initialDelay = 15 * 1000;

	Runnable task = new SchedulerTask(this);
	SchedulerListener listener = null;

	public WifiScheduler(Context context) {
		AppLog.debug("SCHEDULER INIT");
		this.context = context;
		timer = new Timer();
		timer.schedule(new PollTask(this), initialDelay, pollPeriod);
	}

	/**
	 * A cancelled Timer cannot be restarted; polling needs a new WifiScheduler.
	 */
	public void stop() {
		this.timer.cancel();
	}
	
	public boolean isServerExchangeDue() {
		return (TimeUtils.getTime() - WifiPrefs.getInstance(this.context).getLastServerExchange()) > serverExchangeInterval;
	}

	public boolean isCleanNetworkDue() {
		return (TimeUtils.getTime() - WifiPrefs.getInstance(this.context).getLastCleanNetworkDb()) > cleanNetworkDbInterval;
	}

	public boolean isCleanMapDue() {
		return (TimeUtils.getTime() - WifiPrefs.getInstance(this.context).getLastCleanMapDb()) > cleanMapDbInterval;
	}

	void dispatch(SchedulerTaskType taskType) {
		if (this.listener != null){
			this.listener.onTask(taskType);
		}
	}
	
	public void setListener(SchedulerListener listener){
		this.listener = listener;
	}
}
