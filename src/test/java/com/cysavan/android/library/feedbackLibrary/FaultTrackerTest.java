/*
 * Tests how FaultTracker posts answers to a local CinemaServer. An answer sent before Config loads
 * is held back and posted once the service loads Config. A failed post is stored in LocalDatabase
 * and later resent by CheckForFaultReports, and each successful resend deletes only its own stored
 * row. Config and LocalDatabase singletons are cleared before each test, and waitFor idles the
 * main looper while polling, since the results arrive asynchronously.
 */
package com.cysavan.android.library.feedbackLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cysavan.android.database.LocalDatabase;
import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Config;
import com.cysavan.android.insight.SessionInsightService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import server.CinemaServer;

@RunWith(RobolectricTestRunner.class)
public class FaultTrackerTest {

	private Application app;

	/** A fresh config (not loaded) and database for each test. */
	@Before
	public void clearSingletons() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] { Config.class, LocalDatabase.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private CinemaServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Idles the main looper until the condition holds, for up to 20 s. */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(25);
		}
		return false;
	}

	private List<LocalDatabase.FaultReport> stored() {
		return LocalDatabase.getInstance(app).getFailedFaultReports();
	}

	/** The server's record of one post, as "key=value" pairs. */
	private static Set<String> fields(String sent) {
		// The recorded post has the form "{k=v, k=v}": dropping the first and last characters and
		// splitting on ", " gives the pairs.
		return new HashSet<String>(Arrays.asList(sent.substring(1, sent.length() - 1).split(", ")));
	}

	@Test
	public void answerIsParkedUntilConfigLoadsThenPosted() throws Exception {
		server = CinemaServer.start();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		FaultTracker tracker = new FaultTracker(app);
		// Config is not loaded yet, so after 300 ms and an idle nothing has reached the server.
		tracker.SendData("Calls drop?", "on the bridge", 3);
		long now = System.currentTimeMillis() / 1000;
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.faultReports.isEmpty());

		// Creating and starting the service loads Config, which releases the answer that was held
		// back.
		ServiceController<SessionInsightService> service = Robolectric.buildService(SessionInsightService.class);
		service.create().startCommand(0, 1);

		assertTrue(waitFor(() -> server.faultReports.size() == 1));
		Set<String> sent = fields(server.faultReports.get(0));
		// The post's time is taken in seconds inside SendData, before now is read, so one second
		// less is also accepted.
		assertTrue(sent.toString(), sent.contains("time=" + now) || sent.contains("time=" + (now - 1)));
		sent.removeIf(f -> f.startsWith("time="));
		assertEquals(new HashSet<String>(Arrays.asList("device=356938035643809", "q_txt=Calls drop?",
				"q_res=on the bridge", "q_opt=3")), sent);
		// Null means no stored report: a successful post leaves nothing in the database.
		assertNull(stored());
		service.destroy();
	}

	@Test
	public void failedPostsAreStoredThenResentAndDeleted() throws Exception {
		// Config is loaded but no server runs, so every post fails and is stored.
		Config.getInstance(app).load();
		FaultTracker tracker = new FaultTracker(app);
		// Two answers back to back: each is stored once, with its own values.
		tracker.SendData("No signal", null, 2, 1700000000L);
		tracker.SendData("Slow data", "at home", 4, 1700000100L);
		assertTrue(waitFor(() -> stored() != null && stored().size() == 2));
		List<LocalDatabase.FaultReport> two = stored();
		// Storage order is not asserted, so the index of "No signal" is looked up first.
		int first = two.get(0).getQuestionText().equals("No signal") ? 0 : 1;
		assertEquals("No signal", two.get(first).getQuestionText());
		assertEquals("Slow data", two.get(1 - first).getQuestionText());
		assertEquals(1700000100L, two.get(1 - first).getTimeStamp());
		LocalDatabase.FaultReport r = two.get(first);
		assertEquals(1700000000L, r.getTimeStamp());
		assertEquals("No signal", r.getQuestionText());
		// A null optional text stays null when stored, and is posted later as "q_res=null".
		assertNull(r.getOptionalText());
		assertEquals(2, r.getQuestionNumber());

		// Resent while the server is still down: kept once, not stored again.
		tracker.CheckForFaultReports();
		// Each failed resend logs "not retrying" once; two logs mean both attempts ended, and the
		// two rows show neither was stored again.
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag("CYSAVAN-FaultTracker").stream()
				.filter(l -> l.msg.contains("not retrying")).count() == 2));
		assertEquals(2, stored().size());

		server = CinemaServer.start();
		tracker.CheckForFaultReports();
		// Both posts succeed, and each deletes its own row, leaving none.
		assertTrue(waitFor(() -> server.faultReports.size() == 2 && stored() == null));
		Set<String> sent = fields(server.faultReports.get(0)), other = fields(server.faultReports.get(1));
		// Swaps the two sets so that sent is always the "No signal" post.
		if (!sent.contains("q_txt=No signal")) { Set<String> t = sent; sent = other; other = t; }
		assertTrue(sent.toString(), sent.containsAll(Arrays.asList("q_txt=No signal", "time=1700000000", "q_res=null")));
		assertTrue(other.toString(), other.containsAll(Arrays.asList("q_txt=Slow data", "time=1700000100", "q_res=at home")));

		// The same tracker later: a failed answer is stored, a posted one deletes nothing stored.
		server.stop();
		// With the server down again, this new answer is stored.
		tracker.SendData("Dropped call", "", 1, 1700000200L);
		assertTrue(waitFor(() -> stored() != null));
		server = CinemaServer.start();
		tracker.SendData("Fine now", "", 0);
		assertTrue(waitFor(() -> server.faultReports.size() == 1));
		// The sleep and idle give any deletion time to run before the stored row is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The successful new answer removed nothing that was stored.
		assertEquals("Dropped call", stored().get(0).getQuestionText());
	}

	@Test
	public void storedReportsWaitForConfigAndEachSuccessDeletesItsOwn() throws Exception {
		server = CinemaServer.start();
		LocalDatabase db = LocalDatabase.getInstance(app);
		db.addNewFaultReport(1700000000L, "No signal", "", 2);
		db.addNewFaultReport(1700000100L, "Slow data", "", 4);
		FaultTracker tracker = new FaultTracker(app);
		// Before Config loads, CheckForFaultReports sends nothing, and the load alone does not
		// resend; both rows stay stored.
		tracker.CheckForFaultReports();
		Config.getInstance(app).load();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.faultReports.toString(), server.faultReports.isEmpty());
		assertEquals(2, stored().size());

		tracker.CheckForFaultReports();
		// stored while the resend is under way: no answer deletes it
		db.addNewFaultReport(1700000200L, "Dropped call", "", 1);
		// Two posts with one row left show that each success removed only the row it sent.
		assertTrue(waitFor(() -> server.faultReports.size() == 2 && stored().size() == 1));
		assertEquals("Dropped call", stored().get(0).getQuestionText());
	}
}
