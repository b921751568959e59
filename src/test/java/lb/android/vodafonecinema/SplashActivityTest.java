/*
 * Tests the splash screen, which looks up the subscriber's group on the stub server and then
 * starts the landing screen. It has no base class, so it starts and stops the server itself and
 * does not reset the database. waitForActivity polls for the next started activity and is used
 * both ways. A non-null result shows navigation happened. A null result after its full wait shows
 * it did not. Group and membership are checked through Prefs after the lookup.
 */
package lb.android.vodafonecinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import lb.android.vodafonecinema.utils.Prefs;
import server.CinemaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private CinemaServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = CinemaServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent waitForActivity() throws InterruptedException {
		// Up to 200 rounds of idling plus a 25 ms sleep, about 5 seconds. The method returns the
		// first started activity, or null if none starts in that time.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void memberOfGroup2OpensGroup2Landing() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = waitForActivity();

		assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
		// A successful lookup records membership of group 2 before the landing screen opens.
		assertEquals(1, Prefs.getMembership(2, app));
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
		assertNotNull(landing.findViewById(R.id.falla_logo));
		assertEquals("v1.0", ((TextView) landing.findViewById(R.id.appVersion)).getText().toString());
	}

	@Test
	public void leavingAndReturningWhileTheLookupIsPendingOpensLandingOnce() throws Exception {
		// The screen is cycled back to the front while the lookup is still outstanding. It still
		// opens exactly one landing screen.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().restart().start().resume();
		assertEquals(LandingActivity.class.getName(), waitForActivity().getComponent().getClassName());
		// This wait gives any second answer or restart time to start another activity, which would
		// make the assertion below fail.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedLookupReopensStoredGroup() throws Exception {
		server.stop();
		Prefs.saveGroupId(2, app);
		// With the server stopped, the lookup fails, and the group stored earlier decides which
		// landing screen opens.
		Robolectric.buildActivity(SplashActivity.class).setup();

		assertEquals(LandingActivity.class.getName(), waitForActivity().getComponent().getClassName());
		assertEquals(2, Prefs.getGroupId(app));
		// The server is restarted so tearDown has one to stop.
		server = CinemaServer.start();
	}

	@Test
	public void onWifiShowsErrorPopupAndStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi is made the active network and announced before the splash screen starts, so it
		// sees Wi-Fi from the beginning.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertEquals(View.VISIBLE, splash.findViewById(R.id.errorPopup).getVisibility());
		assertEquals(app.getString(R.string.err_line_wifi),
				((TextView) splash.findViewById(R.id.errorLineWifi)).getText().toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btnShowStores).getVisibility());
		// On Wi-Fi no landing screen starts. This call therefore uses its full wait and returns
		// null.
		assertNull(waitForActivity());
	}
}
