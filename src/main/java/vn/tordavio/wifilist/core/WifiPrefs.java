/*
 * Stores three time values, in milliseconds, in the private preferences file
 * "osmino_simple_data_wifi": the last server exchange and the last cleanups of the network and map
 * databases. A value that was never set reads as 0.
 */
package vn.tordavio.wifilist.core;

import android.content.Context;

public class WifiPrefs extends BasePrefs {
	private static String s_nLastServerExchange = "nLastServerExchange";
	private static String s_nLastCleanNetworkDb = "nLastCleanNetworkDb";
	private static String s_nLastCleanMapDb = "nLastCleanMapDb";
	
	private static WifiPrefs instance = null;

	/**
	 * Built on first call without locking. Later calls return the same object and ignore their
	 * context argument.
	 */
	public static WifiPrefs getInstance(Context context) {
		if(instance == null) {
			instance = new WifiPrefs(context);
		}
		
		return instance;
	}
	
	private WifiPrefs(Context context) {
		super(context, "osmino_simple_data_wifi");
	}

	public long getLastServerExchange() {
		return prefs.getLong(s_nLastServerExchange, 0l);
	}

	public void setLastServerExchange(long nMillis) {
		putLong(s_nLastServerExchange, nMillis);
	}

	public long getLastCleanNetworkDb() {
		return prefs.getLong(s_nLastCleanNetworkDb, 0l);
	}

	public void setLastCleanNetworkDb(long nMillis) {
		putLong(s_nLastCleanNetworkDb, nMillis);
	}

	public long getLastCleanMapDb() {
		return prefs.getLong(s_nLastCleanMapDb, 0l);
	}

	public void setLastCleanMapDb(long nMillis) {
		putLong(s_nLastCleanMapDb, nMillis);
	}
}
