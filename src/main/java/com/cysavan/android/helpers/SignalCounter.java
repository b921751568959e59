/*
 * Keeps a running minimum, maximum, sum and count of signal readings and rejects the invalid-level
 * marker. Every getter returns that marker while no reading has been counted.
 */
package com.cysavan.android.helpers;

import com.cysavan.android.insight.Debug;

public class SignalCounter {

	private static final String LOG_TAG = Debug.LOG_TAG_ + "SignalCounter";

	private int min, max, count;

	private long sum;

	public SignalCounter() {
		initValues();
	}

	public void resetValues() {
		initValues();
	}

	private void initValues() {
		this.max = this.min = this.count = 0;
		this.sum = 0L;
	}

	public void addMeasurement(int measurement) {
		if(measurement==CysavanUtils.INVALID_SIGNAL_LEVEL) {
			Debug.e(LOG_TAG, "addMeasurement() called with invalid signal level = 99");
		} else {
			// The first valid reading seeds both the minimum and the maximum, so later comparisons
			// never use the zero defaults.
			if (this.count == 0) {
				max = min = measurement;
			} else {
				if (measurement > this.max) {
					this.max = measurement;
				}
				if (measurement < this.min) {
					this.min = measurement;
				}
			}
			this.sum += measurement;
			this.count++;
		}
	}

	public int getSampleCount() {
		return count;
	}

	public int getMin() {
		return (count == 0) ? CysavanUtils.INVALID_SIGNAL_LEVEL : min;
	}

	public int getMax() {
		return (count == 0) ? CysavanUtils.INVALID_SIGNAL_LEVEL : max;
	}

	public int getAvg() {
		// Integer division truncates toward zero: a sum of -250 over 3 readings gives -83.
		return (count == 0) ? CysavanUtils.INVALID_SIGNAL_LEVEL : (int) (sum / count);
	}

}
