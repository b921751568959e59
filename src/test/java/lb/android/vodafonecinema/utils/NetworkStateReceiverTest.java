/*
 * Drives the app through wifi, no network and mobile data in turn, checking that MainApp's
 * connection flags change each time and that screens built afterwards follow them. On wifi the
 * generate screen keeps its error popup with the wifi line and the stores button. With no network,
 * it and the splash screen show the failed title and text, and the button is gone. On mobile data
 * the popup goes and the buttons appear.
 */
package lb.android.vodafonecinema.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;

import lb.android.vodafonecinema.CinemaTestBase;
import lb.android.vodafonecinema.GenerateActivity;
import lb.android.vodafonecinema.MainApp;
import lb.android.vodafonecinema.R;
import lb.android.vodafonecinema.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest extends CinemaTestBase {

	@Test
	public void connectivityBroadcastsSetTheFlagsTheScreensFollow() throws Exception {
		// Title and text joined by a newline, which is how both screens must show them on the
		// error line when there is no network.
		String failed = app.getString(R.string.connectionFailedTitle) + "\n" + app.getString(R.string.connectionFailedText);

		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(MainApp.connectedByWifi());
		GenerateActivity a = Robolectric.buildActivity(GenerateActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.errorPopup).getVisibility());
		assertEquals(app.getString(R.string.err_line_wifi), text(a, R.id.errorLineWifi));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnShowStores).getVisibility());

		setNetwork(null);
		assertFalse(MainApp.isConnected());
		assertFalse(MainApp.connectedByWifi());
		// Built again after the switch so that the assertions see a screen set up under the new
		// network state, not the wifi one.
		a = Robolectric.buildActivity(GenerateActivity.class).setup().get();
		assertEquals(failed, text(a, R.id.errorLineWifi));
		assertEquals(View.GONE, a.findViewById(R.id.btnShowStores).getVisibility());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(failed, text(splash, R.id.errorLineWifi));

		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(MainApp.connectedBy3g());
		a = openGenerate(null);
		assertEquals(View.GONE, a.findViewById(R.id.errorPopup).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttons).getVisibility());
	}
}
