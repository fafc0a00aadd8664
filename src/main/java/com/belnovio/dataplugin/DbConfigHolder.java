/*
 * Shared state for the DB config. load() runs DbConfigLoader on a background thread.
 * onConfigLoadFailed clears config and, through fallbackTask, schedules one more load() on the
 * main thread after RELOAD_DELAY_MS.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

/** Holds the DB config that DbConfigLoader loads, and loads it again when its cache life is over. */
public final class DbConfigHolder {
	/** The cache life of the config, as DbConfigLoader reads it. */
	private static final long RELOAD_DELAY_MS = 21600 * 1000L;
	public static volatile String log;
	public static volatile DbConfig config;
	public static volatile long lastUpdateTime;
	/**
	 * Does not repeat on its own: each run schedules exactly one load(), 21600 s (6 hours) later.
	 */
	static final Runnable fallbackTask = new Runnable() {
		@Override
		public void run() {
			Utility.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					load();
				}
			}, RELOAD_DELAY_MS);
		}
	};

	/** The ad server's host. */
	public static String getHost() {
		return "203.0.113.10";
	}

	public static void load() {
		Utility.runInBackgroundAsync(new DbConfigLoader());
	}

	static void onConfigLoadFailed() {
		config = null;
		fallbackTask.run();
	}
}
