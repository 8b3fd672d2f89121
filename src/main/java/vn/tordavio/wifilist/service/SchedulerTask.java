/*
 * One scheduler poll. It dispatches WST_CLEAN_CONFIG every time, then each other task type whose
 * interval has elapsed, in fixed order. It runs synchronously on the Timer thread, so each
 * listener call finishes before the next check.
 */
package vn.tordavio.wifilist.service;

/**
 * scheduler task
 */
class SchedulerTask implements Runnable {

	final WifiScheduler scheduler;
	
	SchedulerTask(WifiScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		this.scheduler.dispatch(SchedulerTaskType.WST_CLEAN_CONFIG);

		if (this.scheduler.isServerExchangeDue()) {
			this.scheduler.dispatch(SchedulerTaskType.WST_SERVER_EXCHANGE);
		}

		if (this.scheduler.isCleanNetworkDue()) {
			this.scheduler.dispatch(SchedulerTaskType.WST_CLEAN_NETWORK_DB);
		}

		if (this.scheduler.isCleanMapDue()) {
			this.scheduler.dispatch(SchedulerTaskType.WST_CLEAN_MAP_DB);
		}
	}

}
