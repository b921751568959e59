/*
 * Holds the settings of one ping test (host, echo count, data size) and the results PingTest fills
 * in: sent and received counts and the min, average and max round trips in whole milliseconds.
 * clearResults zeros these results along with the base state, so the same object can be run again.
 * toString shows the result code only once the test has left SETUP.
 */
package com.cysavan.android.library.ping;

import com.cysavan.android.library.AbstractTestData;

public class PingTestData extends AbstractTestData {
	private String host;
	private int repeats;
	private int dataSize;

	private int packetsSent;
	private int packetsReceived;
	private int rttMin;
	private int rttAvg;
	private int rttMax;

	/**
	 * Leaves repeats at 0. Such a run sends nothing and still ends FINISHED, with 0 sent and 0
	 * received.
	 */
	public PingTestData() {
	}

	/**
	 * The host is a bare name or address, without scheme or port. The timeout applies to each
	 * echo, in milliseconds.
	 */
	public PingTestData(String host, int repeats, int dataSize, boolean publish, int timeout) {
		super(publish, timeout);
		this.host = host;
		this.repeats = repeats;
		this.dataSize = dataSize;
	}

	public void clearResults() {
		super.clearResults();
		packetsSent = 0;
		packetsReceived = 0;
		rttMin = 0;
		rttAvg = 0;
		rttMax = 0;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getRepeats() {
		return repeats;
	}

	public void setRepeats(int repeats) {
		this.repeats = repeats;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public int getPacketsSent() {
		return packetsSent;
	}

	public void setPacketsSent(int packetsSent) {
		this.packetsSent = packetsSent;
	}

	public int getPacketsReceived() {
		return packetsReceived;
	}

	public void setPacketsReceived(int packetsReceived) {
		this.packetsReceived = packetsReceived;
	}

	public int getRttMin() {
		return rttMin;
	}

	public void setRttMin(int rttMin) {
		this.rttMin = rttMin;
	}

	public int getRttAvg() {
		return rttAvg;
	}

	public void setRttAvg(int rttAvg) {
		this.rttAvg = rttAvg;
	}

	public int getRttMax() {
		return rttMax;
	}

	public void setRttMax(int rttMax) {
		this.rttMax = rttMax;
	}

	/**
	 * Returns the average round trip in milliseconds; it is 0 when no echo came back.
	 */
	public int getResultForStars() {
		// By the base rule, 0 counts as no result, so a ping with no replies earns no stars.
		return this.rttAvg;
	}

	@Override
	public String toString() {
		String str = "PingTestData [host=" + host + ", repeats=" + repeats + ", dataSize=" + dataSize +
				     ", publish=" + publish + ", timeout=" + timeout + ", testState=" + testState +
				     ", sent=" + packetsSent + ", received=" + packetsReceived +
				     ", rtt min/avg/max=" + rttMin + "/" + rttAvg + "/" + rttMax;
		// In SETUP the result code is still the 0 from construction or clearResults, so it is left
		// out.
		if(testState != TestState.SETUP)
			str += ", resultCode=" + resultCode;
		return str + "]";
	}
}
