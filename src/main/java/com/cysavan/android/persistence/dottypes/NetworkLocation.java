/*
 * Has no setters and no constructor arguments, so every instance keeps id 0, roaming false, empty
 * MCC and MNC, and 0 in one, two and three.
 */
package com.cysavan.android.persistence.dottypes;

/**
 * Where on the network a call stage took place. A new location is empty: no id, not roaming and
 * empty MCC and MNC strings, so the native write never receives null.
 */
public class NetworkLocation {

	private int id;
	private boolean roaming;
	private String mcc = "";
	private String mnc = "";
	private int one;
	private int two;
	private int three;

	public int getId() {
		return id;
	}

	public boolean isRoaming() {
		return roaming;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public int getOne() {
		return one;
	}

	public int getTwo() {
		return two;
	}

	public int getThree() {
		return three;
	}

}
