/*
 * Interface through which plugins hand work to the service; both methods report whether the work
 * was accepted.
 */
package vn.tordavio.wifilist.service;

import java.util.concurrent.TimeUnit;

public interface TaskExecutor {

	public boolean submit(Runnable runnable);
	public boolean schedule(Runnable runnable, long delay, TimeUnit unit);
}
