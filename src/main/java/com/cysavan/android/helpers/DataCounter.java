/*
 * Accumulates chunks of transferred bytes and their timing into running totals: total bytes,
 * summed chunk durations, the first start and last end times, and the lowest and highest per-chunk
 * byte rates. Averages divide total bytes by the summed durations, so idle gaps between chunks are
 * not counted.
 */
package com.cysavan.android.helpers;

public class DataCounter {

	private long cumulativeBytes = 0, activeTime = 0;
	private long firstDataTime = 0, lastDataTime = 0;

	private int bytesPerSecMin = 0, bytesPerSecMax = 0;
	
	private boolean isFirstCall = true;

	/**
	 * Accepts a new bunch of data.
	 * 
	 * @param bytes
	 *            the number of bytes of the last bunch.
	 * @param startTime
	 *            when the data started being produced.
	 * @param endTime
	 *            when the data stopped being produced (and was collected).
	 */
	public void addBytes(long bytes, long startTime, long endTime) {
		// Chunks with no bytes, or whose end is not after their start, are dropped entirely, which
		// also keeps the rate division below from dividing by zero.
		if (bytes > 0) {
			long thisDuration = endTime - startTime;
			if (endTime > startTime) {
				
				// Converts to bytes per second from milliseconds: 5000 bytes over 2000 ms gives
				// 1000*5000/2000 = 2500.
				int thisBytesPerSec = (int) (1000L * bytes / thisDuration);
				
				cumulativeBytes += bytes;
				activeTime += thisDuration;
				
				lastDataTime = endTime;
				
				// The first accepted chunk seeds both the minimum and the maximum and fixes
				// firstDataTime; resetValues re-arms this.
				if(isFirstCall) {
					firstDataTime = startTime;
					bytesPerSecMax = bytesPerSecMin = thisBytesPerSec;
					isFirstCall = false;
				} else {
					if(thisBytesPerSec > bytesPerSecMax) {
						bytesPerSecMax = thisBytesPerSec;
					}
					if(thisBytesPerSec < bytesPerSecMin) {
						bytesPerSecMin = thisBytesPerSec;
					}
				}
			}
		}
	}

	public long getElapsedTime() {
		// Runs from the first chunk's start to the last chunk's end and includes gaps, unlike
		// activeTime, which sums only chunk durations.
		return this.lastDataTime - this.firstDataTime;
	}
	
	public int getActiveSeconds() {
		// Rounds half up: 1499 ms gives 1 and 1500 ms gives 2.
		return (int) ((this.activeTime + 500L) / 1000L);
	}

	public long getActiveMilliseconds() {
		return this.activeTime;
	}

	public int getBytesPerSecAverage() {
		return this.activeTime == 0L ? 0 : (int) (1000L * cumulativeBytes / activeTime);
	}

	public int getBitsPerSecAverage() {
		return getBytesPerSecAverage() * 8;
	}

	public int getBytesPerSecMax() {
		return bytesPerSecMax;
	}

	public int getBitsPerSecMax(){
		return getBytesPerSecMax() * 8;
	}

	public int getBytesPerSecMin() {
		return bytesPerSecMin;
	}

	public int getBitsPerSecMin(){
		return getBytesPerSecMin() * 8;
	}

	public long getCumulativeBytes() {
		return cumulativeBytes;
	}

	public long getCumulativeBits(){
		return getCumulativeBytes() * 8L;
	}

	public long getFirstDataTime() {
		return firstDataTime;
	}

	public long getLastDataTime() {
		return lastDataTime;
	}
	
	public void resetValues(){
		this.bytesPerSecMin = this.bytesPerSecMax = 0;
		this.activeTime = this.lastDataTime = this.firstDataTime = this.cumulativeBytes = 0;
		this.isFirstCall = true;
	}


}
