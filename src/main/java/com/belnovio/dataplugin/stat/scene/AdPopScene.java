/*
 * Picks and shows a popup ad in response to scene and activity events passed to handleDetail. Each
 * event's class name or scene name is mapped by getUrl to an ad URL for an ad position, and
 * showAdPop dismisses the current popup before loading that URL. The popup object lives in a
 * global variable set up by the constructor. A global flag keeps the home popup to one show until
 * dataRecover clears it. After a scene restart the home popup can be shown again, spaced by an
 * interval and capped by a count kept in static fields.
 */
package com.belnovio.dataplugin.stat.scene;

import android.app.Activity;
import android.content.Context;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.AdPopup;
import com.belnovio.dataplugin.stat.Setting;

import java.util.Map;
import java.util.Random;

public class AdPopScene extends BaseScene{

	private static final String HOME_POP_SHOW = "homePopShow";
	
	/**
	 * Key of the global variable that holds the shared AdPopup; the constructor stores it and
	 * getAdPop reads it back through Utility.
	 */
	private static final String AD_POPUP = "adPopup";
	/**
	 * Time in milliseconds of the last home popup shown by the root activity or restart path; zero
	 * means none yet.
	 */
	private long mIndexLastShowTime = 0;
	private int mIndexShowCount = 0;
	/**
	 * Interval in seconds and show limit for the restart path; being static they are shared by
	 * every instance and are only computed while zero or less.
	 */
	private static int mPopupDuration = 0;
	private static int mShowCount = 0;
	
	public AdPopScene(){
		setGlobalVarObject(AD_POPUP, new AdPopup());
	}
	
	/**
	 * Returns null when the global is missing or holds another type, so callers check it before
	 * use.
	 */
	private AdPopup getAdPop(){
		Object pop = Utility.getGlobalVariable(AD_POPUP);
		if(pop != null && pop instanceof AdPopup)
			return (AdPopup)pop;
		return null;
	}
	
	/**
	 * Returns an empty string when the class name matches no branch, when a ProgramListActivity
	 * has no id, or when a WebVideoActivity id is not positive. The list branch picks the playlist
	 * category position for a TopicListScene or for a ProgramListActivity with id -89 or -83, and
	 * the video category position otherwise.
	 */
	private String getUrl(String className, String idStr){
		int id = -1;
		String url = "";
		if("HomeActivity".equalsIgnoreCase(className) || "IndexScene".equalsIgnoreCase(className)){
			url = Setting.getAdUrl(AdPosition.mt_home_popup.name().toLowerCase());
		}else if("ProgramListActivity".equalsIgnoreCase(className) || "WebVideoListScene".equalsIgnoreCase(className) || "TopicListScene".equalsIgnoreCase(className)){
			// Only ProgramListActivity requires an id; the two scene names go on even with an
			// empty id, which is handed to parseInt as is.
			if(!Utility.stringIsEmpty(idStr) || !"ProgramListActivity".equalsIgnoreCase(className)){
				id = Utility.parseInt(idStr, 1);
				boolean playAll = ("ProgramListActivity".equalsIgnoreCase(className) && (id == -89 || id == -83)) || "TopicListScene".equalsIgnoreCase(className);
				url = Setting.getVideoCategoryAdUrl((playAll ? AdPosition.mt_playlist_category_popup.name().toLowerCase() : AdPosition.mt_video_category_popup.name().toLowerCase()), Utility.parseInt(idStr, 1));
			}
		}else if("WebVideoActivity".equalsIgnoreCase(className)){
			if(!Utility.stringIsEmpty(idStr)){
				id = Utility.parseInt(idStr, 1);
				if(id > 0)
					url = Setting.getVideoDetailsAdUrl(AdPosition.mt_video_detail_popup.name().toLowerCase(), id);
			}
		}else if("CustomActivity".equalsIgnoreCase(className)){
			url = Setting.getMetroAdUrl(AdPosition.mt_metro_popup.name().toLowerCase(), idStr);
		}
		return url;
	}
	
	/**
	 * Does nothing for two named market channels. Otherwise the old popup is dismissed first, and
	 * load is called even when getUrl returned an empty string.
	 */
	private void showAdPop(Context context, String activityName, String id){
		if(!"Market_PanasonicMagicMirror".equals(BaseSetting.getMarketChannel()) && !"Market_PanasonicMagicMirror_V2".equals(BaseSetting.getMarketChannel())){
			String url = getUrl(activityName, id);
			if(getAdPop() != null){
				getAdPop().onDimiss();
				getAdPop().load(context, url);
			}
		}
	}
	
	@Override
	public void dataRecover() {
		super.dataRecover();
		setGlobalVarBoolean(HOME_POP_SHOW, false);
		mIndexLastShowTime = 0;
		mIndexShowCount = 0;
		mPopupDuration = 0;
		mShowCount = 0;
	}

	@Override
	public Object handleDetail(Map eventInfoMap) {
		Context context = (Context)eventInfoMap.get("context");
		if(context == null)
			return null;
		String activityName = context.getClass().getSimpleName();
		if(context != null && context instanceof Activity && "HomeActivity".equalsIgnoreCase(activityName)){
			boolean firstSplash = getGlobalVarBoolean("firstSplashShowEnd", false);
			// The home popup waits for the first splash to end and is shown at most once while the
			// flag stays set.
			if(firstSplash && !getGlobalVarBoolean(HOME_POP_SHOW, false)){
				showAdPop(context, activityName, null);
				setGlobalVarBoolean(HOME_POP_SHOW, true);
			}
		}
		if(context != null && context instanceof Activity && "Cocos2dRootActivity".equalsIgnoreCase(activityName)){
			if(!getGlobalVarBoolean(HOME_POP_SHOW, false) && getGlobalVarBoolean("firstSplashShowEnd", false) && getGlobalVarBoolean("homeReady", false)){
				// Recording the time here makes the restart path wait a full interval after this
				// show.
				mIndexLastShowTime = System.currentTimeMillis();
				showAdPop(context, "IndexScene", null);
				setGlobalVarBoolean(HOME_POP_SHOW, true);
			}
		}
		if("lifeCircleScene".equalsIgnoreCase(mEventType)){
			if("onResume".equalsIgnoreCase(mEventName)){
				boolean adReady = getGlobalVarBoolean("adShowReady", false);
				if(adReady){
					String showName = (String)eventInfoMap.get("name");
					// The first matching branch wins: the home scene once, list scenes with a
					// stored list id, any other named scene without an id, and last the restart
					// path, reached when the name is empty or is a home scene that did not
					// qualify.
					if(!Utility.stringIsEmpty(showName) && "IndexScene".equalsIgnoreCase(showName) && getGlobalVarBoolean("firstSplashShowEnd", false) && !getGlobalVarBoolean(HOME_POP_SHOW, false)){
						showAdPop(context, showName, null);
						setGlobalVarBoolean(HOME_POP_SHOW, true);
					}else if(!Utility.stringIsEmpty(showName) && ("topicListScene".equalsIgnoreCase(showName) || "webVideoListScene".equalsIgnoreCase(showName))){
						String listId = Utility.getGlobalVariable("listId") == null ? null : String.valueOf(Utility.getGlobalVariable("listId"));
						if(!Utility.stringIsEmpty(listId))
							showAdPop(context, showName, listId);
					}else if(!Utility.stringIsEmpty(showName) && !"IndexScene".equalsIgnoreCase(showName)){
						showAdPop(context, showName, null);
					}else if(getGlobalVarBoolean("sceneRestart", false) && "com.molitvhd.android".equalsIgnoreCase(context.getPackageName())){
						// Re-show the home popup after a restart, limited by interval and count
						long currentTime = System.currentTimeMillis();
						if(mPopupDuration <= 0){
							int duration = Utility.parseInt(BaseSetting.getConfig("config_popupad_duration", "0"));
							int randTime = new Random().nextInt(20);
							// With no configured duration and a random draw of 5, the interval is
							// (10 + 5) * 60 = 900 seconds; the fallback range is 600 to 1740
							// seconds.
							mPopupDuration = duration > 0 ? duration : ((10 + randTime) * 60);
						}
						if(mShowCount <= 0){
							mShowCount = Utility.parseInt(BaseSetting.getConfig("config_ad_show_count", "0"));
							if(mShowCount <= 0){
								int randCount = new Random().nextInt(3);
								// The fallback limit is 2 to 4 shows.
								mShowCount = 2 + randCount;
							}
						}
						// The counter is checked before it is incremented, so with a limit of 2
						// shows happen at counts 0 and 1. A zero last-show time passes the
						// interval at once.
						if(((currentTime - mIndexLastShowTime) / 1000) >= mPopupDuration && mIndexShowCount < mShowCount){
							Utility.LogD("adPopScene", "from restart show pop ad.show count:" + mIndexShowCount + " /" + mPopupDuration);
							mIndexLastShowTime = currentTime;
							mIndexShowCount ++;
							showAdPop(context, "IndexScene", null);
							setGlobalVarBoolean(HOME_POP_SHOW, true);
						}
						
					}
				}
			}else if("onPause".equalsIgnoreCase(mEventName) || "onDestory".equalsIgnoreCase(mEventName)){
				// Pausing or destroying a scene dismisses any open popup.
				if(getAdPop() != null)
					getAdPop().onDimiss();
			}
		}
		if("subThread".equalsIgnoreCase(mEventType)){
			if(context != null && context instanceof Activity){
				boolean adReady = getGlobalVarBoolean("adShowReady", false);
				if("homeSuccess".equalsIgnoreCase(activityName)){
					boolean firstSplash = getGlobalVarBoolean("firstSplashShowEnd", false);
					if(firstSplash && adReady && !getGlobalVarBoolean(HOME_POP_SHOW, false)){
						showAdPop(context, activityName, null);
						setGlobalVarBoolean(HOME_POP_SHOW, true);
					}
				}
				// List and detail data events carry their ids through global variables; no popup
				// is shown when the id is absent or empty.
				if("programsDataReady".equalsIgnoreCase(mEventName)){
					if(adReady){
						String plistId = Utility.getGlobalVariable("listId") == null ? null : String.valueOf(Utility.getGlobalVariable("listId"));
						if(!Utility.stringIsEmpty(plistId))
							showAdPop(context, activityName, plistId);
					}
				}else if("webVideoSuccess".equalsIgnoreCase(mEventName) || "customDataReady".equalsIgnoreCase(mEventName)){
					if(adReady){
						String videoId = Utility.getGlobalVariable("detailId") == null ? null : String.valueOf(Utility.getGlobalVariable("detailId"));
						if(!Utility.stringIsEmpty(videoId))
							showAdPop(context, activityName, videoId);
					}
				}
			}
		}
		// Activity pauses dismiss the popup only for the listed activities.
		if("lifeCircleActivity".equalsIgnoreCase(mEventType) && "onPause".equals(mEventName)){
			if(context != null){
				if("HomeActivity".equalsIgnoreCase(activityName) || "ProgramListActivity".equalsIgnoreCase(activityName) || "SearchActivity".equalsIgnoreCase(activityName) || "WebVideoActivity".equalsIgnoreCase(activityName) || "CustomActivity".equalsIgnoreCase(activityName)){
					if(getAdPop() != null)
						getAdPop().onDimiss();
				}
			}
		}
		return null;
	}

}
