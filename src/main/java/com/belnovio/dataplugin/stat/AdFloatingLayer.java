/*
 * Shows one ad image at an edge or corner of an activity's content view, one view per layer. The
 * static check methods tell which of the six floating positions a position string names. show
 * picks an ad by weight and downloads its image on the calling thread. It then swaps the layer's
 * old view for a wrap-content ImageView at the layer's gravity on the UI thread.
 */
package com.belnovio.dataplugin.stat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.adpartner.AdImageBean;

import java.util.List;
import java.util.Random;

/** One floating ad layer: an ad image over an activity's content, at the layer's corner. */
public class AdFloatingLayer {
	private final int gravity;
	/**
	 * The view this layer added last, or null after remove.
	 */
	private ImageView mView;

	public AdFloatingLayer(int gravity) {
		this.gravity = gravity;
	}

	public static boolean checkTopAd(String pos) {
		// The comparison ignores case, so "MT_FLOATING_TOP" also matches.
		return AdPosition.mt_floating_top.name().equalsIgnoreCase(pos);
	}

	public static boolean checkBottomAd(String pos) {
		return AdPosition.mt_floating_bottom.name().equalsIgnoreCase(pos);
	}

	public static boolean checkLeftTopAd(String pos) {
		return AdPosition.mt_floating_left_top.name().equalsIgnoreCase(pos);
	}

	public static boolean checkLeftBottomAd(String pos) {
		return AdPosition.mt_floating_left_bottom.name().equalsIgnoreCase(pos);
	}

	public static boolean checkRightTopAd(String pos) {
		return AdPosition.mt_floating_right_top.name().equalsIgnoreCase(pos);
	}

	public static boolean checkRightBottomAd(String pos) {
		return AdPosition.mt_floating_right_bottom.name().equalsIgnoreCase(pos);
	}

	/** Shows one of the ads, picked by weight, in place of the layer's last one. Not for the UI thread. */
	public void show(final Activity activity, List ads) {
		final AdImageBean ad = pick(ads);
		final Bitmap image = ad.loadImage();
		if (image == null) {
			// A failed download shows nothing and leaves the previous ad of this layer in place.
			return;
		}
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				remove();
				mView = new ImageView(activity);
				mView.setImageBitmap(image);
				mView.setContentDescription(ad.mTitle);
				// The content root is a FrameLayout, which is why FrameLayout.LayoutParams carries
				// the gravity.
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
			}
		});
	}

	/** A random ad, each as likely as its weight; the first when no ad has a weight. */
	private static AdImageBean pick(List ads) {
		int total = 0;
		for (Object ad : ads) {
			total += Math.max(((AdImageBean) ad).mWeight, 0);
		}
		// Worked example: weights 2, 0, 3 give total 5. A draw of 0 or 1 goes below zero at the
		// first ad; a draw of 2, 3 or 4 stays at 0 or above through the first two and goes
		// negative at the third. So the odds are 2/5 and 3/5. Negative weights count as 0.
		int draw = total > 0 ? new Random().nextInt(total) : 0;
		for (Object ad : ads) {
			draw -= Math.max(((AdImageBean) ad).mWeight, 0);
			if (draw < 0) {
				return (AdImageBean) ad;
			}
		}
		// Reached only when no weight is positive: draw is then 0 and never drops below zero.
		return (AdImageBean) ads.get(0);
	}

	public void remove() {
		if (mView != null && mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		// Cleared even when the view had no parent, so the next show starts without a stale
		// reference.
		mView = null;
	}
}
