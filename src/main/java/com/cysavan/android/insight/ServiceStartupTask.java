/*
 * Single-method callback interface that receives an Android Context in onServiceStart.
 */
package com.cysavan.android.insight;

import android.content.Context;

public interface ServiceStartupTask {
	
	public void onServiceStart(Context context);

}
