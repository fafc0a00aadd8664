/*
 * On an activity's onResume, works out the screen name and its id. A FloatingAdLoader then builds
 * the ad URL in the background, reads the answer from cache or the network, sorts the ads into six
 * position lists and shows each non-empty list in its layer. Layers are AdFloatingLayer objects
 * stored as host globals under the LAYERS names, so they outlive this scene and onPause can find
 * them.
 */
package com.belnovio.dataplugin.stat.scene;

import android.app.Activity;
import android.view.Gravity;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.adpartner.AdImageBean;
import com.belnovio.dataplugin.stat.AdFloatingLayer;
import com.belnovio.dataplugin.stat.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Shows the floating-layer ads of a screen when its activity resumes, and removes them on pause. */
public class FloatintLayerAdScene extends BaseScene {
	/**
	 * Must stay parallel to GRAVITIES: callShowDiffPosAd takes a name's index here and uses the
	 * gravity at the same index.
	 */
	private static final List<String> LAYERS = Arrays.asList("leftTopLayer", "topAdFloatingLayer", "rightTopLayer", "leftBottomLayer",
			"bottomAdFloatingLayer", "rightBottomLayer");
	private static final int[] GRAVITIES = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT };

	@Override
	public Object handleDetail(Map eventInfoMap) {
		Object context = eventInfoMap.get("context");
		// Events without an Activity as context are ignored for both resume and pause.
		if (!(context instanceof Activity)) {
			return null;
		}
		if ("onResume".equalsIgnoreCase(mEventName)) {
			String name = (String) eventInfoMap.get("name");
			if (Utility.stringIsEmpty(name)) {
				// With no name in the event, the activity's simple class name is used, e.g.
				// HomeActivity, which getUrl then matches.
				name = context.getClass().getSimpleName();
			}
			// Detail screens read the detailId global and all other screens read listId; the value
			// is turned into text whatever its type, e.g. Integer 7 becomes "7".
			Object idValue = Utility.getGlobalVariable("WebVideoActivity".equalsIgnoreCase(name) ? "detailId" : "listId");
			String id = idValue == null ? null : String.valueOf(idValue);
			Utility.runInBackgroundAsync(new FloatingAdLoader(this, (Activity) context, name, id));
		} else if ("onPause".equalsIgnoreCase(mEventName)) {
			// Only the views are removed; the layer objects stay in the globals and are reused on
			// the next resume.
			for (String layerName : LAYERS) {
				Object layer = Utility.getGlobalVariable(layerName);
				if (layer instanceof AdFloatingLayer) {
					((AdFloatingLayer) layer).remove();
				}
			}
		}
		return null;
	}

	/** AdPopScene's screen rule with the floating positions; "" for other screens. */
	String getUrl(String className, String idStr) {
		int id = Utility.parseInt(idStr, 1);
		if ("HomeActivity".equalsIgnoreCase(className) || "IndexScene".equalsIgnoreCase(className)) {
			return Setting.getAdUrl(AdPosition.mt_home_floating.name());
		} else if ("ProgramListActivity".equalsIgnoreCase(className) || "WebVideoListScene".equalsIgnoreCase(className) || "TopicListScene".equalsIgnoreCase(className)) {
			boolean programList = "ProgramListActivity".equalsIgnoreCase(className);
			// A program list without an id gets no URL, while the two scene-named lists go on with
			// the parsed id.
			if (programList && Utility.stringIsEmpty(idStr)) {
				return "";
			}
			// Worked example: ProgramListActivity with id -89 or -83, or any TopicListScene, uses
			// the playlist-category position; ProgramListActivity with id 5 uses the
			// video-category one.
			boolean playAll = (programList && (id == -89 || id == -83)) || "TopicListScene".equalsIgnoreCase(className);
			return Setting.getVideoCategoryAdUrl((playAll ? AdPosition.mt_playlist_category_floating : AdPosition.mt_video_category_floating).name(), id);
		} else if ("WebVideoActivity".equalsIgnoreCase(className)) {
			// Details need a positive id: idStr "7" gives the detail URL, while an empty id or id
			// 0 gives "".
			return Utility.stringIsEmpty(idStr) || id <= 0 ? "" : Setting.getVideoDetailsAdUrl(AdPosition.mt_video_detail_floating.name(), id);
		} else if ("CustomActivity".equalsIgnoreCase(className)) {
			// Metro URLs take idStr as text, with neither parsing nor an empty check.
			return Setting.getMetroAdUrl(AdPosition.mt_metro_floating.name(), idStr);
		}
		// An empty result makes FloatingAdLoader stop without loading anything.
		return "";
	}

	/** Shows the ads in the layer kept under that global name, made at its corner the first time. */
	void callShowDiffPosAd(Activity activity, ArrayList ads, String layerName) {
		Object layer = Utility.getGlobalVariable(layerName);
		if (!(layer instanceof AdFloatingLayer)) {
			// The name must be one of LAYERS, whose index picks the gravity; e.g. "rightTopLayer"
			// is index 2, which gives TOP | RIGHT.
			layer = new AdFloatingLayer(GRAVITIES[LAYERS.indexOf(layerName)]);
			setGlobalVarObject(layerName, layer);
		}
		((AdFloatingLayer) layer).show(activity, ads);
	}

	/**
	 * Background task that loads floating-layer ads for one screen and hands each screen position its
	 * own list.
	 */
	static class FloatingAdLoader implements Runnable
	{
		final FloatintLayerAdScene scene;
		final Activity context;
		final String className;
		final String id;

		FloatingAdLoader(FloatintLayerAdScene scene, Activity context, String className, String id)
		{
			this.scene = scene;
			this.context = context;
			this.className = className;
			this.id = id;
		}

		@Override
		public void run()
		{
			// Exits only when the context is missing and the class name is also empty.
			if (context == null && Utility.stringIsEmpty(className))
				return;
			// The two excluded market channels never get floating ads.
			if ("Market_PanasonicMagicMirror".equals(BaseSetting.getMarketChannel()) || "Market_PanasonicMagicMirror_V2".equals(BaseSetting.getMarketChannel()))
				return;
			// The URL also serves as the cache key through its hash, so the same screen and id
			// share one cached answer.
			String url = scene.getUrl(className, id);
			if (!Utility.stringIsEmpty(url))
			{
				// Cache entries are keyed by the URL's hash, with 3600 as the age limit.
				String str = CacheManager.getCacheDataForUrl(String.valueOf(url.hashCode()), CacheManager.CacheDataType.WebVideoData, true, 3600);
				// Fetch from the network only when the cache holds no ad data
				if (Utility.checkWebCacheStringIsEmpty(str) || !str.contains("ads"))
				{
					// Only a non-empty response is cached, so a failed request is retried next time.
					str = HttpRequest.httpRequestString(url);
					if (!Utility.stringIsEmpty(str))
						CacheManager.saveCacheDataForUrl(String.valueOf(url.hashCode()), str, CacheManager.CacheDataType.WebVideoData);
				}
				// Nothing is shown when parsing yields no ads.
				ArrayList ads = AdImageBean.parserAdString(str);
				if (ads == null || ads.size() <= 0)
					return;
				// One list per position, filled in the answer's order, so each layer's weighted
				// pick sees the ads as the server listed them.
				ArrayList leftTopAdList = new ArrayList();
				ArrayList topAdList = new ArrayList();
				ArrayList rightTopAdList = new ArrayList();
				ArrayList leftBottomAdList = new ArrayList();
				ArrayList bottomAdList = new ArrayList();
				ArrayList rightBottomAdList = new ArrayList();
				for (int i = 0; i < ads.size(); i++)
				{
					AdImageBean bean = (AdImageBean)ads.get(i);
					if (bean != null)
					{
						// Ads whose position is empty or names none of the six floating spots are
						// dropped.
						String pos = bean.mAdPos;
						if (!Utility.stringIsEmpty(pos))
						{
							int weight = bean.mWeight;
							// Each ad goes to the first position that matches, so the order of these
							// checks decides ties.
							if (AdFloatingLayer.checkTopAd(pos))
							{
								topAdList.add(bean);
								continue;
							}
							if (AdFloatingLayer.checkBottomAd(pos))
							{
								bottomAdList.add(bean);
								continue;
							}
							if (AdFloatingLayer.checkLeftTopAd(pos))
							{
								leftTopAdList.add(bean);
								continue;
							}
							if (AdFloatingLayer.checkLeftBottomAd(pos))
							{
								leftBottomAdList.add(bean);
								continue;
							}
							if (AdFloatingLayer.checkRightTopAd(pos))
							{
								rightTopAdList.add(bean);
								continue;
							}
							if (AdFloatingLayer.checkRightBottomAd(pos))
								rightBottomAdList.add(bean);
						}
					}
				}
				// Only positions that received ads get a layer shown.
				if (leftTopAdList.size() > 0)
					scene.callShowDiffPosAd(context, leftTopAdList, "leftTopLayer");
				// Layers are shown in this fixed order, and each image downloads on this thread
				// before the next layer starts.
				if (topAdList.size() > 0)
					scene.callShowDiffPosAd(context, topAdList, "topAdFloatingLayer");
				if (rightTopAdList.size() > 0)
					scene.callShowDiffPosAd(context, rightTopAdList, "rightTopLayer");
				if (leftBottomAdList.size() > 0)
					scene.callShowDiffPosAd(context, leftBottomAdList, "leftBottomLayer");
				if (bottomAdList.size() > 0)
					scene.callShowDiffPosAd(context, bottomAdList, "bottomAdFloatingLayer");
				if (rightBottomAdList.size() > 0)
					scene.callShowDiffPosAd(context, rightBottomAdList, "rightBottomLayer");
			}
		}
	}
}
