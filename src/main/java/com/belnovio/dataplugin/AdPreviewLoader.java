/*
 * Fetches the preview-ad configuration and rebuilds CibnPreviewManager.cibnPreviews from it, on
 * whatever thread runs this Runnable. The JSON comes from ConfigParser's cache when an entry
 * younger than 60*60 is found. Otherwise it is fetched in two requests and cached. Each usable
 * entry of "ads" becomes an AdItem that carries per-region weights and percents. After a load, the
 * manager's timeoutTask is removed from the main handler and started again in the background.
 * loadingFlag stays true from the start of the run until its last line.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdPreviewLoader implements Runnable {
	@Override
	public final void run() {
		CibnPreviewManager.loadingFlag = true;
		JSONArray ads;
		JSONArray adRegions;
		JSONObject jsonadobj;
		JSONObject jsonadregionobj;
		String adId;
		String adUrl;
		String adRegion;
		int adCount;
		int adCountPercent;
		String adMzUrl;
		long adStartTime;
		long adEndTime;
		AdItem adItem;
		
		JSONObject json = ConfigParser.parseJson(ConfigParser.readCache("http://203.0.113.10/moli20/moli-tv/LetvRedis.aspx?method=get&type=cibnpreviewadv2&streamid=0001", 60 * 60));
		if (json == null) {
			// The first response is not the config itself but the URL of it, which is then
			// requested in turn.
			String url = HttpRequest.httpRequestString("http://203.0.113.10/moli20/moli-tv/LetvRedis.aspx?method=get&type=cibnpreviewadv2&streamid=0001");
			if (!Utility.stringIsEmpty(url)) {
				String configString = HttpRequest.httpRequestString(url);
				json = ConfigParser.parseJson(configString);
				if (json != null) {
					// Only content that parses is cached, so a bad response is fetched again on
					// the next run instead of being served from cache.
					ConfigParser.writeCache("http://203.0.113.10/moli20/moli-tv/LetvRedis.aspx?method=get&type=cibnpreviewadv2&streamid=0001", configString);
				}
			}
		}
		if (json != null) {
			if (CibnPreviewManager.cibnPreviews != null) {
				// The list is cleared only once new JSON is in hand, so a failed fetch keeps the
				// previous previews.
				CibnPreviewManager.cibnPreviews.clear();
			}
			try {
				// A missing "ads" array leaves the list empty, but the load is still marked as
				// done below.
				ads = json.getJSONArray("ads");
			} catch (JSONException e) {
				e.printStackTrace();
				ads = null;
			}
			if (ads != null) {
				int length = ads.length();
				for (int i = 0; i < length; ++i) {
					try {
						// The catch sits inside the loop, so a JSONException skips only the
						// current entry and the rest are still read.
						jsonadobj = ads.getJSONObject(i);
						if (jsonadobj != null) {
							adUrl = jsonadobj.optString("url");
							adId = jsonadobj.optString("id");
							adMzUrl = jsonadobj.optString("mzurl");
							adStartTime = Utility.parseLong(jsonadobj.optString("s"));
							adEndTime = Utility.parseLong(jsonadobj.optString("e"));
							// An entry needs url or mzurl, and either one alone is enough to build
							// an item.
							if (!Utility.stringIsEmpty(adUrl) || !Utility.stringIsEmpty(adMzUrl)) {
								adItem = new AdItem();
								adItem.id = adId;
								adItem.url = adUrl;
								adItem.startTime = adStartTime;
								adItem.endTime = adEndTime;
								adItem.mzUrl = adMzUrl;
							}
							else {
								adItem = null;
							}
							// entries without any URL are skipped
							if (adItem == null) {
								continue;
							}
							adRegions = jsonadobj.optJSONArray("rg");
							if (adRegions != null) {
								for (int j = 0; j < adRegions.length(); ++j) {
									jsonadregionobj = adRegions.getJSONObject(j);
									if (jsonadregionobj != null) {
										adRegion = ConfigParser.resolveValue(jsonadregionobj.optString("wp"));
										// A region defaults to weight 5 and percent 100 when "c"
										// or "cp" is absent. It is kept only with a non-empty name
										// and both values positive, so "c":"0" drops that region
										// while the ad itself stays.
										adCount = 5;
										if (jsonadregionobj.has("c")) {
											adCount = Utility.parseInt(jsonadregionobj.optString("c"));
										}
										adCountPercent = 100;
										if (jsonadregionobj.has("cp")) {
											adCountPercent = Utility.parseInt(jsonadregionobj.optString("cp"));
										}
										if (!Utility.stringIsEmpty(adRegion) && adCount > 0 && adCountPercent > 0) {
											adItem.regions.add(adRegion);
											adItem.weights.put(adRegion, adCount);
											adItem.percents.put(adRegion, adCountPercent);
										}
									}
								}
							}
							adItem.bp = ConfigParser.resolveValue(jsonadobj.optString("bp"));
							// The item-level count and percent use the same defaults as regions,
							// but they are not checked for being positive.
							adItem.count = 5;
							if (jsonadobj.has("c")) {
								adItem.count = Utility.parseInt(jsonadobj.optString("c"));
							}
							adItem.percent = 100;
							if (jsonadobj.has("cp")) {
								adItem.percent = Utility.parseInt(jsonadobj.optString("cp"));
							}
							adItem.state = 0;
							adItem.text = "";
							if (CibnPreviewManager.cibnPreviews != null) {
								CibnPreviewManager.cibnPreviews.add(adItem);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Pending runs of timeoutTask are removed first, so only the fresh background run
			// follows a completed load.
			Utility.getMainHandler().removeCallbacks(CibnPreviewManager.timeoutTask);
			CibnPreviewManager.loaded = true;
			Utility.runInBackgroundAsync(CibnPreviewManager.timeoutTask);
		}
		CibnPreviewManager.loadingFlag = false;
	}
}
