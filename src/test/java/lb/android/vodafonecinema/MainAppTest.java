package lb.android.vodafonecinema;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bugsense.trace.BugSenseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

	@Test
	public void crashReportSessionLastsAsLongAsTheApp() {
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		assertTrue(BugSenseHandler.isSessionOpen());
		app.onTerminate();
		assertFalse(BugSenseHandler.isSessionOpen());
	}
}
