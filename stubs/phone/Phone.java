/*
 * Stand-in for the phone: starts the stub server, launches the app's launcher activity under
 * Robolectric on mobile data, runs each service the app starts, follows each activity it opens and
 * prints every screen it reaches with its visible texts.
 *
 * Run: mvn -q test -Dtest=Phone [-Dserver.args="--groups 2:0"]
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lb.android.vodafonecinema.SplashActivity;
import server.CinemaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void run() throws Exception {
		String args = System.getProperty("server.args", "").trim();
		CinemaServer server = CinemaServer.start(args.isEmpty() ? new String[0] : args.split("\\s+"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			print(activity);
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent service;
				while ((service = shadowOf(app).getNextStartedService()) != null) {
					System.out.println("== service " + service.getComponent().getShortClassName());
					// Every service gets start id 1, while Android gives each start request its
					// own id.
					Robolectric.buildService(Class.forName(service.getComponent().getClassName())
							.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
				}
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
					print(activity);
					// The run ends once three seconds pass without a new screen (ten at first),
					// whereas a real phone keeps the app running.
					end = System.currentTimeMillis() + 3000;
				}
				Thread.sleep(50);
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("   " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
