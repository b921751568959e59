/*
 * An Android service that reloads the config and starts the observers on every start command, and
 * stops the observers when destroyed. onCreate stores the service in a static field so that
 * observers reach isEnabled and getLQTServerAddress through getInstance. That field is null before
 * creation and after destruction.
 */
package com.cysavan.android.insight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysavan.android.observers.ObserverManager;

/**
 * Loads the config and runs the observers each time it is started, by the app or at boot.
 */
public class SessionInsightService extends Service {

	private static final String LOG_TAG = "CYSAVAN-SessionInsightService";

	private static final String CONFIG_SECTION_GENERAL = "General";
	private static final String CONFIG_ENABLED = "Enabled";
	private static final String CONFIG_SECTION_CONNECTION_OBSERVER = "ConnectionObserver";
	private static final String CONFIG_SERVER_ADDRESS = "ServerAddress";

	static {
		// Started at boot the app's classes may not have loaded the record writer yet.
		System.loadLibrary("ciqualandroid");
	}

	private static SessionInsightService instance = null;

	/**
	 * Null until the service has been created.
	 */
	public static SessionInsightService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Debug.v(LOG_TAG, "onCreate()");
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.v(LOG_TAG, "onStartCommand(): intent = " + intent);
		// The load must come before startObservers: the observers check isEnabled, which reads the
		// loaded config, and started first they would find [General] Enabled absent and record
		// nothing.
		Config.getInstance(this).load();
		ObserverManager.getInstance(this).startObservers();
		// START_STICKY lets the system restart the service after it is killed. Such a restart
		// delivers a null intent, which this method only logs before loading and starting again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Debug.v(LOG_TAG, "onDestroy()");
		ObserverManager.getInstance(this).stopObservers();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Whether records are posted: [General] Enabled, off when absent.
	 */
	public boolean isEnabled() {
		return Config.getInstance(this).getConfigurableBoolean(CONFIG_SECTION_GENERAL, CONFIG_ENABLED, false);
	}

	/**
	 * [ConnectionObserver] ServerAddress, or null when absent.
	 */
	public String getLQTServerAddress() {
		return Config.getInstance(this).getValue(CONFIG_SECTION_CONNECTION_OBSERVER, CONFIG_SERVER_ADDRESS);
	}

}
