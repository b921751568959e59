/*
 * Base class for the cinema app tests. Each test gets a fresh stub CinemaServer, the Robolectric
 * application, a cleared database, and the default locale restored afterwards. Because the server
 * answers on its own threads, helpers repeatedly idle the main looper until a condition holds
 * rather than idling once. The remaining helpers drive screens (open Generate, tap Generate, press
 * Back), post requests as another client would, seed stored codes, and compute the GMT+3 dates and
 * reminder times the app displays.
 */
package lb.android.vodafonecinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import lb.android.vodafonecinema.utils.CodeData;
import lb.android.vodafonecinema.utils.DbWrapper;
import server.CinemaServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The stub server, a fresh database and the default locale for each test, and the steps tests share. */
public abstract class CinemaTestBase {

	protected CinemaServer server;
	protected Application app;
	private Locale locale;

	@Before
	public void startServer() throws Exception {
		// The database is reset both before and after each test, so a test never starts from
		// another test's stored codes.
		resetDb();
		// Tests may change the default locale (for example to Arabic). It is saved here and put
		// back in stopServer.
		locale = Locale.getDefault();
		server = CinemaServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		Locale.setDefault(locale);
		resetDb();
	}

	/** DbWrapper's helper is static: without this it keeps the previous test's database. */
	private static void resetDb() throws Exception {
		java.lang.reflect.Field helper = DbWrapper.class.getDeclaredField("mDatabaseHelper");
		helper.setAccessible(true);
		// The open helper is closed before the field is nulled, so the next getInstance builds a
		// new one instead of reusing the old database.
		if (helper.get(null) != null)
			((android.database.sqlite.SQLiteOpenHelper) helper.get(null)).close();
		helper.set(null, null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the answers from the server's threads have been handled. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of idling plus a 20 ms sleep, about 5 seconds in total. The loop stops
		// as soon as the condition holds.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		// If the time runs out, this fails the test instead of continuing with half-finished
		// state.
		assertTrue(done.getAsBoolean());
	}

	/** Sets the active network (a ConnectivityManager.TYPE_*, or null for none) and sends the system's broadcast. */
	protected void setNetwork(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// A null type means no active network, and the broadcast carries EXTRA_NO_CONNECTIVITY as
		// the system's own broadcast would.
		if (type == null) {
			shadowOf(cm).setActiveNetworkInfo(null);
			broadcast.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		} else
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(broadcast);
		// Receivers run only when the looper is idled, so after this call the app has already
		// reacted to the change.
		idle();
	}

	/** Opens GenerateActivity the way the app starts it and waits for the events. */
	protected GenerateActivity openGenerate(Intent intent) throws InterruptedException {
		GenerateActivity a = Robolectric.buildActivity(GenerateActivity.class, intent).setup().get();
		Spinner spinner = a.findViewById(R.id.spinner1);
		// The spinner gets its adapter only after the events answer has been handled, so returning
		// here means the events list is loaded.
		await(() -> spinner.getAdapter() != null);
		return a;
	}

	/** Taps Generate and waits for the code view or status view the answer brings. */
	protected static void generate(GenerateActivity a, Class<?> view) throws InterruptedException {
		a.findViewById(R.id.btnGenerate).performClick();
		// Waits until the code frame holds a fragment of the expected class. This lets callers
		// tell a newly issued code (CodeDetailFragment) from a status answer (StatusFragment).
		await(() -> view.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.codeFrame)));
	}

	/** A request to the stub server as another client would send it (the cinema's scanner, another phone). */
	protected static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// The whole response body is read as UTF-8 and returned as-is, e.g. the JSON answer of
		// /getmevoucher.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected CodeData storeCode(int id, int daysFromToday, int used) {
		CodeData c = new CodeData();
		c.id = id;
		c.code = "code" + id;
		// The date is stored as int seconds, the same unit day and reminderTime multiply by 1000.
		c.date = (int) CinemaServer.midnightGmt3(daysFromToday);
		c.used = used;
		DbWrapper.getInstance(app).saveCode(c);
		return c;
	}

	/** The day, as the app shows it. */
	protected static String day(int daysFromToday) {
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setTimeZone(TimeZone.getTimeZone("GMT+3"));
		return df.format(new Date(CinemaServer.midnightGmt3(daysFromToday) * 1000L));
	}

	/** 19:00 GMT+3 of the day before, in ms. */
	protected static long reminderTime(int daysFromToday) {
		// Subtracting 5 × 3600 seconds from that day's GMT+3 midnight gives 19:00 of the previous
		// day. The result is then converted to milliseconds.
		return (CinemaServer.midnightGmt3(daysFromToday) - 5 * 3600) * 1000L;
	}

	protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Back closes the view in frame and restores the title; pressed again, it closes the screen. */
	protected static void assertBackClosesViewThenScreen(FragmentActivity a, int frame, int title) {
		a.onBackPressed();
		idle();
		assertNull(a.getSupportFragmentManager().findFragmentById(frame));
		assertEquals(a.getString(title), text(a, R.id.abTitle));
		// The first Back only closes the fragment. The screen must still be open before the second
		// Back finishes it.
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
