/* Stand-in for the TV app's ad positions: the names that the plug-in uses. */
package com.belnovio.android.extend.ad;

public enum AdPosition {
	mt_home_popup, mt_video_category_popup, mt_playlist_category_popup, mt_video_detail_popup, mt_metro_popup,
	mt_home_floating, mt_video_category_floating, mt_playlist_category_floating, mt_video_detail_floating, mt_metro_floating,
	mt_floating_top, mt_floating_bottom, mt_floating_left_top, mt_floating_left_bottom, mt_floating_right_top, mt_floating_right_bottom
}
