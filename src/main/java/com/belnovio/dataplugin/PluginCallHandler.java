/*
 * Serves calls from the host, chosen by an Integer code in args[0], with the payload in args[1].
 * Codes 1 and 2 open a detail page in an external video app. Code 100 hands a string to
 * ResourceFilter, 10006 filters a site list against a remotely fetched blacklist, 10011 may zero a
 * "mode" at random by weight, and 10003 rewrites an image host and may add an ad tile to
 * "image_list". The blacklist config lives in static fields shared by every instance and is
 * refetched when it expires.
 */
package com.belnovio.dataplugin;

import android.content.Intent;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.device.OperatorInfo;
import com.belnovio.dataplugin.stat.AdTileImage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginCallHandler implements DataPlugin {
	public static JSONObject sourceConfig = null;
	public static long sourceConfigTime = 0L;
	/**
	 * Overwritten with the config's "cacheTime" on every check; when that key is missing, optLong
	 * gives 0, so every lookup fetches again.
	 */
	public static long sourceCacheMinutes = 30L;
	
	/**
	 * Returns a new object whose "list" holds only the non-blacklisted sites, plus the original
	 * "ad" if one exists. If "list" is missing or empty, or anything throws, the input object
	 * comes back unchanged. For version codes 143–199 or from 222 up, paid sites ("paid" is "1")
	 * get fee=1 added to pageUrl, joined with "&" when a query exists: "a?b=1" becomes
	 * "a?b=1&fee=1". The site objects are edited in place, so the input's entries see the change
	 * too.
	 */
	private static Object filterSiteList(JSONObject siteList) {
		JSONObject result = siteList;
		
		try {
			int versionCode = Utility.getVersionCode();
			JSONArray filtered = new JSONArray();
			JSONArray sites = siteList.optJSONArray("list");
			if (sites != null && sites.length() > 0) {
				for (int i = 0; i < sites.length(); ++i) {
					JSONObject site = sites.optJSONObject(i);
					if (site != null) {
						// The first site checked may trigger the network fetch of the blacklist
						// config inside isBlacklisted.
						if (!isBlacklisted(site.optString("siteName"))) {
							if (((versionCode >= 143) && (versionCode < 200)) || (versionCode >= 222)) {
								String pageUrl = site.optString("pageUrl");
								String paid = site.optString("paid");
								if (paid.equals("1") && !Utility.stringIsEmpty(pageUrl)) {
									if (pageUrl.indexOf("?") >= 0) {
										pageUrl = pageUrl + "&fee=1";
									} else {
										pageUrl = pageUrl + "?fee=1";
									}
									site.put("pageUrl", pageUrl);
								}
							}
							filtered.put(site);
						}
					}
				}
				JSONObject filteredList = new JSONObject().accumulate("list", filtered);
				JSONObject ad = siteList.optJSONObject("ad");
				if (ad != null && filteredList != null) {
					filteredList.accumulate("ad", ad);
				}
				result = filteredList;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true only for a non-empty name when the config has "enable" true and a non-empty
	 * "blacklist" holding exactly that name. The config is fetched when none is held or the
	 * elapsed whole minutes reach sourceCacheMinutes. With cacheTime 30, a fetch at t is reused at
	 * t+29 min and repeated at t+30. A failed fetch leaves sourceConfig null, so the next call
	 * tries again.
	 */
	private static boolean isBlacklisted(String sitename) {
		boolean enable = false;
		if (!Utility.stringIsEmpty(sitename)) {
			long time = System.currentTimeMillis();
			if (sourceConfig == null || (time - sourceConfigTime) / 1000L / 60L >= sourceCacheMinutes) {
				sourceConfigTime = time;
				sourceConfig = HttpRequest.httpRequestJSONObject("http://203.0.113.10/moli20/moli-tv/LetvRedis.aspx?method=get&type=source&streamid=920603&encoding=utf8");
			}
			if (sourceConfig != null) {
				enable = sourceConfig.optBoolean("enable");
				sourceCacheMinutes = sourceConfig.optLong("cacheTime");
				if (enable) {
					JSONArray jsonarr = sourceConfig.optJSONArray("blacklist");
					if (jsonarr != null && jsonarr.length() > 0) {
						for (int i = 0; i < jsonarr.length(); ++i) {
							if (sitename.equals(jsonarr.optString(i))) {
								return true;
							}
						}
						return false;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns false when both ids are empty. Otherwise it picks an id through the operator: only
	 * on version code 104 or higher, with the brand or software-provider property equal to a fixed
	 * value, and on a TV, is miopId read from OperatorInfo. An id of 0 selects id_icntv, 1 selects
	 * id_gitv, and any other value leaves playId null.
	 */
	private boolean openDetailPage(int type, int mipType, String id_icntv, String id_gitv) {
		int miopId = -1;
		String playId = null;
		boolean result = false;
		if (!Utility.stringIsEmpty(id_icntv) || !Utility.stringIsEmpty(id_gitv)) {
			boolean xiaomi = false;
			if (Utility.getVersionCode() >= 104) {
				String property = OperatorInfo.getSystemProperty("ro.product.brand");
				xiaomi = Utility.stringIsEmpty(property) ? false : "xiaomi".equalsIgnoreCase(property);
				if (!xiaomi) {
					property = OperatorInfo.getSystemProperty("ro.product.sw.provider");
					xiaomi = Utility.stringIsEmpty(property) ? false : "xiaomi".equalsIgnoreCase(property);
				}
				if (xiaomi && Utility.isTV()) {
					miopId = OperatorInfo.getOperatorId();
				}
			}
			
			Utility.LogD("my", "getOperatorId" + miopId);
			if (miopId == 0) {
				playId = id_icntv;
				Utility.LogD("my", "OPERATOR_ICNTV id=" + (playId != null ? playId : ""));
			} else if (miopId == 1) {
				playId = id_gitv;
				Utility.LogD("my", "OPERATOR_GITV id=" + (playId != null ? playId : ""));
			}
			
			// An event with etype 400 is always logged; tracker failures are caught so they can't
			// stop navigation.
			try {
				Map map = new HashMap();
				map.put("time", String.valueOf(System.currentTimeMillis()));
				map.put("appid", "1002");
				map.put("etype", "400");
				map.put("datatype", String.valueOf(type));
				map.put("miopid", String.valueOf(miopId));
				map.put("mitype", String.valueOf(mipType));
				map.put("id_icntv", Utility.checkNullString(id_icntv));
				map.put("id_gitv", Utility.checkNullString(id_gitv));
				String arguments = BaseSetting.getArguments();
				Object[] args = new Object[] { 1, Utility.SESSIONID_APP, 80, null, null, map, arguments };
				DataPluginDelegate.staticCallMethod("sessionTracker", args);
			} catch (Exception e) {
			}
			
			// An empty playId covers both an unmatched operator and an empty chosen id;
			// OperatorRunnable gets miopId on the UI thread, and the result is true.
			if (Utility.stringIsEmpty(playId)) {
				Utility.runInUIThread(new OperatorRunnable(this, miopId));
				result = true;
			} else {
				try {
					Map map = new HashMap();
					map.put("time", String.valueOf(System.currentTimeMillis()));
					map.put("appid", "1002");
					map.put("etype", "401");
					map.put("datatype", String.valueOf(type));
					map.put("miopid", String.valueOf(miopId));
					map.put("mitype", String.valueOf(mipType));
					map.put("id_icntv", Utility.checkNullString(id_icntv));
					map.put("id_gitv", Utility.checkNullString(id_gitv));
					String arguments = BaseSetting.getArguments();
					Object[] args = new Object[] { 1, Utility.SESSIONID_APP, 80, null, null, map, arguments };
					DataPluginDelegate.staticCallMethod("sessionTracker", args);
				} catch (Exception e) {
				}
				// With the package installed, mipType 0, 1 and 4 each start a different activity;
				// 3 and any other type start nothing and return false. Without the package, a
				// broadcast is sent for every type.
				if (Utility.isAppInstalled("com.mitv.video")) {
					if (mipType == 0) {
						Utility.getCurrentContext().startActivity(
								new Intent("android.intent.action.MITV_VIDEO_DETAILS").putExtra("id", playId).putExtra("invoker", "SampleTV")
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						result = true;
					} else if (mipType == 1) {
						Utility.getCurrentContext().startActivity(
								new Intent("com.mitv.ACTION.VIDEO_ALBUM").putExtra("id", playId).putExtra("invoker", "SampleTV")
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						result = true;
					} else if (mipType == 3) {
					} else if (mipType == 4) {
						Intent it = new Intent();
						it.setAction("android.intent.action.MITV_VIDEO_CINEASTE_WORKS");
						it.putExtra("id", playId);
						it.putExtra("invoker", "SampleTV");
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Utility.getCurrentContext().startActivity(it);
						result = true;
					}
				} else {
					Intent it = new Intent("com.xiaomi.mitv.show_detail_page");
					it.putExtra("mediaID", playId);
					it.putExtra("type", mipType);
					it.putExtra("mediaCi", -1);
					it.putExtra("invoker", 27);
					Utility.getCurrentContext().sendBroadcast(it);
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public final Object call(Object[] args) {
		boolean changed = false;
		try {
			// Fewer than two args returns null. A null array or a non-Integer args[0] throws, is
			// caught below, and also returns null.
			if (args.length > 1) {
				JSONObject json;
				int code = (Integer) args[0];
				Object data = args[1];
				if (((code == 1) || (code == 2)) && data != null && data instanceof JSONObject) {
					json = (JSONObject) data;
					Utility.LogD("my", json.toString());
					// Codes 1 and 2 without either id key fall through and return null.
					if (json.has("mitv_vid_icntv") || json.has("mitv_vid_gitv")) {
						return openDetailPage(code, ConfigParser.getInt(json, "mitv_type", 0), ConfigParser.getString(json, "mitv_vid_icntv"), ConfigParser.getString(json, "mitv_vid_gitv"));
					}
				} else if (code == 100 && data != null && data instanceof String) {
					return ResourceFilter.filter((String) data);
				} else if (code == 10006 && data != null && data instanceof JSONObject) {
					return filterSiteList((JSONObject) data);
				} else if (code == 10011 && data != null && data instanceof JSONObject) {
					json = (JSONObject) data;
					Utility.LogD("my", json.toString());
					if (json.has("mode")) {
						// rand is 0..99 and mode becomes 0 when rand ≥ weight, so a weight of 30
						// keeps the mode about 30% of the time. A weight of 100 or more always
						// keeps it, and 0 or less always clears it. The payload is returned in
						// every case.
						int rand = new Random().nextInt(100);
						// the mode is switched off at random according to the weight
						if (json.has("weight") && rand >= json.optInt("weight")) {
							json.putOpt("mode", 0);
							data = json;
						}
					}
					return data;
				} else if (code == 10003 && data != null && data instanceof JSONObject) {
					// The host is swapped by a string round-trip. If the text fails to parse
					// again, the original data is kept and changed stays false.
					String jsonstr = ((JSONObject) data).toString();
					if (!Utility.stringIsEmpty(jsonstr) && jsonstr.contains("img.legacy-cdn.example")) {
						jsonstr = jsonstr.replace("img.legacy-cdn.example", "img.cdn.example");
						try {
							json = new JSONObject(jsonstr);
						} catch (Exception ex) {
							json = null;
						}
						if (json != null) {
							data = json;
							changed = true;
						}
					}
					int cur = Utility.getVersionCode();
					// Tile insertion applies only to version codes 141–199 or 221–299, and only
					// when args[2] is a string with either channel marker.
					if (((cur >= 141 && cur < 200) || (cur >= 221 && cur < 300))) {
						String channel;
						if (args.length > 2 && args[2] instanceof String) {
							channel = (String) args[2];
						} else {
							channel = null;
						}
						if (channel != null && (channel.contains("&_channel=2") || channel.contains("&_channel=1"))) {
							// data may already be the reparsed copy from the host swap, so both
							// changes land in the same object.
							json = (JSONObject) data;
							if (json.has("image_list")) {
								// A non-array "image_list" throws here, and call then returns null
								// even if the host was swapped.
								JSONArray images = json.getJSONArray("image_list");
								JSONArray withTile = new JSONArray();
								if (images != null) {
									int len = images.length();
									for (int m = 0; m < len; ++m) {
										JSONObject jo = images.getJSONObject(m);
										// an ad tile is inserted before the fourth entry
										if (m == 3) {
											JSONObject tile = new JSONObject();
											String imageUrl = AdTileImage.getImageUrl("mt_playlist_toplist_tile");
											String title = AdTileImage.getAdTitle("mt_playlist_toplist_tile");
											if (BaseSetting.getConfigInt("config_adtileimagethirdbddp", 0) > 0
												&& !Utility.stringIsEmpty(imageUrl)
												&& !Utility.stringIsEmpty(title)) {
												tile.putOpt("id", "");
												tile.putOpt("vd", "0");
												tile.putOpt("title", title);
												tile.putOpt("thumbnail", imageUrl);
												tile.putOpt("type", "9");
												tile.putOpt("tv", "1");
												tile.putOpt("vid", "");
												withTile.put(tile);
												AdTileImage.onAdShow("mt_playlist_toplist_tile");
											}
										}
										withTile.put(jo);
									}
									// changed is set even when no tile was added, so a matching
									// channel always returns the payload.
									changed = true;
								}
								json.putOpt("image_list", withTile);
							}
						}
					}
					// Without a change, null is returned instead of the unchanged payload.
					if (changed) {
						return data;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public final Object callWithMap(Map map) {
		return null;
	}
}
