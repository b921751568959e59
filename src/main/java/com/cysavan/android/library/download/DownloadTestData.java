/*
 * Carries a download test's target, given as host and path without scheme, and its measured time
 * in milliseconds, alongside the publish, timeout and state fields of the base class.
 */
package com.cysavan.android.library.download;

import com.cysavan.android.library.AbstractTestData;

public class DownloadTestData extends AbstractTestData {
	private String URL;
	private int downloadTime;
	
	public DownloadTestData() {
		clearResults();
	}
	
	public DownloadTestData(String URL, boolean publish, int timeout) {
		super(publish, timeout);
		this.URL = URL;
		clearResults();
	}
	
	public void clearResults() {   
		super.clearResults();
		// Zero means no time measured yet; both constructors call this.
		downloadTime=0;
	}
	
	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL=uRL;
	}
	
	public void setDownloadTime(int downloadTime){
		this.downloadTime=downloadTime;
	}
	public int getResultForStars(){
		return this.downloadTime;
	}	
	@Override
	public String toString() {
		String str = "DownloadTestData [URL=" + URL + ", publish=" + publish + ", timeout=" + timeout + 
				     ", testState=" + testState + ", downloadtime="+downloadTime;
		// resultCode is shown only after the state leaves SETUP.
		if(testState != TestState.SETUP)
			str += ", resultCode=" + resultCode;
		return str + "]";
	}
}
