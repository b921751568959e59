package com.cysavan.internals;

import android.telephony.SignalStrength;

public class Utils {

	/**
	 * Returns the signal strength in dBm.
	 *
	 * @param ss
	 * @return
	 */
	public static int getDbm(SignalStrength ss) {
		return ss.getDbm();
	}
}
