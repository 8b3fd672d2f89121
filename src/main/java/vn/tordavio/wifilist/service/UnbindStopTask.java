/*
 * Delayed stop after the last unbind. If no client has bound again and the pools are still
 * running, it shuts them down and stops the service.
 */
package vn.tordavio.wifilist.service;

import java.util.TimerTask;

class UnbindStopTask extends TimerTask {

	final BaseWifiService service;

	UnbindStopTask(BaseWifiService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.bindCount == 0 && service.executor != null && !service.executor.isShutdown()) {
			service.scheduler.shutdown();
			service.executor.shutdown();
			service.stopSelf();
		}
	}
}
