/*
 * Holds the results of one active test run: ping data, download and upload throughput data,
 * connection type, a timestamp and a location fix, all passed to the constructor. The database id
 * and the mobile flag are filled in later through setters, and the location fields can also be
 * overwritten later. The peak-rate getters read directly from the stored throughput objects.
 */
package com.cysavan.android.database;

import com.cysavan.android.library.ping.PingTestData;
import com.cysavan.android.library.throughput.ThroughputTestData;

/**
 * This is a report for an Active Test
 */
public class ActiveTestResult {
	/** Normality value for tests ended regularly */
	public static final int ACTIVE_TEST_SUCCESS = 200;
	
	/** Normality value for tests ended by the user */
	public static final int ACTIVE_TEST_CANCEL = 201;
	
	/** Normality value for tests ended because of network problems */
	public static final int ACTIVE_TEST_FAIL = 202;
	
	private String connectionType;
	private PingTestData pingResult;
	private ThroughputTestData httpDownloadResult;
	private ThroughputTestData httpUploadResult;
	
	private long testTimestamp;
	
	private float lat;
	private float lng;
	private float accuracy;
	
	/**
	 * Stays 0 until setIdInDatabase is called, because the constructor never sets it.
	 */
	private int idInDatabase;
	
	/**
	 * Defaults to false because the constructor does not take it, so callers must call setIsMobile
	 * to record it.
	 */
	private boolean isMobile;

	public ActiveTestResult(long testTimestamp,
			PingTestData pingResult,
			ThroughputTestData httpDownloadResult,
			ThroughputTestData httpUploadResult,
			String connectionType,
			float lat,
			float lng,
			float accuracy){
		
		super();
		
		this.testTimestamp = testTimestamp;
		this.pingResult = pingResult;
		this.httpDownloadResult = httpDownloadResult;
		this.httpUploadResult = httpUploadResult;
		this.connectionType = connectionType;
		this.lat = lat;
		this.lng = lng;
		this.accuracy = accuracy;
	}
	
	public void setIdInDatabase(int i){
		this.idInDatabase = i;
	}
	
	public int getIdInDatabase(){
		return this.idInDatabase;
	}
	
	public String getTestConnectionType(){
		return this.connectionType;
	}
	
	/**
	 * Delegates to the stored download result, so a null httpDownloadResult given to the
	 * constructor makes this throw NullPointerException; getTestMaxUpload does the same with the
	 * upload result.
	 */
	public long getTestMaxDownload(){
		return this.httpDownloadResult.getPeakThroughput();
	}
	
	public long getTestMaxUpload(){
		return this.httpUploadResult.getPeakThroughput();
	}
	
	public long getTestTimestamp(){
		return this.testTimestamp;
	}

	public boolean getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(boolean isMobile) {
		this.isMobile = isMobile;
	}

	public PingTestData getPingResult() {
		return pingResult;
	}

	public ThroughputTestData getHttpDownloadResult() {
		return httpDownloadResult;
	}

	public ThroughputTestData getHttpUploadResult() {
		return httpUploadResult;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

}
