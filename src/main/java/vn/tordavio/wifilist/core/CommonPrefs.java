/*
 * Keeps the user id, the disclaimer-agreed flag and an exit flag in the private preferences file
 * "osmino_simple_data_common". The store is shared as one instance.
 */
package vn.tordavio.wifilist.core;

import android.content.Context;

public class CommonPrefs extends BasePrefs {
	private static String s_nUid = "nUid";
	private static String s_bDisclaimerAgreedKey = "bDisclaimerAgreed";
	
	private static String s_bIsExitKey = "bIsExit";
	
	private static CommonPrefs instance;

	private CommonPrefs(Context context){
		super(context, "osmino_simple_data_common");
	}
	
	/**
	 * Built on first call without locking. Later calls return that same object and ignore their
	 * context argument.
	 */
	public static CommonPrefs getInstance(Context context) {
		if(instance == null) {
			instance = new CommonPrefs(context);
		}
		
		return instance;
	}
	
	public long getUid() {
		// Returns 0 when no uid has been stored yet.
		return prefs.getLong(s_nUid, 0l);
	}

	public void setUid(long nUid) {
		putLong(s_nUid, nUid);
	}
	
	/**
	 * Defaults to false until the user agrees in the main menu.
	 */
	public boolean isDisclaimerAgreed() {
		return prefs.getBoolean(s_bDisclaimerAgreedKey, false);
	}

	public void setDisclaimerAgreed(boolean bAgreed) {
		putBoolean(s_bDisclaimerAgreedKey, bAgreed);
	}
	
	public boolean isExit() {
		// Reads false until setExit has stored a value.
		return prefs.getBoolean(s_bIsExitKey, false);
	}

	public void setExit(boolean bIsExit) {
		putBoolean(s_bIsExitKey, bIsExit);
	}
}
