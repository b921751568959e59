/*
 * Loads the ciqualandroid native library when the class initializes; start then asks Android to
 * start SessionInsightService, where the SDK's work runs.
 */
package com.cysavan.android;

import android.content.Context;
import android.content.Intent;

import com.cysavan.android.insight.Debug;
import com.cysavan.android.insight.SessionInsightService;

/**
 * The app's entry to the SDK.
 */
public class CysavanInterface {

	private static final String LOG_TAG = "CYSAVAN-CysavanInterface";

	static {
		System.loadLibrary("ciqualandroid");
	}

	public void start(Context context) {
		Debug.v(LOG_TAG, "start(): starting the insight service.");
		context.startService(new Intent(context, SessionInsightService.class));
	}

}
