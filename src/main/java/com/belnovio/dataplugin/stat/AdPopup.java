/*
 * Shows at most one popup ad at a time. load fetches and parses the ad list and downloads the
 * first ad's image on a background thread. show then runs on the UI thread, dismisses any earlier
 * dialog and opens a new one holding the image.
 */
package com.belnovio.dataplugin.stat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.adpartner.AdImageBean;

import java.util.ArrayList;

/** The popup ad: the first ad of an ad URL, shown as an image in a dialog. */
public class AdPopup {
	private Dialog mDialog;

	/** Fetches the ads in the background and shows the first one's image; nothing for an empty url or no ads. */
	public void load(final Context context, final String url) {
		if (Utility.stringIsEmpty(url)) {
			return;
		}
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				ArrayList ads = AdImageBean.parserAdString(HttpRequest.httpRequestString(url));
				// Only the first ad is used; an answer that is not JSON, an empty list or a failed
				// image download all end here with nothing shown.
				final Bitmap image = ads == null || ads.isEmpty() ? null : ((AdImageBean) ads.get(0)).loadImage();
				if (image != null) {
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							show(context, image);
						}
					});
				}
			}
		});
	}

	private void show(Context context, Bitmap image) {
		onDimiss();
		ImageView view = new ImageView(context);
		view.setImageBitmap(image);
		mDialog = new Dialog(context);
		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Does nothing when no dialog is held; show calls it first, so a new popup replaces the old
	 * one.
	 */
	public void onDimiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
