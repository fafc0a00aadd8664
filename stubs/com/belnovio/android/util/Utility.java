/* Stand-in for the TV app's Utility class: only the members that the plug-in calls. */
package com.belnovio.android.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Utility {
	public static final String SESSIONID_APP = String.valueOf(System.currentTimeMillis());
	private static final Map<String, Object> globals = new ConcurrentHashMap<String, Object>();
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	private static Handler mainHandler;

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Empty also when blank or the text "null", as String.valueOf gives for a missing value. */
	public static boolean stringIsEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static boolean checkWebCacheStringIsEmpty(String s) {
		return stringIsEmpty(s);
	}

	public static String checkNullString(String s) {
		return s == null ? "" : s;
	}

	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static Context getCurrentContext() {
		return ActivityThread.currentApplication();
	}

	public static int getVersionCode() {
		try {
			Context c = getCurrentContext();
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isTV() {
		int mode = getCurrentContext().getResources().getConfiguration().uiMode;
		return (mode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean isAppInstalled(String pkg) {
		try {
			getCurrentContext().getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static void runInUIThread(Runnable r) {
		getMainHandler().post(r);
	}

	public static void runInBackgroundAsync(Runnable r) {
		background.execute(r);
	}

	public static Object getGlobalVariable(String key) {
		return globals.get(key);
	}

	public static void setGlobalVariable(String key, Object value) {
		if (value == null) {
			globals.remove(key);
		} else {
			globals.put(key, value);
		}
	}

	/** The host's session statistics: this stand-in logs the event it is handed. */
	public static void sessionTracker(int type, String sessionId, int code, Object a, Object b, Map event, String arguments) {
		Log.d("sessionTracker", "etype=" + event.get("etype") + " " + event + " " + arguments);
	}
}
