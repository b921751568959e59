/*
 * Base AsyncTask for network tests. The constructor stores the telephony and connectivity
 * services, plus the context, for subclasses to use. isTestPossible lets a task check beforehand
 * that a network is available and that a local IP address was found.
 */
package com.cysavan.android.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Debug;

public class AbstractTest<T1, T2, T3> extends AsyncTask<T1, T2, T3>{
    final private static String LOG_TAG = "CYSAVAN-AbstractTest";
	
	protected ConnectivityManager connMan;
	protected TelephonyManager teleMan;
	private Context testContext;
	
	/**
	 * The context is dereferenced at once and kept so that isTestPossible can query network
	 * availability later.
	 */
	public AbstractTest (Context c){
		teleMan = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        connMan = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);		
	    testContext = c;
	}

	
	/**
	 * Returns false silently when no network is available. Returns false with a logged warning
	 * when a network is up but no local IP address is found.
	 */
	protected boolean isTestPossible(){

    	boolean testPossible = false;

    	// 1) is there any network connection
    	if (CysavanUtils.isNetworkAvailable(testContext)){
    		// 2) do we have a local IP address
    		String localIP = CysavanUtils.getLocalIpAddress();
    		if ((localIP != null) && (localIP != "")){
    			testPossible = true;
    		}
    		else{
    			Debug.w(LOG_TAG, "isTestPossible(): no local IP address!!");    			
    		}
    	}
    	
    	return testPossible;
    }

	@Override
	protected T3 doInBackground(T1... params) {
		// The default body does no work and yields null.
		return null;
	}
	
	
}
