/*
 * Loads the database configuration, but only when the startup response allows it. A startup
 * request, built from DbConfigHolder's host and the BaseSetting arguments, gives a mode and a log
 * value. Mode 7 is handled like mode 3, and only mode 3 with a non-empty log goes on to read the
 * cached config (age limit 21600) or fetch it in two requests. Success stores a DbConfig and a
 * timestamp, then runs fallbackTask; a missing config calls onConfigLoadFailed. Any Throwable is
 * silently dropped.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

final class DbConfigLoader implements Runnable
{
	@Override
	public final void run() {
		Utility.LogD("DbHandler", "DbHandler mLoadConfigRunnable");
		try {
			JSONObject startup = ConfigParser.parseJson(HttpRequest.httpRequestString(String.format("http://%s/getad.aspx?p=%s&%s",
					DbConfigHolder.getHost(), "startup", BaseSetting.getArguments())));
			int mode = ConfigParser.getInt(startup, "mode", 0);
			// The log value is stored even when the mode ends the load here.
			DbConfigHolder.log = ConfigParser.getString(startup, "log");
			if (mode == 7) {
				mode = 3;
			}
			if ((mode == 3) && (!Utility.stringIsEmpty(DbConfigHolder.log))) {
				JSONObject json = ConfigParser.parseJson(ConfigParser.readCache("http://203.0.113.10/moli20/moli-tv/LetvRedis.aspx?method=get&type=mdb&streamid=0001",
						21600));
				if (json == null) {
					String url = HttpRequest.httpRequestString("http://203.0.113.10/moli20/moli-tv/LetvRedis.aspx?method=get&type=mdb&streamid=0001");
					if (!Utility.stringIsEmpty(url)) {
						String configString = HttpRequest.httpRequestString(url);
						json = ConfigParser.parseJson(configString);
						if (json != null) {
							ConfigParser.writeCache("http://203.0.113.10/moli20/moli-tv/LetvRedis.aspx?method=get&type=mdb&streamid=0001", configString);
						}
					}
				}
				if (json != null) {
					DbConfigHolder.config = new DbConfig(json);
					DbConfigHolder.lastUpdateTime = System.currentTimeMillis();
					DbConfigHolder.fallbackTask.run();
				} else {
					DbConfigHolder.onConfigLoadFailed();
				}
			}
		} catch (Throwable e) {
		}
	}
}
