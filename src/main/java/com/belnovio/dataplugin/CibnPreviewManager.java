/*
 * Ensures only one preview-ad load runs at a time and keeps its result. load() sets loadingFlag,
 * posts timeoutTask to the main thread and starts AdPreviewLoader in the background. loaded and
 * cibnPreviews hold what readers see.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the preview-ad list that AdPreviewLoader loads in the background. */
public final class CibnPreviewManager {
	/** How long a load may run before a later load() may start again. */
	private static final long LOAD_TIME_LIMIT_MS = 30 * 1000L;
	public static volatile boolean loadingFlag = false;
	public static volatile boolean loaded = false;
	/**
	 * A copy-on-write list, so one thread can iterate it while another changes it without a
	 * concurrent-modification exception.
	 */
	public static final List<AdItem> cibnPreviews = new CopyOnWriteArrayList<AdItem>();
	/** Ends a load: a later load() can start again. */
	static final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			loadingFlag = false;
		}
	};

	public static synchronized void load() {
		if (loadingFlag) {
			return;
		}
		// Set before any work starts, so a second call returns at once; timeoutTask clears it 30 s
		// later in any case.
		loadingFlag = true;
		Utility.getMainHandler().postDelayed(timeoutTask, LOAD_TIME_LIMIT_MS);
		Utility.runInBackgroundAsync(new AdPreviewLoader());
	}
}
