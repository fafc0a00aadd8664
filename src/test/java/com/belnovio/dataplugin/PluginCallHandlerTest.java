/*
 * Drives PluginCallHandler.call with numeric codes and JSON or string arguments under
 * Robolectric's television configuration, then checks the results and what the call leaves behind:
 * started activities, broadcasts, toasts, sessionTracker log lines and HTTP requests. Before each
 * test, an HttpServer is started over the folder named by the data system property, the static
 * sourceConfig is cleared and a default product brand is set. After each test, the server is
 * stopped and the ad-tile property is cleared. Every call goes through the call helper, which runs
 * HostExample.settle before any assertion looks at the results.
 */
package com.belnovio.dataplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PluginCallHandlerTest {
	/**
	 * The Robolectric application. Its shadow records started activities and broadcasts, and its
	 * package manager lets tests install, delete and re-version packages.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		server = StandInServer.start(new File(System.getProperty("data")));
		// sourceConfig is static, so a value preset by one test, as in the site-list test, would
		// otherwise be seen by the next.
		PluginCallHandler.sourceConfig = null;
		ShadowSystemProperties.override("ro.product.brand", "xiaomi");
	}

	@After
	public void stop() {
		server.stop(0);
		// This is set by the ad-tile test. Clearing it here keeps later tests without the tile
		// even when that test fails midway.
		System.clearProperty("config_adtileimagethirdbddp");
	}

	/**
	 * Wraps the arguments in the varargs array of a fresh handler's call and runs
	 * HostExample.settle before returning. The call's result is returned unchanged.
	 */
	private static Object call(Object... args) throws Exception {
		Object result = new PluginCallHandler().call(args);
		HostExample.settle();
		return result;
	}

	/**
	 * Casts to JSONObject, so a null or non-object result fails the test with an exception rather
	 * than an assertion.
	 */
	private static JSONArray array(Object result, String key) throws Exception {
		return ((JSONObject) result).getJSONArray(key);
	}

	@Test
	public void detailPageOpensTheOperatorsId() throws Exception {
		ShadowSystemProperties.override("ro.tv.operator", "icntv");
		PackageInfo video = new PackageInfo();
		video.packageName = "com.mitv.video";
		shadowOf(app.getPackageManager()).installPackage(video);
		// This array is indexed by mitv_type. Entries 2 and 3 stay empty because the loop only
		// tries types 0, 1 and 4.
		String[] actions = { "android.intent.action.MITV_VIDEO_DETAILS", "com.mitv.ACTION.VIDEO_ALBUM", "", "", "android.intent.action.MITV_VIDEO_CINEASTE_WORKS" };
		for (int type : new int[] { 0, 1, 4 }) {
			// With this operator, the started activity must carry i1 as its id extra. The other
			// id, g1, must not be used.
			assertEquals(true, call(1, new JSONObject("{mitv_vid_icntv: i1, mitv_vid_gitv: g1, mitv_type: " + type + "}")));
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(actions[type], started.getAction());
			assertEquals("i1", started.getStringExtra("id"));
		}
		// The sixth line logged under this tag across the three calls must start with etype=401.
		// Utility.sessionTracker writes "etype=" followed by the event's etype.
		assertTrue(ShadowLog.getLogsForTag("sessionTracker").get(5).msg.startsWith("etype=401"));

		// This switches to another brand and operator and removes the video package. The same kind
		// of input must then go out as a broadcast carrying g1 as mediaID, instead of starting an
		// activity.
		ShadowSystemProperties.override("ro.product.brand", "other");
		ShadowSystemProperties.override("ro.product.sw.provider", "Xiaomi");
		ShadowSystemProperties.override("ro.tv.operator", "gitv");
		shadowOf(app.getPackageManager()).deletePackage("com.mitv.video");
		assertEquals(true, call(2, new JSONObject("{mitv_vid_icntv: i1, mitv_vid_gitv: g1, mitv_type: 1}")));
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.xiaomi.mitv.show_detail_page", sent.getAction());
		assertEquals("g1", sent.getStringExtra("mediaID"));
	}

	@Test
	public void detailPageWithoutTheOperatorsIdShowsAToast() throws Exception {
		// Both operator values are tried with only the g1 id present. Clearing the log before each
		// call makes the size check count that call alone.
		for (String operator : new String[] { "icntv", "unknown" }) {
			ShadowSystemProperties.override("ro.tv.operator", operator);
			ShadowLog.clear();
			assertEquals(true, call(1, new JSONObject("{mitv_vid_gitv: g1}")));
			assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
			// Exactly one sessionTracker line is expected here, where a successful call logs more.
			assertEquals("etype 400 only", 1, ShadowLog.getLogsForTag("sessionTracker").size());
		}
		// Neither toast case may start an activity or send a broadcast.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void resourceFilterReplacesTheLegacyCdn() throws Exception {
		// Code 100 swaps only the legacy host inside the string and keeps the text around it. With
		// no argument, the call must return null.
		assertEquals("a http://img.cdn.example/1.jpg b", call(100, "a http://img.legacy-cdn.example/1.jpg b"));
		assertNull(call(100));
	}

	@Test
	public void siteListDropsBlacklistedSitesAndMarksPaidPages() throws Exception {
		// Four sites are given: siteB has no pageUrl, siteA and siteC are paid, and siteD is not.
		String input = "{list: [{siteName: siteA, pageUrl: 'http://a/?x=1', paid: '1'}, {siteName: siteB},"
				+ " {siteName: siteC, pageUrl: 'http://c/', paid: '1'}, {siteName: siteD, pageUrl: 'http://d/'}], ad: {k: 1}}";
		JSONObject result = (JSONObject) call(10006, new JSONObject(input));
		JSONArray list = result.getJSONArray("list");
		// Index 0 is siteA and index 1 is siteC, so the entry dropped is siteB. siteD stays as the
		// third entry.
		assertEquals(3, list.length());
		// fee=1 is joined with & when the url already has a query, as for ?x=1. A url without a
		// query gets ?fee=1.
		assertEquals("http://a/?x=1&fee=1", list.getJSONObject(0).getString("pageUrl"));
		assertEquals("http://c/?fee=1", list.getJSONObject(1).getString("pageUrl"));
		assertEquals(1, result.getJSONObject("ad").getInt("k"));
		JSONObject empty = new JSONObject("{list: []}");
		// An empty list must come back as the very same object.
		assertSame(empty, call(10006, empty));

		// This config is preset with a current sourceConfigTime. With it, all four sites must come
		// back, siteB included.
		PluginCallHandler.sourceConfig = new JSONObject("{enable: false, cacheTime: 30, blacklist: [siteB]}");
		PluginCallHandler.sourceConfigTime = System.currentTimeMillis();
		for (int version : new int[] { 142, 199, 210, 222 }) {
			// The version code is changed through Robolectric's mutable package info, which is
			// what Utility.getVersionCode reads.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = version;
			list = array(call(10006, new JSONObject(input)), "list");
			assertEquals(4, list.length());
			// Paid siteC at index 2 must get fee=1 only at version codes 199 and 222, not at 142
			// or 210.
			assertEquals(version == 199 || version == 222, list.getJSONObject(2).getString("pageUrl").endsWith("fee=1"));
		}
	}

	@Test
	public void modeIsSwitchedOffWhenTheDrawReachesTheWeight() throws Exception {
		// With weight 0 the mode must drop to 0. With weight 100, or with no weight, it must stay
		// at 2.
		assertEquals(0, ((JSONObject) call(10011, new JSONObject("{mode: 2, weight: 0}"))).getInt("mode"));
		assertEquals(2, ((JSONObject) call(10011, new JSONObject("{mode: 2, weight: 100}"))).getInt("mode"));
		assertEquals(2, ((JSONObject) call(10011, new JSONObject("{mode: 2}"))).getInt("mode"));
	}

	@Test
	public void cdnIsReplacedAndTheAdTileGoesBeforeTheFourthImage() throws Exception {
		final AtomicInteger shows = new AtomicInteger();
		// HttpServer sends a request to the context with the longest matching path. Requests to
		// /report/show therefore reach this counter instead of the file handler, and are answered
		// 200 with no body.
		server.createContext("/report/show", exchange -> {
			shows.incrementAndGet();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		String input = "{image_list: [{id: 1, p: 'http://img.legacy-cdn.example/1'}, {id: 2}, {id: 3}, {id: 4}]}";
		// Without the tile property, the four images stay and only the legacy host in p is
		// replaced.
		JSONArray images = array(call(10003, new JSONObject(input), "&_channel=1"), "image_list");
		assertEquals(4, images.length());
		assertEquals("http://img.cdn.example/1", images.getJSONObject(0).getString("p"));

		System.setProperty("config_adtileimagethirdbddp", "1");
		// Channels 1 and 2 must each insert the tile at index 3, ahead of the fourth image, for
		// five images in all. Each of these calls must also send one show report, giving two in
		// total.
		for (String channel : new String[] { "&_channel=1", "&_channel=2" }) {
			images = array(call(10003, new JSONObject(input), channel), "image_list");
			assertEquals(5, images.length());
			assertEquals("Top list tile", images.getJSONObject(3).getString("title"));
			assertEquals("http://203.0.113.10/img/ad.png", images.getJSONObject(3).getString("thumbnail"));
		}
		assertEquals(2, shows.get());
		// Channel 3 gets no tile, and an empty image_list with no channel argument gives null.
		assertEquals(4, array(call(10003, new JSONObject(input), "&_channel=3"), "image_list").length());
		assertNull(call(10003, new JSONObject("{image_list: []}")));
	}
}
