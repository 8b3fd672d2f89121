/*
 * Writes debug output to Android's log, putting the calling class, method and line in front of
 * each message. The caller is found by walking the current stack. Each method checks debugMode or
 * verboseMode before doing any work, but text reaches Log only when AppConfig.debugMode is true.
 */
package vn.tordavio.wifilist.core;

import android.text.TextUtils;
import android.util.Log;

public final class AppLog {
	/**
	 * Copied from AppConfig.logTag once, when AppLog is first loaded. Setting logTag later does
	 * not change this tag, so logTag must be assigned before the first logging call.
	 */
	public static final String tag = AppConfig.logTag;
	public static final Boolean debugEnabled = false;

	public static void info(String message) {
		if (AppConfig.debugMode || AppConfig.verboseMode) {
			String msg = callerPrefix() + message;

			if(AppConfig.debugMode) {
				Log.i(tag, msg);
			}
		}
	}

	public static void verbose(String message) {
		if (AppConfig.debugMode || AppConfig.verboseMode) {
			String msg = callerPrefix() + message;

			if(AppConfig.debugMode) {
				Log.v(tag, msg);
			}
		}
	}

	public static void debug(String message) {
		if (AppConfig.debugMode || AppConfig.verboseMode) {
			String msg = callerPrefix() + message;

			if(AppConfig.debugMode) {
				Log.d(tag, msg);
			}
		}
	}

	public static void error(String message) {
		if (AppConfig.debugMode || AppConfig.verboseMode) {

			String msg = callerPrefix()  + message;
			
			if(AppConfig.debugMode) {
				Log.e(tag, msg);
			}
		}
	}

	public static void logStackTrace() {
		if (AppConfig.debugMode || AppConfig.verboseMode) {
			StackTraceElement[] traces = Thread.currentThread()
			.getStackTrace();		
		
			for (StackTraceElement stackTraceElement : traces) {
				if(AppConfig.debugMode) {
					Log.v(tag, stackTraceElement.toString());
				}
			}
		}
	}

	/**
	 * @return Caller's class name and line number
	 */
	private static String callerPrefix() {
		// Finds the first frame whose class name starts with AppLog's name, which also matches
		// nested classes. It then returns the first later frame from another class, which is the
		// code that called the logger.
		String thisClassName = AppLog.class.getName();
		StackTraceElement[] traces = Thread.currentThread()
				.getStackTrace();

		boolean shouldNext = false;
		for (int i = 0; i < traces.length; i++) {
			StackTraceElement stackTraceElement = traces[i];
			try {
				if (!shouldNext) {
					if (stackTraceElement.getClassName().startsWith(
							thisClassName)) {
						shouldNext = true;
					}
				} else {
					if (!stackTraceElement.getClassName().startsWith(
							thisClassName)) {
						// If the class cannot be loaded, that frame is skipped but the search goes
						// on, so a frame further up the stack is named instead.
						Class clazz = Class
								.forName(stackTraceElement.getClassName());

						// For example "[MainActivity:onCreate:42]: ".
						return "[" + getClassName(clazz) + ":"
								+ stackTraceElement.getMethodName() + ":"
								+ stackTraceElement.getLineNumber() + "]: ";
					}
				}
			} catch (ClassNotFoundException e) {
				// skip frames whose class cannot be loaded
			}

		}

		return "[]: ";
	}

	private static String getClassName(Class clazz) {
		if (clazz != null) {
			if (!TextUtils.isEmpty(clazz.getSimpleName())) {
				return clazz.getSimpleName();
			}

			// Anonymous classes have an empty simple name, so the enclosing class is tried; a null
			// class ends the climb with "".
			return getClassName(clazz.getEnclosingClass());
		}

		return "";
	}

}
