/* Stand-in for the TV app's settings: read from Java system properties, so a run can set them with -D. */
package com.belnovio.android.common;

import com.belnovio.android.util.Utility;

public final class BaseSetting {
	/** The host's request arguments, as it adds them to its server requests. */
	public static String getArguments() {
		return "ver=" + Utility.getVersionCode() + "&channel=" + getMarketChannel();
	}

	public static String getMarketChannel() {
		return System.getProperty("channel", "Market_Default");
	}

	public static String getConfig(String key, String def) {
		return System.getProperty(key, def);
	}

	public static int getConfigInt(String key, int def) {
		return Utility.parseInt(getConfig(key, null), def);
	}
}
