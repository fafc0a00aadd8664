/* Stand-in for the TV app's HTTP helper: a plain GET, the body as UTF-8 text. */
package com.belnovio.android.net.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class HttpRequest {
	/** The body of a successful GET, or null on any failure. */
	public static String httpRequestString(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONObject httpRequestJSONObject(String url) {
		try {
			return new JSONObject(httpRequestString(url));
		} catch (Exception e) {
			return null;
		}
	}
}
