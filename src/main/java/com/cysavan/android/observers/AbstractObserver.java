/*
 * Keeps the Context an observer was built with, for subclasses to read through getContext;
 * subclasses supply one start action and one stop action.
 */
package com.cysavan.android.observers;

import android.content.Context;

/**
 * Base of the observers run by ObserverManager.
 */
public abstract class AbstractObserver {

	private final Context context;

	public AbstractObserver(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void startObserver();

	public abstract void stopObserver();

}
