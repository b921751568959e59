/*
 * Tests the "your codes" screen. On mobile data it replaces the stored codes with the server's
 * list. On Wi-Fi, or when the server does not answer, it lists the stored codes. Each row shows a
 * date and a state (today, used, expired or blank), and tapping a row opens that code's detail.
 * open builds the screen, waits for the expected number of rows and reads them back. The
 * one-element array hands the activity back to the caller as well.
 */
package lb.android.vodafonecinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lb.android.vodafonecinema.utils.CodeData;
import lb.android.vodafonecinema.utils.DbWrapper;
import server.CinemaServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YourCodesActivityTest extends CinemaTestBase {

	/** Opens the screen and waits until it lists n codes; gives each row as "date state". */
	private List<String> open(YourCodesActivity[] screen, int n) throws InterruptedException {
		YourCodesActivity a = Robolectric.buildActivity(YourCodesActivity.class).setup().get();
		screen[0] = a;
		ListView list = a.findViewById(R.id.listView1);
		// Waits until the adapter is set and the list has exactly n rows, so an empty list (n = 0)
		// is also awaited.
		await(() -> list.getAdapter() != null && list.getCount() == n);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// The row view is built straight from the adapter, so rows are read even if the list
			// has not laid them out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.codeDate)).getText() + " "
					+ ((TextView) row.findViewById(R.id.codeState)).getText());
		}
		return rows;
	}

	@Test
	public void onMobileDataListsTheServersCodesAndShowsOne() throws Exception {
		// A stored code the server does not know about is dropped when the server's list replaces
		// the stored ones.
		storeCode(99, -2, 0); // no longer on the server
		String answer = null;
		for (int event : new int[] {3, 1, 2})
			answer = post("/getmevoucher", "event_id=" + event + "&msisdn=");
		post("/usecode", "code=" + new JSONObject(answer).getJSONObject("data").getString("code"));

		YourCodesActivity[] screen = new YourCodesActivity[1];
		List<String> rows = open(screen, 3);
		YourCodesActivity a = screen[0];
		// The rows come out by date (today, tomorrow, in 3 days), not in the order the codes were
		// issued. A future unused code has an empty state.
		assertEquals(Arrays.asList(day(0) + " today", day(1) + " used", day(3) + " "), rows);
		assertEquals(3, DbWrapper.getInstance(app).getCodesCount());
		assertNull(DbWrapper.getInstance(app).getCode(99));
		assertEquals(View.GONE, a.findViewById(R.id.noCodes).getVisibility());

		ListView list = a.findViewById(R.id.listView1);
		CodeData third = (CodeData) list.getItemAtPosition(2);
		list.performItemClick(null, 2, 2);
		idle();
		assertEquals(app.getString(R.string.your_code_title), text(a, R.id.abTitle));
		assertEquals("Show on " + day(3), text(a, R.id.codeShowOn));
		assertEquals(third.code.toUpperCase(), text(a, R.id.codeValue));
		// For a code opened from the list, the "code created" banner stays hidden, unlike right
		// after generating.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.codeCreated).getVisibility());

		assertBackClosesViewThenScreen(a, R.id.codeDetailFrame, R.string.ab_your_codes);
	}

	@Test
	public void withoutAnAnswerShowsTheStoredCodes() throws Exception {
		// On Wi-Fi the server's list is not fetched, so this server-side code never reaches the
		// screen, which shows the no-codes text.
		post("/getmevoucher", "event_id=1&msisdn="); // would replace the stored codes if asked
		setNetwork(ConnectivityManager.TYPE_WIFI);
		YourCodesActivity[] screen = new YourCodesActivity[1];
		open(screen, 0);
		assertEquals(View.VISIBLE, screen[0].findViewById(R.id.noCodes).getVisibility());
		assertEquals(app.getString(R.string.no_codes), text(screen[0], R.id.noCodes));

		// used = 1 gives "used", a past day gives "expired" and today gives "today".
		storeCode(1, 1, 1);
		storeCode(2, 0, 0);
		storeCode(3, -2, 0);
		List<String> stored = Arrays.asList(day(-2) + " expired", day(0) + " today", day(1) + " used");
		assertEquals(stored, open(screen, 3));

		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// Mobile data with no server answer falls back to the same stored rows.
		server.stop();
		assertEquals(stored, open(screen, 3));
		server = CinemaServer.start();
	}
}
