/*
 * Receives each task type that WifiScheduler dispatches.
 */
package vn.tordavio.wifilist.service;

public abstract class SchedulerListener {
	abstract public void onTask(SchedulerTaskType taskType); 
}
