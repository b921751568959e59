package com.cysavan.android.observers;

import android.content.Context;

import com.cysavan.android.insight.Debug;

/**
 * Built by ObserverManager but never started.
 */
public class LocationObserver {

	private static final String LOG_TAG = "CYSAVAN-LocationObserver";

	public LocationObserver(Context context) {
		Debug.v(LOG_TAG, "LocationObserver created.");
	}

}
