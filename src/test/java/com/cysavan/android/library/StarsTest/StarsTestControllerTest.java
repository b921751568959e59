/*
 * Exercises StarsTestController end to end against a local CinemaServer. setUp clears the
 * controller and Config singletons, starts the server and loads Config before getting the
 * controller, so the target list comes from the loaded config. Listeners record "name:index=stars"
 * and "name:complete" in the shared heard list, and waitForComplete idles the main looper until
 * listener a reports completion. The tests cover the warm-up off Wi-Fi, Wi-Fi runs with no
 * warm-up, downloads that fail and score zero, cancelling, a run before any config load, the
 * default targets, and per-target thresholds where lower times score more stars.
 */
package com.cysavan.android.library.StarsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cysavan.android.insight.Config;
import com.cysavan.android.library.AbstractTestData;
import com.cysavan.android.library.download.DownloadTestData;
import com.cysavan.android.library.ping.PingTestData;

import server.CinemaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Robolectric applies a shadow only to classes in instrumented packages, so the helpers package is
 * listed to let getLocalIpAddress be replaced.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowCysavanUtils.class,
		instrumentedPackages = "com.cysavan.android.helpers")
public class StarsTestControllerTest {

	private Application app;
	private CinemaServer server;
	private StarsTestController controller;
	/**
	 * Shared by every Listener, so the order of its entries is the order in which listeners were
	 * called.
	 */
	private final List<String> heard = new ArrayList<String>();

	/** Records what it hears as "name:index=stars" and "name:complete". */
	private class Listener implements StarsTestResultsListener {
		final String name;
		Listener(String name) { this.name = name; }
		public void onStarsTestResult(int index, int stars) { heard.add(name + ":" + index + "=" + stars); }
		public void onStarsTestsComplete() { heard.add(name + ":complete"); }
	}

	@Before
	public void setUp() throws Exception {
		set(StarsTestController.class, null, "instance", null);
		set(Config.class, null, "instance", null);
		app = RuntimeEnvironment.getApplication();
		server = CinemaServer.start();
		// as SessionInsightService does when the app starts it
		Config.getInstance(app).load();
		// Getting the controller after the load gives it the loaded targets, three with this
		// config.
		controller = StarsTestController.GetInstance(app);
	}

	@After
	public void tearDown() {
		// Tests that stop the server themselves set it to null, so it is not stopped a second
		// time.
		if (server != null)
			server.stop();
	}

	private static Object get(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	@SuppressWarnings("unchecked")
	private List<AbstractTestData> data() throws Exception {
		return (List<AbstractTestData>) get(StarsTestController.class, controller, "starsTestData");
	}

	private void waitForComplete() throws InterruptedException {
		// Up to 400 rounds of 25 ms, about 10 s; each round idles the main looper so any work
		// queued for it runs.
		for (int i = 0; i < 400 && !heard.contains("a:complete"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle runs whatever was queued after the completion call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void onMobileDataWarmsUpThenScoresEveryTarget() throws Exception {
		Listener a = new Listener("a");
		controller.addStarsTestResultsListener(a);
		controller.addStarsTestResultsListener(new Listener("b"));
		// Adding a again does not make it heard twice per event; it is now called after b.
		controller.addStarsTestResultsListener(a);
		assertEquals(3, controller.getNumberOfTargets());

		controller.runTests(app);
		assertTrue(controller.areTestsRunning());
		waitForComplete();

		// Off Wi-Fi, the run keeps a warm-up test.
		assertNotNull(get(StarsTestController.class, controller, "warmupTest"));
		// Eight entries: three targets times two listeners, plus one completion each.
		assertEquals(8, heard.size());
		for (String l : new String[] { "a", "b" }) {
			for (int i = 0; i < 3; i++)
				assertTrue(heard.toString(), heard.contains(l + ":" + i + "=5"));
		}
		// adding a listener again moves it to the end
		assertEquals(heard.toString(), "a:complete", heard.get(7));
		assertFalse(controller.areTestsRunning());
		PingTestData ping = (PingTestData) data().get(0);
		assertEquals(2, ping.getPacketsSent());
		assertEquals(2, ping.getPacketsReceived());
		assertTrue(ping.toString(), 1 <= ping.getRttMin() && ping.getRttMin() <= ping.getRttAvg()
				&& ping.getRttAvg() <= ping.getRttMax());
	}

	@Test
	public void onWifiNoWarmUpFailedDownloadsScoreZeroAndLateConfigWaits() throws Exception {
		onWifi();
		// With the server down, both downloads fail; only target 0 still scores 5.
		server.stop();
		server = null;
		controller.addStarsTestResultsListener(new Listener("a"));
		List<AbstractTestData> before = new ArrayList<AbstractTestData>(data());

		controller.runTests(app);
		// A load while tests run must not replace the target list under them.
		Config.getInstance(app).load();
		assertEquals(before, data());
		waitForComplete();

		assertNull(get(StarsTestController.class, controller, "warmupTest"));
		assertTrue(heard.toString(), heard.contains("a:0=5"));
		assertTrue(heard.toString(), heard.contains("a:1=0"));
		assertTrue(heard.toString(), heard.contains("a:2=0"));
		assertEquals(heard.toString(), 4, heard.size());
		assertEquals(3, data().size());
		// After the run ends, the waiting load is applied: the list is rebuilt from new objects,
		// still three of them.
		assertNotSame(before.get(0), data().get(0));
	}

	@Test
	public void cancelTestsEndsTheRunAndTellsTheListeners() throws Exception {
		controller.addStarsTestResultsListener(new Listener("a"));
		controller.runTests(app);
		// Cancelling at once means no target reports a result, and only the completion is heard.
		controller.cancelTests();
		waitForComplete();

		assertEquals(heard.toString(), 1, heard.size());
		assertEquals("a:complete", heard.get(0));
		assertFalse(controller.areTestsRunning());
	}

	@Test
	public void beforeConfigLoadsARunEndsAtOnceAndNoTargetsGiveTheDefaults() throws Exception {
		set(StarsTestController.class, null, "instance", null);
		set(Config.class, null, "instance", null);
		// The controller is created again, this time before any Config load.
		controller = StarsTestController.GetInstance(app);
		onWifi();
		controller.addStarsTestResultsListener(new Listener("a"));
		controller.runTests(app);
		// The run ends within runTests itself: completion is heard without any looper idling.
		assertEquals("[a:complete]", heard.toString());
		assertFalse(controller.areTestsRunning());

		set(Config.class, Config.getInstance(app), "sections", new HashMap<String, HashMap<String, String>>());
		controller.onConfigLoaded();
		assertEquals(6, controller.getNumberOfTargets());
		assertEquals("www.facebook.com", ((PingTestData) data().get(0)).getHost());
	}

	@Test
	public void aDownloadAnsweredWithAnErrorFailsAndScoresZero() throws Exception {
		HashMap<String, String> section = new HashMap<String, String>();
		// The server answers /nothing with an error, so the download ends FAILED_TO_RUN and scores
		// 0.
		section.put("Target1", "download,localhost:8765/nothing,500,1000,2000,4000,6000");
		HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();
		sections.put("MyConnection", section);
		set(Config.class, Config.getInstance(app), "sections", sections);
		controller.onConfigLoaded();
		onWifi();
		controller.addStarsTestResultsListener(new Listener("a"));
		controller.runTests(app);
		waitForComplete();

		assertEquals("[a:0=0, a:complete]", heard.toString());
		assertEquals(0, data().get(0).getResultForStars());
		assertTrue(data().get(0).toString(), data().get(0).toString().contains("FAILED_TO_RUN"));
	}

	@Test
	public void thresholdsParsedPerTargetAndScoredLowerIsBetter() throws Exception {
		HashMap<String, String> section = new HashMap<String, String>();
		section.put("Target2", "download,localhost:8765/download?size=10,500,1000,2000,4000,6000,9000");
		// Keys need not start at 1: Target2 and Target5 become indexes 0 and 1; "x" is not a
		// number.
		section.put("Target5", "ping,127.0.0.1,100,x,400");
		HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();
		sections.put("MyConnection", section);
		set(Config.class, Config.getInstance(app), "sections", sections);
		controller.onConfigLoaded();
		controller.addStarsTestResultsListener(new Listener("a"));

		assertEquals(2, controller.getNumberOfTargets());
		DownloadTestData download = (DownloadTestData) data().get(0);
		assertEquals("localhost:8765/download?size=10", download.getURL());
		PingTestData ping = (PingTestData) data().get(1);
		assertEquals("127.0.0.1", ping.getHost());

		// download thresholds 500,1000,2000,4000,6000 (the sixth is not read)
		int[] times = { 1, 500, 501, 6000, 6001, 0 };
		for (int t : times) {
			download.setDownloadTime(t);
			// Calling the completion handler directly scores the given time without running a
			// test, and the listeners hear each result.
			controller.onDownloadTestComplete(download);
		}
		// ping thresholds 100,0,400,0,0: an unparsable or missing value is 0
		int[] rtts = { 100, 101, 400, 401 };
		for (int t : rtts) {
			ping.setRttAvg(t);
			controller.onPingTestComplete(ping);
		}
		List<String> stars = new ArrayList<String>();
		for (String h : heard)
			if (!h.endsWith("complete"))
				stars.add(h);
		assertEquals("[a:0=5, a:0=5, a:0=4, a:0=1, a:0=0, a:0=0, a:1=5, a:1=3, a:1=3, a:1=0]", stars.toString());
	}
}
