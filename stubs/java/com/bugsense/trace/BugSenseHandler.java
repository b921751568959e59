package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client library. It reports nothing: it only logs
 * that a session opens and closes, so that the app's session lines run.
 */
public class BugSenseHandler {

	private static final String LOG_TAG = "BugSenseHandler";

	/**
	 * Key unused; the library files crash reports under it.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(LOG_TAG, "session opened");
	}

	public static void closeSession(Context context) {
		Log.i(LOG_TAG, "session closed");
	}
}
