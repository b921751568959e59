/*
 * Tests the code-generation screen against the stub server. The events list fills the spinner.
 * Generate stores a code in the database and shows it. Asking again gives a status view: a code is
 * held, or it has been used. "Create next" reopens the screen with another event selected.
 * Refusals, an unknown prefix, a missing MSISDN, a stopped server and an offline start each show
 * their own error. Some tests restart the server with an events file or change its limit, prefix
 * or msisdn fields, so the order of steps inside a test matters.
 */
package lb.android.vodafonecinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import lb.android.vodafonecinema.utils.CodeData;
import lb.android.vodafonecinema.utils.DbWrapper;
import server.CinemaServer;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GenerateActivityTest extends CinemaTestBase {

	@Test
	public void generatesCodeForChosenEventAndShowsIt() throws Exception {
		// The default server is replaced by one that reads its events from a file, so the spinner
		// contents are known.
		server.stop();
		Path events = Files.createTempFile("events", ".txt");
		Files.write(events, Arrays.asList("Evening show;0;20:00;City Mall", "Late show;1;21:30;City Mall"));
		server = CinemaServer.start("--events", events.toString());

		GenerateActivity a = openGenerate(null);
		Spinner spinner = a.findViewById(R.id.spinner1);
		assertEquals(2, spinner.getCount());
		// The event with 0 in its second field is labelled "(today)", and its code is dated
		// today's GMT+3 midnight.
		assertEquals("Evening show (today)", spinner.getItemAtPosition(0).toString());
		assertEquals("Late show", spinner.getItemAtPosition(1).toString());

		generate(a, CodeDetailFragment.class);
		CodeData stored = DbWrapper.getInstance(app).getCodes().get(0);
		assertEquals(1, DbWrapper.getInstance(app).getCodesCount());
		assertEquals(CinemaServer.midnightGmt3(0), stored.date);
		assertEquals(app.getString(R.string.your_code_title), text(a, R.id.abTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.codeCreated).getVisibility());
		assertEquals("Show on " + day(0), text(a, R.id.codeShowOn));
		assertEquals(stored.code.toUpperCase(), text(a, R.id.codeValue));
		// Today's reminder would be 19:00 of yesterday, which has already passed, so no alarm is
		// scheduled.
		assertTrue(alarms().isEmpty()); // today's reminder time has passed

		assertBackClosesViewThenScreen(a, R.id.codeFrame, R.string.ab_generate_code);
	}

	@Test
	public void askingAgainShowsCodeStatusAndCreateNextChoosesSecondEvent() throws Exception {
		GenerateActivity a = openGenerate(null);
		generate(a, CodeDetailFragment.class);
		String code = DbWrapper.getInstance(app).getCodes().get(0).code;

		// The server has already issued a code, so a second request brings a status view with that
		// same code instead of a new one.
		generate(a, StatusFragment.class);
		assertEquals(app.getString(R.string.status_text_have), text(a, R.id.statusTitle));
		assertEquals("Show on " + day(0), text(a, R.id.codeShowOn));
		assertEquals(code.toUpperCase(), text(a, R.id.codeValue));
		a.onBackPressed();
		idle();
		assertNull(a.getSupportFragmentManager().findFragmentById(R.id.codeFrame));
		assertFalse(a.isFinishing());

		// The code is used as the cinema's scanner would use it. The next request then reports it
		// as used and hides the code box.
		assertEquals("{\"code\":0,\"data\":{}}", post("/usecode", "code=" + code));
		generate(a, StatusFragment.class);
		assertEquals(app.getString(R.string.status_text_used), text(a, R.id.statusTitle));
		assertEquals(View.GONE, a.findViewById(R.id.codeBox).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnShowCodes).getVisibility());

		a.findViewById(R.id.btnCreateNext).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GenerateActivity.class.getName(), next.getComponent().getClassName());
		GenerateActivity second = openGenerate(next);
		// The screen opened by "Create next" preselects the second event, and its code is dated
		// tomorrow.
		assertEquals(1, second.<Spinner>findViewById(R.id.spinner1).getSelectedItemPosition());
		generate(second, CodeDetailFragment.class);
		assertEquals("Show on " + day(1), text(second, R.id.codeShowOn));
	}

	@Test
	public void createNextWithOneEventChoosesItAndAnEventsRefusalShowsThePopup() throws Exception {
		server.stop();
		Path events = Files.createTempFile("events", ".txt");
		Files.write(events, Arrays.asList("Evening show;0;20:00;City Mall"));
		server = CinemaServer.start("--events", events.toString());

		GenerateActivity a = openGenerate(new Intent(app, GenerateActivity.class).putExtra("next_day", true));
		// With only one event, the next_day extra still selects position 0.
		assertEquals(0, a.<Spinner>findViewById(R.id.spinner1).getSelectedItemPosition());
		generate(a, CodeDetailFragment.class);

		BasicHttpResponse refused = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		refused.setEntity(new StringEntity("{\"code\":1,\"data\":{}}"));
		// A refused /getevents answer (code 1) is passed straight to the activity. It shows the
		// error popup and hides the progress bar.
		a.onResponseReceived(refused, "/getevents");
		await(() -> a.findViewById(R.id.errorPopup).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar2).getVisibility());
	}

	@Test
	public void refusalsAndFailuresShowTheirErrors() throws Exception {
		// One code is already issued, so a limit of 1 turns the next request into the
		// limit-reached dialog. No code is stored, and the buttons stay visible.
		post("/getmevoucher", "event_id=2&msisdn=");
		server.limit = 1;
		GenerateActivity a = openGenerate(null);
		a.findViewById(R.id.btnGenerate).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.limit_reached_title), shadowOf(limit).getTitle().toString());
		assertEquals(app.getString(R.string.limit_reached_text), shadowOf(limit).getMessage().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttons).getVisibility());
		assertEquals(0, DbWrapper.getInstance(app).getCodesCount());

		// An unknown prefix brings the err_line2 error with the stores button, and no Wi-Fi line.
		server.prefix = "9999";
		a.findViewById(R.id.btnGenerate).performClick();
		await(() -> a.findViewById(R.id.errorPopup).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.err_line2), text(a, R.id.errorLine2));
		assertEquals(View.GONE, a.findViewById(R.id.errorLineWifi).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnShowStores).getVisibility());

		server.prefix = "9617";
		// The prefix is restored but the MSISDN is empty, so the error changes to err_no_msisdn.
		server.msisdn = "";
		a.findViewById(R.id.btnGenerate).performClick();
		await(() -> text(a, R.id.errorLine2).equals(app.getString(R.string.err_no_msisdn)));

		server.stop();
		View button = a.findViewById(R.id.btnGenerate);
		button.performClick();
		// The button is hidden while a request is outstanding. With the server stopped, it
		// reappears once the request fails.
		assertEquals(View.INVISIBLE, button.getVisibility());
		await(() -> button.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar1).getVisibility());

		// A screen opened while the server is down shows the connection-failed title and text in
		// the Wi-Fi error line.
		GenerateActivity offline = Robolectric.buildActivity(GenerateActivity.class).setup().get();
		await(() -> offline.findViewById(R.id.errorPopup).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.connectionFailedTitle) + "\n" + app.getString(R.string.connectionFailedText),
				text(offline, R.id.errorLineWifi));
		// The server is restarted so that stopServer in the base class has one to stop.
		server = CinemaServer.start();
	}
}
