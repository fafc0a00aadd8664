package com.belnovio.dataplugin.stat.scene;

import android.app.Activity;
import android.view.Gravity;

import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.AdFloatingLayer;
import com.belnovio.dataplugin.stat.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Shows the floating-layer ads of a screen when its activity resumes, and removes them on pause. */
public class FloatintLayerAdScene extends BaseScene {
	private static final List<String> LAYERS = Arrays.asList("leftTopLayer", "topAdFloatingLayer", "rightTopLayer", "leftBottomLayer",
			"bottomAdFloatingLayer", "rightBottomLayer");
	private static final int[] GRAVITIES = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT };

	@Override
	public Object handleDetail(Map eventInfoMap) {
		Object context = eventInfoMap.get("context");
		if (!(context instanceof Activity)) {
			return null;
		}
		if ("onResume".equalsIgnoreCase(mEventName)) {
			String name = (String) eventInfoMap.get("name");
			if (Utility.stringIsEmpty(name)) {
				name = context.getClass().getSimpleName();
			}
			Object idValue = Utility.getGlobalVariable("WebVideoActivity".equalsIgnoreCase(name) ? "detailId" : "listId");
			String id = idValue == null ? null : String.valueOf(idValue);
			Utility.runInBackgroundAsync(new FloatintLayerAdScene$1(this, (Activity) context, name, id));
		} else if ("onPause".equalsIgnoreCase(mEventName)) {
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
			if (programList && Utility.stringIsEmpty(idStr)) {
				return "";
			}
			boolean playAll = (programList && (id == -89 || id == -83)) || "TopicListScene".equalsIgnoreCase(className);
			return Setting.getVideoCategoryAdUrl((playAll ? AdPosition.mt_playlist_category_floating : AdPosition.mt_video_category_floating).name(), id);
		} else if ("WebVideoActivity".equalsIgnoreCase(className)) {
			return Utility.stringIsEmpty(idStr) || id <= 0 ? "" : Setting.getVideoDetailsAdUrl(AdPosition.mt_video_detail_floating.name(), id);
		} else if ("CustomActivity".equalsIgnoreCase(className)) {
			return Setting.getMetroAdUrl(AdPosition.mt_metro_floating.name(), idStr);
		}
		return "";
	}

	/** Shows the ads in the layer kept under that global name, made at its corner the first time. */
	void callShowDiffPosAd(Activity activity, ArrayList ads, String layerName) {
		Object layer = Utility.getGlobalVariable(layerName);
		if (!(layer instanceof AdFloatingLayer)) {
			layer = new AdFloatingLayer(GRAVITIES[LAYERS.indexOf(layerName)]);
			setGlobalVarObject(layerName, layer);
		}
		((AdFloatingLayer) layer).show(activity, ads);
	}
}
