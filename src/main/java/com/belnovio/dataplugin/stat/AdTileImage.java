/*
 * Caches the first ad of each position string for the life of the process. getAd fetches and
 * parses that position's ad URL on the calling thread the first time. The image URL, the title and
 * the show report all read that cached bean.
 */
package com.belnovio.dataplugin.stat;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.adpartner.AdImageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The ad tiles that the plug-in puts into the host's lists: the first ad of each position, fetched once. */
public final class AdTileImage {
	private static final Map<String, AdImageBean> ads = new HashMap<String, AdImageBean>();

	/**
	 * Synchronized, so concurrent callers fetch a position only once; every caller also waits
	 * while any fetch runs.
	 */
	private static synchronized AdImageBean getAd(String pos) {
		if (ads.get(pos) == null) {
			ArrayList list = AdImageBean.parserAdString(HttpRequest.httpRequestString(Setting.getAdUrl(pos)));
			// A failed or empty fetch stores nothing, so the next call for that position fetches
			// again.
			if (list != null && !list.isEmpty()) {
				ads.put(pos, (AdImageBean) list.get(0));
			}
		}
		return ads.get(pos);
	}

	public static String getImageUrl(String pos) {
		AdImageBean ad = getAd(pos);
		return ad == null ? null : ad.mImageUrl;
	}

	public static String getAdTitle(String pos) {
		AdImageBean ad = getAd(pos);
		return ad == null ? null : ad.mTitle;
	}

	/** Reports the tile's show to its show-report URL. */
	public static void onAdShow(String pos) {
		final AdImageBean ad = getAd(pos);
		if (ad != null && !Utility.stringIsEmpty(ad.mShowUrl)) {
			Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					HttpRequest.httpRequestString(ad.mShowUrl);
				}
			});
		}
	}
}
