/*
 * The SDK's short example: starts the stub server and the SDK as the app does, then makes the calls
 * an app developer makes (stars test, fault report, data usage, speed-test size, installation id)
 * and prints each result. It asserts nothing.
 *
 * Run: mvn -q test -Dtest=SdkExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cysavan.android.database.LocalDatabase;
import com.cysavan.android.helpers.BillingCycle;
import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.SessionInsightService;
import com.cysavan.android.library.SpeedTest.SpeedTestConfig;
import com.cysavan.android.library.StarsTest.StarsTestController;
import com.cysavan.android.library.StarsTest.StarsTestResultsListener;
import com.cysavan.android.library.feedbackLibrary.FaultTracker;
import com.cysavan.android.library.throughput.ThroughputTestData;

import lb.android.vodafonecinema.MainApp;
import server.CinemaServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs under Robolectric, so the Android framework classes, their shadows and the application
 * object all exist inside the JVM test process.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void run() throws Exception {
		// The server is started before anything else and stopped in the finally block, so it is
		// stopped even when a call or a wait throws.
		CinemaServer server = CinemaServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// the stand-in phone's IMEI
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
			// start the SDK as the app does, and run the service that it asks for
			MainApp.startCysavan(app);
			// startCysavan only asks for a service start, which Robolectric records instead of
			// running. getNextStartedService takes that intent, and the service is then built,
			// created and given one start command by hand, which runs its config load and
			// observers.
			Robolectric.buildService(SessionInsightService.class, shadowOf(app).getNextStartedService())
					.create().startCommand(0, 1);

			// stars test: one line per target, then the completion
			final boolean[] complete = { false };
			StarsTestController stars = StarsTestController.GetInstance(app);
			// The completion flag is a one-element array because the anonymous listener can write
			// to it only through a final reference.
			stars.addStarsTestResultsListener(new StarsTestResultsListener() {
				public void onStarsTestResult(int index, int count) {
					System.out.println("target " + index + ": " + count + " stars");
				}

				public void onStarsTestsComplete() {
					System.out.println("stars test complete");
					complete[0] = true;
				}
			});
			stars.runTests(app);
			// runTests hands back no results. waitFor keeps idling the main looper until
			// onStarsTestsComplete has set the flag, or until 30 s pass.
			waitFor(() -> complete[0]);

			// fault report: the server prints what it received
			new FaultTracker(app).SendData("Rate the coverage", "fine outdoors", 1);
			// Returns once the server's faultReports is non-empty or after the 30 s limit. Running
			// out of time does not fail the run.
			waitFor(() -> !server.faultReports.isEmpty());

			// data usage over the current billing cycle
			LocalDatabase db = LocalDatabase.getInstance(app);
			int today = CysavanUtils.getEpochDayWithTimeZoneOffset(System.currentTimeMillis());
			db.addToDataCounter(150000, false, today, true, false);
			db.addToDataCounter(20000, true, today, true, false);
			BillingCycle cycle = BillingCycle.getCurrentCycle(1);
			// The cycle's start and end dates are turned into the same epoch-day form that was
			// used when adding, so the day range lines up with the counters written for today.
			System.out.println("mobile data " + cycle + ": " + db.getTotalCycleUsage(true, false,
					CysavanUtils.getEpochDayWithTimeZoneOffset(cycle.getStartDate().getTime()),
					CysavanUtils.getEpochDayWithTimeZoneOffset(cycle.getEndDate().getTime())) + " bytes");

			// main download test size for a calibration of 50000 bytes in 1000 ms
			ThroughputTestData calibration = new ThroughputTestData();
			calibration.setDataSize(50000);
			// The first data time stays 0, so this calibration's data time is 1000 - 0 = 1000 ms
			// for its 50000 bytes.
			calibration.setLastDataTime(1000);
			System.out.println("main download test size: " + SpeedTestConfig.getInstance(app)
					.getDownloadTestConfig(calibration).getDataTransferred() + " bytes");

			System.out.println("installation id: " + CysavanUtils.getInstallationId(app));
		} finally {
			server.stop();
		}
	}

	/** Idles the main looper until the condition holds, for up to 30 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1200 rounds of 25 ms give the 30 s limit. The condition is checked before each round, so
		// one that already holds costs no wait, and on time-out the method simply returns.
		for (int i = 0; i < 1200 && !condition.call(); i++) {
			// Runs whatever is queued on the main looper so callbacks posted there are delivered;
			// the sleep leaves time for background threads.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
