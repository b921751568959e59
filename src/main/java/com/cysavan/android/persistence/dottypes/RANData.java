package com.cysavan.android.persistence.dottypes;

/**
 * Radio readings for a call stage. Both start at 99, the value that marks a signal level as
 * unknown.
 */
public class RANData {

	private int rssi = 99;
	private int eci0 = 99;

	public int getRssi() {
		return rssi;
	}

	public int getEci0() {
		return eci0;
	}

}
