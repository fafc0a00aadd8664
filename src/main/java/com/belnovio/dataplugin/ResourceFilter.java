/*
 * Rewrites every occurrence of the old image host in a string to the new host; all other text
 * passes through unchanged.
 */
package com.belnovio.dataplugin;

/** Points the host's resource URLs at the current image CDN. */
final class ResourceFilter {
	static String filter(String s) {
		return s.replace("img.legacy-cdn.example", "img.cdn.example");
	}
}
