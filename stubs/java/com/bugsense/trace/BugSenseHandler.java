package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client library. It reports nothing: it only records
 * whether a session is open, so that the app's session lines run.
 */
public class BugSenseHandler {

	private static boolean sessionOpen;

	public static void initAndStartSession(Context context, String apiKey) {
		sessionOpen = true;
		Log.i("BugSenseHandler", "session opened");
	}

	public static void closeSession(Context context) {
		sessionOpen = false;
		Log.i("BugSenseHandler", "session closed");
	}

	public static boolean isSessionOpen() {
		return sessionOpen;
	}
}
