/*
 * Process-wide application object. onCreate opens the crash-reporting session, stores the
 * application context and a snapshot of the network state in static fields, and renews the alarms.
 * Other classes read these statics: ApiWrapper takes the API URL from applicationContext, and
 * screens use the connection helpers to choose between the network and stored data. The class also
 * provides a shared info dialog and logging helpers that all use one tag.
 */
package lb.android.vodafonecinema;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.cysavan.android.CysavanInterface;

import java.util.Locale;

public class MainApp extends Application{

	/**
	 * One tag for every helper below, so all of the app's log lines can be filtered together.
	 */
	private static final String LOG_TAG = "CinemaApp";

	/**
	 * Assigned in onCreate and null until then, so code that runs before the application is
	 * created must not use it.
	 */
	public static Context applicationContext;
	public static boolean connected;
	public static boolean connectedWithWifi;

	@Override
	public void onCreate() {
		super.onCreate();
		// Opens the crash-reporting session once per process, before any activity starts.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		applicationContext = getApplicationContext();

		// NetworkStateReceiver keeps these current after the start.
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, and that case counts as
		// disconnected.
		connected = info != null && info.isConnected();
		// Wi-Fi is set only when connected, so the helpers below never report Wi-Fi while offline.
		connectedWithWifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;

		new AlarmReceiver().renewAlarms(this);
	}

	@Override
	public void onTerminate() {

		super.onTerminate();
		BugSenseHandler.closeSession(this);

	}

	public static boolean isConnected() {
		return connected;
	}

	public static boolean connectedByWifi() {
		return connected && connectedWithWifi;
	}

	/**
	 * True for any connected type other than Wi-Fi, not only 3G.
	 */
	public static boolean connectedBy3g() {
		return connected && !connectedWithWifi;
	}

	/**
	 * Only logs the flags, so whoever changes connected and connectedWithWifi must do so before
	 * calling this.
	 */
	public static void onConnectionChanged() {
		logd("connection changed: connected = " + connected + ", wifi = " + connectedWithWifi);
	}

	/**
	 * Every language except Arabic counts as English.
	 */
	public static boolean isEnglish() {
		return !Locale.getDefault().getLanguage().equals("ar");
	}

	public static void startCysavan(Context context) {
		new CysavanInterface().start(context);
	}

	/**
	 * title and text are string resource ids, and the OK button has no listener, so pressing it
	 * only dismisses the dialog.
	 */
	public static void showInfo(Activity activity, int title, int text) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	public static void logv(String msg) {
		Log.v(LOG_TAG, msg);
	}

	public static void logd(String msg) {
		Log.d(LOG_TAG, msg);
	}

	public static void logi(String msg) {
		Log.i(LOG_TAG, msg);
	}

	public static void loge(String msg) {
		Log.e(LOG_TAG, msg);
	}
}
