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
	public static long sourceCacheMinutes = 30L;
	
	private static Object filterSiteList(JSONObject paramJSONObject) {
		JSONObject jsonobj1 = paramJSONObject;
		
		try {
			int versionCode = Utility.getVersionCode();
			JSONArray jsonarr1 = new JSONArray();
			JSONArray jsonarr2 = paramJSONObject.optJSONArray("list");
			if (jsonarr2 != null && jsonarr2.length() > 0) {
				for (int i = 0; i < jsonarr2.length(); ++i) {
					JSONObject jsonobj2 = jsonarr2.optJSONObject(i);
					if (jsonobj2 != null) {
						if (!isBlacklisted(jsonobj2.optString("siteName"))) {
							if (((versionCode >= 143) && (versionCode < 200)) || (versionCode >= 222)) {
								String s1 = jsonobj2.optString("pageUrl");
								String s2 = jsonobj2.optString("paid");
								if (s2.equals("1") && !Utility.stringIsEmpty(s1)) {
									if (s1.indexOf("?") >= 0) {
										s1 = s1 + "&fee=1";
									} else {
										s1 = s1 + "?fee=1";
									}
									jsonobj2.put("pageUrl", s1);
								}
							}
							jsonarr1.put(jsonobj2);
						}
					}
				}
				JSONObject jsonobj3 = new JSONObject().accumulate("list", jsonarr1);
				JSONObject jsonobj4 = paramJSONObject.optJSONObject("ad");
				if (jsonobj4 != null && jsonobj3 != null) {
					jsonobj3.accumulate("ad", jsonobj4);
				}
				jsonobj1 = jsonobj3;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return jsonobj1;
	}
	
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
	
	private boolean openDetailPage(int type, int mipType, String id_icntv, String id_gitv) {
		int miopId = -1;
		String playId = null;
		boolean result = false;
		if (!Utility.stringIsEmpty(id_icntv) || !Utility.stringIsEmpty(id_gitv)) {
			boolean xiaomi = false;
			if (Utility.getVersionCode() >= 104) {
				String ss = OperatorInfo.getSystemProperty("ro.product.brand");
				xiaomi = Utility.stringIsEmpty(ss) ? false : "xiaomi".equalsIgnoreCase(ss);
				if (!xiaomi) {
					ss = OperatorInfo.getSystemProperty("ro.product.sw.provider");
					xiaomi = Utility.stringIsEmpty(ss) ? false : "xiaomi".equalsIgnoreCase(ss);
				}
				if (xiaomi && Utility.isTV()) {
					miopId = OperatorInfo.getOperatorId();
				}
			}
			
			Utility.LogD("my", "getOperatorId" + miopId);
			if (miopId == 0) {
				playId = id_icntv;
				Utility.LogD("my", new StringBuilder("OPERATOR_ICNTV id=").append(playId != null ? playId : "").toString());
			} else if (miopId == 1) {
				playId = id_gitv;
				Utility.LogD("my", new StringBuilder("OPERATOR_GITV id=").append(playId != null ? playId : "").toString());
			}
			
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
				Object[] args = new Object[] { 1, Utility.SESSIONID_APP, Integer.valueOf(80), null, null, map, arguments };
				DataPluginDelegate.staticCallMethod("sessionTracker", args);
			} catch (Exception e) {
			}
			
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
					Object[] args = new Object[] { 1, Utility.SESSIONID_APP, Integer.valueOf(80), null, null, map, arguments };
					DataPluginDelegate.staticCallMethod("sessionTracker", args);
				} catch (Exception e) {
				}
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
		int i = 0;
		try {
			if (args.length > 1) {
				JSONObject json;
				int v = ((Integer) args[0]).intValue();
				Object generator = args[1];
				if (((v == 1) || (v == 2)) && generator != null && generator instanceof JSONObject) {
					json = (JSONObject) generator;
					Utility.LogD("my", json.toString());
					if (json.has("mitv_vid_icntv") || json.has("mitv_vid_gitv")) {
						return openDetailPage(v, ConfigParser.getInt(json, "mitv_type", 0), ConfigParser.getString(json, "mitv_vid_icntv"), ConfigParser.getString(json, "mitv_vid_gitv"));
					}
				} else if (v == 100 && generator != null && generator instanceof String) {
					return ResourceFilter.filter((String) generator);
				} else if (v == 10006 && generator != null && generator instanceof JSONObject) {
					return filterSiteList((JSONObject) generator);
				} else if (v == 10011 && generator != null && generator instanceof JSONObject) {
					json = (JSONObject) generator;
					Utility.LogD("my", json.toString());
					if (json.has("mode")) {
						Utility.getVersionCode();
						int rand = new Random().nextInt(100);
						json.optInt("mode");
						// the mode is switched off at random according to the weight
						if (json.has("weight") && rand >= json.optInt("weight")) {
							json.putOpt("mode", 0);
							generator = json;
						}
					}
					return generator;
				} else if (v == 10003 && generator != null && generator instanceof JSONObject) {
					String jsonstr = ((JSONObject) generator).toString();
					if (!Utility.stringIsEmpty(jsonstr) && jsonstr.contains("img.legacy-cdn.example")) {
						jsonstr = jsonstr.replace("img.legacy-cdn.example", "img.cdn.example");
						try {
							json = new JSONObject(jsonstr);
						} catch (Exception ex) {
							json = null;
						}
						if (json != null) {
							generator = json;
							i = 1;
						}
					}
					int cur = Utility.getVersionCode();
					if (((cur >= 141 && cur < 200) || (cur >= 221 && cur < 300))) {
						String channel;
						if (args.length > 2 && args[2] instanceof String) {
							channel = (String) args[2];
						} else {
							channel = null;
						}
						if (channel != null && (channel.contains("&_channel=2") || channel.contains("&_channel=1"))) {
							json = (JSONObject) generator;
							if (json.has("image_list")) {
								JSONArray arr;
								JSONArray narr = null;
								arr = json.getJSONArray("image_list");
								narr = new JSONArray();
								if (arr != null) {
									int len = arr.length();
									for (int m = 0; m < len; ++m) {
										JSONObject jo = arr.getJSONObject(m);
										// an ad tile is inserted before the fourth entry
										if (m == 3) {
											JSONObject json2 = new JSONObject();
											String imageUrl = AdTileImage.getImageUrl("mt_playlist_toplist_tile");
											String title = AdTileImage.getAdTitle("mt_playlist_toplist_tile");
											if (BaseSetting.getConfigInt("config_adtileimagethirdbddp", 0) > 0
												&& !Utility.stringIsEmpty(imageUrl)
												&& !Utility.stringIsEmpty(title)) {
												json2.putOpt("id", "");
												json2.putOpt("vd", "0");
												json2.putOpt("title", title);
												json2.putOpt("thumbnail", imageUrl);
												json2.putOpt("type", "9");
												json2.putOpt("tv", "1");
												json2.putOpt("vid", "");
												narr.put(json2);
												AdTileImage.onAdShow("mt_playlist_toplist_tile");
											}
										}
										narr.put(jo);
									}
									i = 1;
								}
								json.putOpt("image_list", narr);
							}
						}
					}
					if (i != 0) {
						return generator;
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
