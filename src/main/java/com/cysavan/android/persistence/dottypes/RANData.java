/*
 * Holds two signal readings of a call stage; both fields are private and are read through plain
 * getters.
 */
package com.cysavan.android.persistence.dottypes;

import com.cysavan.android.helpers.CysavanUtils;

/**
 * Radio readings for a call stage. Both start at 99, the value that marks a signal level as
 * unknown.
 */
public class RANData {

	private int rssi = CysavanUtils.INVALID_SIGNAL_LEVEL;
	private int eci0 = CysavanUtils.INVALID_SIGNAL_LEVEL;

	public int getRssi() {
		return rssi;
	}

	public int getEci0() {
		return eci0;
	}

}
