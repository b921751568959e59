/*
 * Interface of four void callbacks: one takes an ArrayList of FeedbackData, the other three take
 * no arguments.
 */
package com.cysavan.android;

import com.cysavan.android.library.feedbackLibrary.FeedbackData;

import java.util.ArrayList;

public interface CysavanMessenger {
    
	public void sendData(ArrayList<FeedbackData> queue);
	
	public void onStartNetworkCore();
	
	public void onStopNetworkCore();
	
	public void onNotifyWifiOffload();
	
}
