/*
 * Extends the signal counter by also storing every valid reading, so a median can be computed by
 * sorting them.
 */
package com.cysavan.android.helpers;

import com.cysavan.android.insight.Debug;

import java.util.ArrayList;
import java.util.Collections;

public class SignalCounterWithMedian extends SignalCounter {

	private static final String LOG_TAG = Debug.LOG_TAG_
			+ "SignalCounterWithMedian";

	private final ArrayList<Integer> values;

	public SignalCounterWithMedian() {
		super();
		this.values = new ArrayList<Integer>();
		// Clears the new list; the superclass constructor ran SignalCounter's own private
		// initValues, not this one, before the list existed.
		initValues();
	}

	public void resetValues() {
		super.resetValues();
		initValues();
	}

	private void initValues() {
		this.values.clear();
	}

	public void addMeasurement(int measurement) {
		// Checked here as well, so an invalid reading is neither stored in the list nor passed to
		// the superclass.
		if(measurement==CysavanUtils.INVALID_SIGNAL_LEVEL) {
			Debug.e(LOG_TAG, "addMeasurement() called with invalid signal level = 99");
		} else {
			super.addMeasurement(measurement);
			this.values.add(measurement);
		}
	}
	
	public int getMedian(){
		int n = this.values.size();
		if (n == 0) {
			return CysavanUtils.INVALID_SIGNAL_LEVEL;
		}
		// Sorts the stored list in place. An even count averages the two middle values with
		// truncation: -90, -85, -80, -70 gives (-85 + -80) / 2 = -82.
		Collections.sort(this.values);
		if (n % 2 == 0) {
			int v1 = this.values.get((n / 2) - 1);
			int v2 = this.values.get(n / 2);
			return (v1 + v2) / 2;
		} else {
			return this.values.get(n / 2);
		}
	}

}
