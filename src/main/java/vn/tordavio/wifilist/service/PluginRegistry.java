/*
 * Process-wide static list of NetworkPlugin objects that BaseWifiService notifies on create, low
 * memory and destroy, each plugin in registration order. Registering skips a plugin that is
 * already present, as judged by equals. This class offers no way to remove a plugin.
 */
package vn.tordavio.wifilist.service;

import android.content.Context;

import java.util.ArrayList;

import vn.tordavio.wifilist.core.AppLog;

public class PluginRegistry {

	private static ArrayList plugins = new ArrayList();

	public static void registerPlugin(NetworkPlugin plugin) {
		if (!plugins.contains(plugin))
			plugins.add(plugin);
	}

	public static void notifyPluginsCreate(TaskExecutor executor, Context context) {
		AppLog.debug("plugins on create");
		for (int i = 0; i < plugins.size(); ++i)
			((NetworkPlugin) plugins.get(i)).onPluginCreate(executor, context);
	}

	public static void notifyPluginsDestroy(TaskExecutor executor) {
		for (int i = 0; i < plugins.size(); ++i)
			((NetworkPlugin) plugins.get(i)).onPluginDestroy(executor);
	}

	public static void notifyPluginsLowMemory(TaskExecutor executor) {
		for (int i = 0; i < plugins.size(); ++i)
			((NetworkPlugin) plugins.get(i)).onPluginLowMemory(executor);
	}

}
