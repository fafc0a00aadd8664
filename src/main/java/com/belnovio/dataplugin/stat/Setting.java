/*
 * Builds ad request URLs from the host DbConfigHolder gives, the position as p and the host app's
 * common arguments. Category, detail and metro screens add an id parameter.
 */
package com.belnovio.dataplugin.stat;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.dataplugin.DbConfigHolder;

/** The ad server's request URLs for each kind of screen. */
public final class Setting {
	public static String getAdUrl(String pos) {
		// pos and id are appended as they are, without URL encoding.
		return "http://" + DbConfigHolder.getHost() + "/getad.aspx?p=" + pos + "&" + BaseSetting.getArguments();
	}

	public static String getVideoCategoryAdUrl(String pos, int id) {
		return getAdUrl(pos) + "&id=" + id;
	}

	public static String getVideoDetailsAdUrl(String pos, int id) {
		return getAdUrl(pos) + "&id=" + id;
	}

	public static String getMetroAdUrl(String pos, String id) {
		return getAdUrl(pos) + "&id=" + id;
	}
}
