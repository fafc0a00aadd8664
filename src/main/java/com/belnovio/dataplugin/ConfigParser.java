/*
 * Small helpers shared by the loaders. They turn text into a JSONObject without throwing and read
 * fields with a default when the object is null. They also URL-decode values and keep fetched text
 * in the host's cache, keyed by the URL's hash.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;

import java.net.URLDecoder;

import org.json.JSONObject;

/** JSON reading and the URL-keyed config cache that the loaders share. */
public final class ConfigParser {
	/** The JSON object of s, or null when s is empty or no JSON object. */
	public static JSONObject parseJson(String s) {
		if (Utility.stringIsEmpty(s)) {
			return null;
		}
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getInt(JSONObject json, String key, int def) {
		// optInt also returns def when the key is missing or its value can't be read as a number.
		return json == null ? def : json.optInt(key, def);
	}

	public static String getString(JSONObject json, String key) {
		return json == null ? null : json.optString(key, null);
	}

	/** The cached text for url, null when absent or older than maxAgeSeconds. */
	public static String readCache(String url, int maxAgeSeconds) {
		// Keyed by String.valueOf(url.hashCode()), the same key writeCache uses, so two URLs with
		// equal hashes share one entry.
		return CacheManager.getCacheDataForUrl(String.valueOf(url.hashCode()), CacheManager.CacheDataType.WebVideoData, true, maxAgeSeconds);
	}

	public static void writeCache(String url, String data) {
		CacheManager.saveCacheDataForUrl(String.valueOf(url.hashCode()), data, CacheManager.CacheDataType.WebVideoData);
	}

	/** The value URL-decoded as UTF-8, "" when empty. */
	public static String resolveValue(String s) {
		if (Utility.stringIsEmpty(s)) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// URLDecoder throws on a malformed escape; the text then comes back undecoded instead
			// of failing the caller.
			return s;
		}
	}
}
