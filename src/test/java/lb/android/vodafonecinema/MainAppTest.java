/*
 * Tests that the crash-report session opens with the application and closes on onTerminate, by
 * reading the last BugSenseHandler log line, or null if there is none.
 */
package lb.android.vodafonecinema;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

	private static String lastSessionLine() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BugSenseHandler");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void crashReportSessionLastsAsLongAsTheApp() {
		// The test runner has already created the application, so the session is open before the
		// test body runs.
		assertEquals("session opened", lastSessionLine());
		RuntimeEnvironment.getApplication().onTerminate();
		assertEquals("session closed", lastSessionLine());
	}
}
