/*
 * Turns the ad server's JSON answer into beans and fetches their images. parserAdString copies
 * each entry of the "ads" array into position, weight, image URL, title and show-report URL.
 * loadImage later downloads and decodes the image on the calling thread.
 */
package com.belnovio.dataplugin.adpartner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** One image ad of the ad server's answer. */
public class AdImageBean {
	public String mAdPos;
	public int mWeight;
	public String mImageUrl;
	public String mTitle;
	public String mShowUrl;

	/** The ads of the answer's "ads" array; null when the answer is no JSON. */
	public static ArrayList parserAdString(String s) {
		try {
			JSONArray ads = new JSONObject(s).optJSONArray("ads");
			ArrayList list = new ArrayList();
			// A missing "ads" array gives an empty list, not null; an entry that is not an object
			// makes getJSONObject throw, and the whole result becomes null.
			for (int i = 0; ads != null && i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				AdImageBean bean = new AdImageBean();
				bean.mAdPos = ad.optString("pos");
				// The weight defaults to 1, so an ad without one still takes part in
				// AdFloatingLayer's weighted pick.
				bean.mWeight = ad.optInt("weight", 1);
				bean.mImageUrl = ad.optString("img");
				bean.mTitle = ad.optString("title");
				bean.mShowUrl = ad.optString("show");
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** The ad's image, fetched from its URL; null when it can't be had. Not for the UI thread. */
	public Bitmap loadImage() {
		try {
			InputStream in = new URL(mImageUrl).openStream();
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			return image;
		} catch (Exception e) {
			return null;
		}
	}
}
