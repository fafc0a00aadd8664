/*
 * Feeds lifecycle and sub-thread events to AdPopScene and FloatintLayerAdScene through
 * BaseScene.handle under Robolectric, then counts the dialogs or views they add. Before each test,
 * an HttpServer is started over the data folder, dataRecover is called on the popup scene, and
 * global variables are set in Utility's shared map: firstSplashShowEnd, adShowReady, sceneRestart,
 * listId and detailId. After each test, the server is stopped and the channel property is cleared.
 * send reads the shown-dialog count, hands the scene an event from HostExample.event, runs
 * HostExample.settle and returns the difference.
 */
package com.belnovio.dataplugin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.HostExample.HomeActivity;
import com.belnovio.dataplugin.HostExample.ProgramListActivity;
import com.belnovio.dataplugin.HostExample.WebVideoActivity;
import com.belnovio.dataplugin.stat.scene.AdPopScene;
import com.belnovio.dataplugin.stat.scene.BaseScene;
import com.belnovio.dataplugin.stat.scene.FloatintLayerAdScene;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
	/**
	 * JUnit 4 makes a new test instance for each test method, so each test gets its own popup
	 * scene. Tests that need a second round call dataRecover on it again.
	 */
	private final AdPopScene popup = new AdPopScene();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		server = StandInServer.start(new File(System.getProperty("data")));
		popup.dataRecover();
		Utility.setGlobalVariable("firstSplashShowEnd", true);
		Utility.setGlobalVariable("adShowReady", true);
		Utility.setGlobalVariable("sceneRestart", false);
		// The list test later sets listId to 6 and expects no popup. It then passes null, which
		// removes the key from the map.
		Utility.setGlobalVariable("listId", "5");
		Utility.setGlobalVariable("detailId", "7");
	}

	@After
	public void stop() {
		server.stop(0);
		// The list test sets a channel under which no home popup may show.
		// BaseSetting.getMarketChannel reads this property and falls back to Market_Default when
		// it is absent.
		System.clearProperty("channel");
	}

	private static <T extends Activity> T activity(Class<T> type) {
		// setup takes the activity through create, start and resume. Its content view therefore
		// exists before any event is sent.
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Sends the event and gives how many popups it showed. */
	private static int send(BaseScene scene, String type, String name, Activity activity, String sceneName) throws Exception {
		// ShadowDialog keeps every dialog shown since the test began. Taking the difference counts
		// only those shown by this one event.
		int before = ShadowDialog.getShownDialogs().size();
		scene.handle(type, name, HostExample.event(activity, sceneName));
		HostExample.settle();
		return ShadowDialog.getShownDialogs().size() - before;
	}

	@Test
	public void homePopupShowsOncePerSessionAndPauseDismissesIt() throws Exception {
		HomeActivity home = activity(HomeActivity.class);
		assertEquals(1, send(popup, "lifeCircleActivity", "onResume", home, null));
		// A second onResume on the same activity must show nothing.
		assertEquals(0, send(popup, "lifeCircleActivity", "onResume", home, null));
		send(popup, "lifeCircleActivity", "onPause", home, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After dataRecover, the scene-based events show again: once for IndexScene and once more
		// for a different scene name.
		popup.dataRecover();
		Activity root = activity(Activity.class);
		assertEquals(1, send(popup, "lifeCircleScene", "onResume", root, "IndexScene"));
		assertEquals(0, send(popup, "lifeCircleScene", "onResume", root, "IndexScene"));
		assertEquals(1, send(popup, "lifeCircleScene", "onResume", root, "WebVideoListScene"));
		send(popup, "lifeCircleScene", "onPause", root, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void restartPopupKeepsItsIntervalAndCount() throws Exception {
		// These are read through BaseSetting.getConfig, which takes them from system properties.
		System.setProperty("config_popupad_duration", "2");
		System.setProperty("config_ad_show_count", "2");
		Utility.setGlobalVariable("homePopShow", true);
		Utility.setGlobalVariable("sceneRestart", true);
		Activity root = activity(Activity.class);
		// The first call must show and an immediate second call must not. Before calls 2 and 3 the
		// loop sleeps 2100 ms. Call 2 must show again, while call 3 must not, even after its own
		// wait.
		int[] shown = { 1, 0, 1, 0 };
		for (int i = 0; i < shown.length; i++) {
			Thread.sleep(i >= 2 ? 2100 : 0);
			assertEquals("show " + i, shown[i], send(popup, "lifeCircleScene", "onResume", root, "IndexScene"));
		}
		System.clearProperty("config_popupad_duration");
		System.clearProperty("config_ad_show_count");
	}

	@Test
	public void dataReadyPopupsNeedAKnownScreenAnIdAndAnAllowedChannel() throws Exception {
		assertEquals(1, send(popup, "subThread", "programsDataReady", activity(ProgramListActivity.class), null));
		assertEquals(1, send(popup, "subThread", "webVideoSuccess", activity(WebVideoActivity.class), null));
		// A plain Activity is not one of the HostExample screens, so no popup may show.
		assertEquals("unknown screen", 0, send(popup, "subThread", "programsDataReady", activity(Activity.class), null));
		Utility.setGlobalVariable("listId", "6");
		assertEquals("no answer for list 6", 0, send(popup, "subThread", "programsDataReady", activity(ProgramListActivity.class), null));
		Utility.setGlobalVariable("listId", null);
		assertEquals(0, send(popup, "subThread", "programsDataReady", activity(ProgramListActivity.class), null));
		System.setProperty("channel", "Market_PanasonicMagicMirror");
		assertEquals(0, send(popup, "lifeCircleActivity", "onResume", activity(HomeActivity.class), null));
	}

	@Test
	public void floatingAdsGoToTheirCornersUntilPause() throws Exception {
		HomeActivity home = activity(HomeActivity.class);
		FloatintLayerAdScene floating = new FloatintLayerAdScene();
		send(floating, "lifeCircleActivity", "onResume", home, null);
		// android.R.id.content is where the floating scene adds its layers. The cast below expects
		// FrameLayout layout params on each of them.
		ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
		String shown = "";
		for (int i = 0; i < content.getChildCount(); i++) {
			View layer = content.getChildAt(i);
			shown += layer.getContentDescription() + "@" + ((FrameLayout.LayoutParams) layer.getLayoutParams()).gravity + " ";
		}
		// Three layers are expected in this order, each identified by its content description and
		// gravity: Left top at TOP|LEFT, Bottom at BOTTOM|CENTER_HORIZONTAL and Right bottom at
		// BOTTOM|RIGHT.
		assertEquals("Left top@" + (Gravity.TOP | Gravity.LEFT) + " Bottom@" + (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL) + " Right bottom@"
				+ (Gravity.BOTTOM | Gravity.RIGHT) + " ", shown);
		send(floating, "lifeCircleActivity", "onPause", home, null);
		// onPause must remove every layer the resume added.
		assertEquals(0, content.getChildCount());
		ProgramListActivity list = activity(ProgramListActivity.class);
		send(floating, "lifeCircleActivity", "onResume", list, null);
		// The list screen must get no floating layers.
		assertEquals("no floating answer for lists", 0, ((ViewGroup) list.findViewById(android.R.id.content)).getChildCount());
	}
}
