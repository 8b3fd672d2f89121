/*
 * TimerTask that runs the scheduler's poll task on the scheduler's Timer thread.
 */
package vn.tordavio.wifilist.service;

import java.util.TimerTask;

/**
 * scheduler poller
 */
class PollTask extends TimerTask {

	final WifiScheduler scheduler;
	
	PollTask(WifiScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		this.scheduler.task.run();
	}
	
}
