/*
 * Runnable that trims old entries from the NetworkCache singleton; WorkerLauncher.startPrimary
 * runs it on a dedicated thread.
 */
package vn.tordavio.wifilist.service;

import android.content.Context;

import vn.tordavio.wifilist.cache.NetworkCache;

class NetworkCacheTrimTask implements Runnable {

	private Context context;
	
	public NetworkCacheTrimTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		NetworkCache.getInstance(this.context).trimOldEntries();
	}
}
