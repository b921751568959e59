/*
 * Single-method callback interface whose onConfigLoaded takes no arguments.
 */
package com.cysavan.android.insight;

public interface ConfigListener {
	
	public void onConfigLoaded();

}
