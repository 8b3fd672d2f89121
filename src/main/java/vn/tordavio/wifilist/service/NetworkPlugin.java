package vn.tordavio.wifilist.service;

import android.content.Context;

/**
 * BaseWifiService triggers these from onCreate (create), onDestroy (update) and onLowMemory
 * (remove).
 */
public interface NetworkPlugin {
	void onPluginCreate(TaskExecutor executor, Context context);
	void onStateUpdate(TaskExecutor executor); 
	void onStateRemove(TaskExecutor executor);  
}
