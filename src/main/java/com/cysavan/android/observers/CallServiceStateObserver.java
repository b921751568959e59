/*
 * Holds no state and has no methods; the constructor ignores the Context it is given.
 */
package com.cysavan.android.observers;

import android.content.Context;

/**
 * Built by ObserverManager but never started.
 */
public class CallServiceStateObserver {

	public CallServiceStateObserver(Context context) {
	}

}
