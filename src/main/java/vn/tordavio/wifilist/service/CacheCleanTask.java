/*
 * Runnable that prunes the GeoCacheStore singleton for its context; WorkerLauncher.startSecondary
 * runs it on its own thread.
 */
package vn.tordavio.wifilist.service;

import android.content.Context;

import vn.tordavio.wifilist.cache.GeoCacheStore;

class CacheCleanTask implements Runnable {

	private Context context;
	
	public CacheCleanTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		GeoCacheStore.getInstance(this.context).prune();
	}
}
