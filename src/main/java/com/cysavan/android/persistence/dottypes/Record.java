/*
 * Contract for a record type that hands all its values over in one call and can set them back to
 * their defaults.
 */
package com.cysavan.android.persistence.dottypes;

/**
 * A record that hands its values to the native writer in one call.
 */
public interface Record {

	public void writeDotRecord();

	public void resetValues();

}
