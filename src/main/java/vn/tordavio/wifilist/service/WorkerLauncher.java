/*
 * Starts cache maintenance on plain threads, one slot per job: startPrimary trims the NetworkCache
 * and startSecondary prunes the GeoCacheStore. A new thread starts only when its slot is empty or
 * holds a thread that has finished, so a call made while that job's thread is alive starts
 * nothing.
 */
package vn.tordavio.wifilist.service;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import vn.tordavio.wifilist.core.AppLog;

public class WorkerLauncher {

	private static AtomicReference firstThread = new AtomicReference(null);
	private static AtomicReference secondThread = new AtomicReference(null);
	private static AtomicReference thirdThread = new AtomicReference(null);

	public static void startPrimary(Context context) {
		startIfIdle(firstThread, new NetworkCacheTrimTask(context));
	}

	public static void startSecondary(Context context) {
		startIfIdle(secondThread, new CacheCleanTask(context));
	}
	private static void startIfIdle(AtomicReference slot,  Runnable runnable){
		Thread t = (Thread) slot.get();
		// A stack trace is logged on every call, whether or not a thread is started.
		AppLog.logStackTrace();
		if (t == null || t != null && !t.isAlive()) {
			Thread worker = new Thread(runnable);
			worker.start();
			slot.set(worker);
		}
	}
}
