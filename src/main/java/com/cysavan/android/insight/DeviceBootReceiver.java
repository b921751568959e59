/*
 * Broadcast receiver that logs each intent it is given and starts SessionInsightService with the
 * receiving context; it does not check the intent's action.
 */
package com.cysavan.android.insight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceBootReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "CYSAVAN-DeviceBootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(LOG_TAG, "onReceive(): context = " + context + ", intent = " + intent);
		context.startService(new Intent(context, SessionInsightService.class));
  }
}
