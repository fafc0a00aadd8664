/*
 * Robolectric tests for the two background config loads, run against an HttpServer that
 * StandInServer.start serves from a data folder. The preview-list tests cover parsing, skipping,
 * the cache and the guard against overlapping loads. The DB config tests cover the fields read and
 * what each startup mode does to a config already held. reset clears the shared static fields
 * first, because every test reads them.
 */
package com.belnovio.dataplugin;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void reset() throws Exception {
		CibnPreviewManager.loaded = false;
		CibnPreviewManager.loadingFlag = false;
		DbConfigHolder.config = null;
		// The folder comes from the data system property; without it new File(null) throws before
		// any test runs.
		server = StandInServer.start(new File(System.getProperty("data")));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void previewListLoadsTheAdsWithUrlsAndTheirRegions() throws Exception {
		CibnPreviewManager.load();
		// settle waits for background work and runs the posted main-thread tasks, so the asserts
		// see a finished load.
		HostExample.settle();
		assertTrue(CibnPreviewManager.loaded);
		assertFalse(CibnPreviewManager.loadingFlag);
		assertEquals("the ad without a URL is skipped", 2, CibnPreviewManager.cibnPreviews.size());
		AdItem first = CibnPreviewManager.cibnPreviews.get(0);
		assertEquals("0,30", first.bp);
		assertEquals("the region with c 0 is dropped", Arrays.asList("Beijing", "Shang hai"), first.regions);
		assertEquals(Integer.valueOf(2), first.weights.get("Beijing"));
		assertEquals(Integer.valueOf(5), first.weights.get("Shang hai"));
		assertEquals(Integer.valueOf(100), first.percents.get("Shang hai"));
		assertEquals("http://203.0.113.10/preview/p2.mp4", CibnPreviewManager.cibnPreviews.get(1).mzUrl);

		// With the server stopped, the second load can only succeed from the cache the first load
		// wrote.
		server.stop(0);
		CibnPreviewManager.loaded = false;
		CibnPreviewManager.load();
		HostExample.settle();
		assertTrue("the second load reads the cache", CibnPreviewManager.loaded);
		assertEquals(2, CibnPreviewManager.cibnPreviews.size());
	}

	@Test
	public void previewListLoadDoesNothingWhileOneRuns() throws Exception {
		// Marking a load as running makes load() return at once, so nothing gets loaded.
		CibnPreviewManager.loadingFlag = true;
		CibnPreviewManager.load();
		HostExample.settle();
		assertFalse(CibnPreviewManager.loaded);
	}

	@Test
	public void dbConfigLoadsForMode3Or7() throws Exception {
		DbConfigHolder.load();
		HostExample.settle();
		assertEquals("stats", DbConfigHolder.config.json.getString("db"));
		assertEquals("http://203.0.113.10/report/log", DbConfigHolder.log);
		assertTrue(System.currentTimeMillis() - DbConfigHolder.lastUpdateTime < 60000);
	}

	@Test
	public void dbConfigLoadsNothingForOtherModesAndClearsAMissingConfig() throws Exception {
		DbConfig kept = new DbConfig(new JSONObject());
		DbConfigHolder.config = kept;
		// A fresh folder is served instead, and each round rewrites its single startup answer with
		// a different mode.
		File startup = new File(folder.getRoot(), "getad.aspx/startup");
		startup.getParentFile().mkdirs();
		server.stop(0);
		server = StandInServer.start(folder.getRoot());
		for (String mode : new String[] { "1", "3" }) {
			Files.write(startup.toPath(), ("{mode: " + mode + ", log: on}").getBytes("UTF-8"));
			DbConfigHolder.load();
			HostExample.settle();
			// Mode 1 must leave the kept config untouched, while mode 3 with this answer must end
			// with config null.
			assertEquals("mode " + mode, mode.equals("1") ? kept : null, DbConfigHolder.config);
		}
	}
}
