/*
 * Base class for the settings and results of one network test; subclasses add their own fields and
 * define getResultForStars. Each instance takes the next value of a shared counter as its id,
 * starting at 1, and begins in SETUP with result code 0.
 */
package com.cysavan.android.library;

/**
 * Settings and results of one network test. Every instance gets its own id, so a result handed
 * back by a test can be matched to the data it was started with.
 */
public abstract class AbstractTestData {

	public enum TestState {
		SETUP, RUNNING, FINISHED, FAILED_TO_RUN
	}

	private static int lastUniqueID = 0;

	private final int uniqueID;
	private String localIpAddress;

	protected boolean publish;
	protected int timeout;
	protected TestState testState = TestState.SETUP;
	protected int resultCode;

	public AbstractTestData() {
		uniqueID = nextUniqueID();
	}

	/**
	 * The timeout is in milliseconds.
	 */
	public AbstractTestData(boolean publish, int timeout) {
		this();
		this.publish = publish;
		this.timeout = timeout;
	}

	/**
	 * Synchronized so that instances built on different threads never get the same id. The counter
	 * is an int, so it wraps after Integer.MAX_VALUE instances.
	 */
	private static synchronized int nextUniqueID() {
		return ++lastUniqueID;
	}

	public int getUniqueID() {
		return uniqueID;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTestState(TestState testState) {
		this.testState = testState;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setLocalIpAddress(String localIpAddress) {
		this.localIpAddress = localIpAddress;
	}

	/**
	 * Settings are kept; only the state and the result code go back to their start values.
	 */
	public void clearResults() {
		testState = TestState.SETUP;
		resultCode = 0;
	}

	/**
	 * The value the stars are awarded on. Lower is better, and 0 or less means no result.
	 */
	public abstract int getResultForStars();

}
