package vn.tordavio.wifilist.service;

import android.content.Context;

/**
 * BaseWifiService triggers these from onCreate, onDestroy and onLowMemory.
 */
public interface NetworkPlugin {
	void onPluginCreate(TaskExecutor executor, Context context);
	void onPluginDestroy(TaskExecutor executor); 
	void onPluginLowMemory(TaskExecutor executor);  
}
