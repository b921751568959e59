/*
 * Runs a ping as an AbstractTest. doInBackground resolves the host, probes it repeats times with
 * InetAddress.isReachable, and stores the counts and the min, average and max round trips in the
 * same PingTestData it was given. That object is then handed to the listener in onPostExecute or
 * onCancelled. The data moves to RUNNING and then to FINISHED, or to FAILED_TO_RUN when the test
 * is not possible or anything throws.
 */
package com.cysavan.android.library.ping;

import android.content.Context;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.library.AbstractTest;
import com.cysavan.android.library.AbstractTestData.TestState;

import java.net.InetAddress;

/**
 * Sends the configured number of echoes to the host, one after another, and records how many came
 * back and their round-trip times. Each callback clears the listener, so it hears about a run at
 * most once.
 */
public class PingTest extends AbstractTest<PingTestData, Void, PingTestData>{

	private final static String LOG_TAG = "CYSAVAN-PingTest";
	private PingTestListener callback;

	public PingTest(Context context, PingTestListener callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected PingTestData doInBackground(PingTestData... params) {
		// Only the first parameter is used; its results are written in place and the same object
		// is returned.
		PingTestData runData = params[0];

		if(!isTestPossible()) {
			Debug.w(LOG_TAG, "doInBackground(): test is not possible.");
			runData.setTestState(TestState.FAILED_TO_RUN);
		} else {
			runData.setLocalIpAddress(CysavanUtils.getLocalIpAddress());

			try {
				runData.setTestState(TestState.RUNNING);
				// An unknown host throws here, which the catch below turns into FAILED_TO_RUN.
				InetAddress address = InetAddress.getByName(runData.getHost());
				Debug.v(LOG_TAG, "host:" + address + ", repeats:" + runData.getRepeats() + ", timeout:" + runData.getTimeout());
				int sent = 0, received = 0;
				long rttMin = Long.MAX_VALUE, rttMax = 0, rttTotal = 0;
				// Each echo waits up to the timeout; an echo that does not come back by then counts
				// as sent but not received.
				for(int i = 0; i < runData.getRepeats() && !isCancelled(); i++) {
					long start = System.nanoTime();
					sent++;
					// The round trip is timed around this blocking call, so it includes the call's
					// own overhead as well as the network time.
					if(address.isReachable(runData.getTimeout())) {
						long rtt = System.nanoTime() - start;
						received++;
						rttTotal += rtt;
						if(rtt < rttMin)
							rttMin = rtt;
						if(rtt > rttMax)
							rttMax = rtt;
					}
				}
				runData.setPacketsSent(sent);
				runData.setPacketsReceived(received);
				// With no replies rttMin is still Long.MAX_VALUE, so the times are left at
				// whatever they held before: 0 after construction or clearResults.
				if(received > 0) {
					// Rounded up to whole milliseconds, so an echo faster than 1 ms still gives 1.
					runData.setRttMin(toMillisRoundedUp(rttMin));
					// The average is truncated before it is rounded up: 3 echoes totalling
					// 4,000,001 ns give 1,333,333 ns, which becomes 2 ms.
					runData.setRttAvg(toMillisRoundedUp(rttTotal / received));
					runData.setRttMax(toMillisRoundedUp(rttMax));
				}
				Debug.v(LOG_TAG, "sent:" + sent + ", received:" + received);
				runData.setTestState(TestState.FINISHED);

			} catch(Exception e) {
				Debug.e(LOG_TAG, "doInBackground(): runPingTest() exception: " + e );
				runData.setTestState(TestState.FAILED_TO_RUN);
			}
		}
		return runData;
	}

	private static int toMillisRoundedUp(long nanos) {
		// Adding 999999 before the division rounds up: 1 ns gives 1 ms, 1,000,000 ns gives 1 ms,
		// and 1,000,001 ns gives 2 ms.
		return (int) ((nanos + 999999L) / 1000000L);
	}

	@Override
	protected void onPostExecute(PingTestData result) {
		if(callback == null)
			Debug.e(LOG_TAG, "onPostExecute(): callback is null!!");
		else {
			callback.onPingTestComplete(result);
			// Cleared after the first delivery, so a later onCancelled for the same run only logs.
			callback = null;
		}
	}

	@Override
	protected void onCancelled(PingTestData result) {
		if(callback == null)
			Debug.e(LOG_TAG, "onCancelled(): callback is null!!");
		else {
			callback.onPingTestCancelled(result);
			callback = null;
		}
	}

}
