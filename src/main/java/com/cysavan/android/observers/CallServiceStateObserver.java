package com.cysavan.android.observers;

import android.content.Context;

import com.cysavan.android.insight.Debug;

/**
 * Built by ObserverManager but never started.
 */
public class CallServiceStateObserver {

	private static final String LOG_TAG = "CYSAVAN-CallServiceStateObserver";

	public CallServiceStateObserver(Context context) {
		Debug.v(LOG_TAG, "CallServiceStateObserver created.");
	}

}
