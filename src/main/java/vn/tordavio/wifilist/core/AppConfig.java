/*
 * Holds process-wide settings as public static fields that other code reads and writes directly.
 * Only the server address and port sit in atomic holders; the other fields are plain statics.
 */
package vn.tordavio.wifilist.core;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AppConfig {
	public static String logTag;
	public static String appId;
	public static Intent pendingIntent;
	public static Class serviceClass;
	
	public static AtomicReference serverBase = new AtomicReference("");
	public static AtomicInteger serverPort = new AtomicInteger(-2);
	
	public static boolean debugMode;
	public static boolean verboseMode;
	public static boolean flagK;
	
	public static MarketType marketType = MarketType.MT_GOOGLEPLAY;
	
	public static boolean showAds;
	public static boolean adsDisabled;
	
	public static long lastTime = -1;
	public static boolean flagM = false;
	
	public static Class activityClass;
	
	/**
	 * 259200 seconds is three days (3 × 86400).
	 */
	public static int cacheLifetimeSeconds = 259200;
	
	public static int mapWidth = 800;
	public static int mapHeight = 600;
}
