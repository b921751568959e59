/*
 * Callback for PingTest. At most one of the two methods is called for a run, since PingTest drops
 * its listener after the first call.
 */
package com.cysavan.android.library.ping;

public interface PingTestListener {

	public void onPingTestComplete(PingTestData testData);

	/**
	 * testData is null when the run is cancelled before a result exists.
	 */
	public void onPingTestCancelled(PingTestData testData);

}
