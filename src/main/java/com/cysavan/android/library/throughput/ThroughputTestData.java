/*
 * Holds the settings of one HTTP transfer (host, path, direction, size, test type, progress flag)
 * and its results: the first and last data times and the peak throughput. The stars value is the
 * gap between the two times. clearResults zeros the results and the base state so the object can
 * be run again.
 */
package com.cysavan.android.library.throughput;

import com.cysavan.android.library.AbstractTestData;

/**
 * Settings and results of one HTTP throughput transfer. Times are in milliseconds and the peak
 * throughput in bits per second.
 */
public class ThroughputTestData extends AbstractTestData {
	private String host;
	private String path;
	private int direction;
	private int dataSize;
	private int networkPerfType;
	private boolean enableProgress;

	private long firstDataTime;
	private long lastDataTime;
	private long peakThroughput;

	/**
	 * Leaves host and path null and direction 0. SdkExample uses such an object as a calibration
	 * that carries only a size and a last data time.
	 */
	public ThroughputTestData() {
	}

	/**
	 * direction is 1 for download and 2 for upload; networkPerfType is one of the SpeedTestConfig
	 * test type codes.
	 */
	public ThroughputTestData(String host, String path, int direction, int dataSize, int networkPerfType,
			boolean enableProgress, boolean publish, int timeout) {
		super(publish, timeout);
		this.host = host;
		this.path = path;
		this.direction = direction;
		this.dataSize = dataSize;
		this.networkPerfType = networkPerfType;
		this.enableProgress = enableProgress;
	}

	public void clearResults() {
		super.clearResults();
		firstDataTime = 0;
		lastDataTime = 0;
		peakThroughput = 0;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	/**
	 * A transfer moves the whole data size, so the size is also the amount transferred, and a
	 * size set back from storage reads out here.
	 */
	public int getDataTransferred() {
		return dataSize;
	}

	public long getFirstDataTime() {
		return firstDataTime;
	}

	public void setFirstDataTime(long firstDataTime) {
		this.firstDataTime = firstDataTime;
	}

	public long getLastDataTime() {
		return lastDataTime;
	}

	public void setLastDataTime(long lastDataTime) {
		this.lastDataTime = lastDataTime;
	}

	/**
	 * Milliseconds from the first to the last data.
	 */
	public int getDataTime() {
		// With only the last time set, as in SdkExample, the first stays 0 and 1000 - 0 gives 1000
		// ms. A gap wider than Integer.MAX_VALUE ms wraps in the cast.
		return (int) (lastDataTime - firstDataTime);
	}

	public long getPeakThroughput() {
		return peakThroughput;
	}

	public void setPeakThroughput(long peakThroughput) {
		this.peakThroughput = peakThroughput;
	}

	/**
	 * Returns the transfer time in milliseconds; it is 0 after clearResults.
	 */
	public int getResultForStars() {
		// A transfer with no recorded times gives 0, which the base rule counts as no result.
		return getDataTime();
	}

	@Override
	public String toString() {
		String str = "ThroughputTestData [host=" + host + ", path=" + path + ", direction=" + direction +
				     ", dataSize=" + dataSize + ", networkPerfType=" + networkPerfType +
				     ", enableProgress=" + enableProgress + ", publish=" + publish + ", timeout=" + timeout +
				     ", testState=" + testState + ", dataTime=" + getDataTime() + ", peakThroughput=" + peakThroughput;
		// The result code is left out while it still holds the 0 from SETUP.
		if(testState != TestState.SETUP)
			str += ", resultCode=" + resultCode;
		return str + "]";
	}
}
