/*
 * Runs the plug-in as the TV app would, inside Robolectric, and prints what it does. It applies
 * host.properties, loads the preview list and DB config, and replays each file under input as a
 * PluginCallHandler call. It then sends lifecycle events to the popup and floating-ad scenes.
 * After each step it prints started activities, broadcasts, toasts, sessionTracker logs, dialogs
 * and the position of each floating view. ConfigLoadsTest reuses settle.
 */
package com.belnovio.dataplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.scene.AdPopScene;
import com.belnovio.dataplugin.stat.scene.BaseScene;
import com.belnovio.dataplugin.stat.scene.FloatintLayerAdScene;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The TV app's part (see README), left out of the plain test run: mvn -B test -Dtest=HostExample [-Ddata=folder]. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class HostExample {
	/**
	 * Empty activities whose simple class names are the screen names the scenes match on.
	 */
	public static class HomeActivity extends Activity {
	}

	public static class ProgramListActivity extends Activity {
	}

	public static class WebVideoActivity extends Activity {
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** Waits for the plug-in's background work and runs what it posted to the UI thread, a few rounds deep. */
	static void settle() throws InterruptedException {
		// Several rounds, because a background task may post to the UI thread, which may start
		// more background work. Each round waits up to 30 s for a marker task, then runs the main
		// looper's due tasks. Delayed posts such as timeoutTask stay queued, since idle does not
		// advance the clock.
		for (int round = 0; round < 4; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			Utility.runInBackgroundAsync(done::countDown);
			done.await(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Map<String, Object> event(Activity activity, String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A null name, as send passes, makes FloatintLayerAdScene fall back to the activity's
		// class name.
		map.put("context", activity);
		map.put("name", name);
		return map;
	}

	@Test
	public void runAsTheTvApp() throws Exception {
		File data = new File(System.getProperty("data"));
		HttpServer server = StandInServer.start(data);
		Properties host = new Properties();
		host.load(new FileInputStream(new File(data, "host.properties")));
		// The installed key adds a package to the shadow package manager, ro.* keys override
		// system properties, and every other key becomes a Java system property.
		for (String key : host.stringPropertyNames()) {
			if (key.equals("installed")) {
				PackageInfo info = new PackageInfo();
				info.packageName = host.getProperty(key);
				shadowOf(app.getPackageManager()).installPackage(info);
			} else if (key.startsWith("ro.")) {
				ShadowSystemProperties.override(key, host.getProperty(key));
			} else {
				System.setProperty(key, host.getProperty(key));
			}
		}
		CibnPreviewManager.load();
		DbConfigHolder.load();
		settle();
		System.out.println("== preview-ad list: loaded=" + CibnPreviewManager.loaded + ", " + CibnPreviewManager.cibnPreviews.size() + " ads");
		for (AdItem ad : CibnPreviewManager.cibnPreviews) {
			System.out.println("  " + ad.id + " url=" + ad.url + " mzurl=" + ad.mzUrl + " time=" + ad.startTime + ".." + ad.endTime + " bp=" + ad.bp
					+ " c=" + ad.count + " cp=" + ad.percent + " weights=" + ad.weights + " percents=" + ad.percents);
		}
		System.out.println("== DB config: log=" + DbConfigHolder.log + " config=" + (DbConfigHolder.config == null ? null : DbConfigHolder.config.json));
		File[] inputs = new File(data, "input").listFiles();
		// Sorted so the calls replay in file-name order; the order is by text, so "10" sorts
		// before "2".
		Arrays.sort(inputs);
		for (File input : inputs) {
			call(input);
		}
		// listId and detailId give the ids getUrl receives: "5" for lists and "7" for details; the
		// two flags are set before any scene event is sent.
		Utility.setGlobalVariable("firstSplashShowEnd", true);
		Utility.setGlobalVariable("adShowReady", true);
		Utility.setGlobalVariable("listId", "5");
		Utility.setGlobalVariable("detailId", "7");
		AdPopScene popup = new AdPopScene();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		send(popup, "lifeCircleActivity", "onResume", home);
		// Each pause follows its resume, so the output shows views appearing and then being
		// removed.
		send(popup, "lifeCircleActivity", "onPause", home);
		send(popup, "subThread", "programsDataReady", Robolectric.buildActivity(ProgramListActivity.class).setup().get());
		send(popup, "subThread", "webVideoSuccess", Robolectric.buildActivity(WebVideoActivity.class).setup().get());
		FloatintLayerAdScene floating = new FloatintLayerAdScene();
		send(floating, "lifeCircleActivity", "onResume", home);
		send(floating, "lifeCircleActivity", "onPause", home);
		server.stop(0);
	}

	private void call(File input) throws Exception {
		List<String> lines = Files.readAllLines(input.toPath());
		// The leading digits of the file name become the call's code, e.g. "12-detail.txt" gives
		// 12; a name without leading digits fails in parseInt.
		int code = Integer.parseInt(input.getName().replaceAll("^(\\d+).*", "$1"));
		// The first line is passed as a JSONObject when it starts with "{" and otherwise as plain
		// text; an optional second line becomes a third argument.
		Object arg = lines.get(0).trim().startsWith("{") ? new JSONObject(lines.get(0)) : lines.get(0);
		Object[] args = lines.size() > 1 ? new Object[] { code, arg, lines.get(1) } : new Object[] { code, arg };
		// Counts are taken before the call, so only the broadcasts and toasts this call caused get
		// printed.
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		int toasts = ShadowToast.shownToastCount();
		ShadowLog.clear();
		Object result = new PluginCallHandler().call(args);
		settle();
		System.out.println("== call " + input.getName() + ": " + result);
		// getNextStartedActivity removes what it returns, so each started activity is printed
		// once.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("  started " + started.getAction() + " " + started.getExtras());
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent broadcast : sent.subList(broadcasts, sent.size())) {
			System.out.println("  sent " + broadcast.getAction() + " " + broadcast.getExtras());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sessionTracker")) {
			System.out.println("  sessionTracker " + item.msg);
		}
	}

	private void send(BaseScene scene, String type, String name, Activity activity) throws Exception {
		// Dialog count before the event, so the output shows only popups this event opened.
		int shown = ShadowDialog.getShownDialogs().size();
		scene.handle(type, name, event(activity, null));
		settle();
		System.out.println("== " + scene.getClass().getSimpleName() + " " + type + "/" + name + " on " + activity.getClass().getSimpleName()
				+ ": popups shown " + (ShadowDialog.getShownDialogs().size() - shown) + ", one showing " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View layer = content.getChildAt(i);
			// Every child of the content view is taken as a floating layer, and its gravity gives
			// the position: TOP | RIGHT prints "top right", BOTTOM | CENTER_HORIZONTAL prints
			// "bottom middle".
			int gravity = ((FrameLayout.LayoutParams) layer.getLayoutParams()).gravity;
			int across = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			System.out.println("  floating ad '" + layer.getContentDescription() + "' at " + ((gravity & Gravity.TOP) == Gravity.TOP ? "top " : "bottom ")
					+ (across == Gravity.LEFT ? "left" : across == Gravity.RIGHT ? "right" : "middle"));
		}
	}
}
