/* Stand-in for the TV app's cache: one file a key under the context's cache dir. */
package com.belnovio.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public final class CacheManager {
	public enum CacheDataType { WebVideoData }

	private static File file(String key, CacheDataType type) {
		return new File(new File(Utility.getCurrentContext().getCacheDir(), type.name()), key);
	}

	/** The kept data, or null when there is none or, with checkTime, when it is older than maxAgeSeconds. */
	public static String getCacheDataForUrl(String key, CacheDataType type, boolean checkTime, long maxAgeSeconds) {
		File f = file(key, type);
		if (!f.isFile() || (checkTime && System.currentTimeMillis() - f.lastModified() > maxAgeSeconds * 1000L)) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveCacheDataForUrl(String key, String data, CacheDataType type) {
		File f = file(key, type);
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Utility.LogD("CacheManager", "cannot save " + key + ": " + e);
		}
	}
}
