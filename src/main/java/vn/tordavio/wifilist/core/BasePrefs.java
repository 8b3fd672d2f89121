/*
 * Base for preference stores that wrap one private SharedPreferences file, named by the subclass.
 * Writes go through commit(), which finishes the write before returning; its boolean result is
 * ignored.
 */
package vn.tordavio.wifilist.core;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePrefs {
	protected SharedPreferences prefs;
	
	public BasePrefs(Context context, String name) {
		prefs = context.getSharedPreferences(
				name, Context.MODE_PRIVATE);
	}	
	
	protected void putLong(String key, long val) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(key, val);
		edit.commit();
	}
	
	protected void putBoolean(String key, boolean val) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, val);
		edit.commit();
	}
}
