/*
 * Times an HTTP GET of the URL held in a DownloadTestData and reports the outcome to a
 * DownloadTestListener. doInBackground opens the connection, reads and discards the body, then
 * writes the elapsed milliseconds and a test state into the same data object it returns.
 * onPostExecute or either onCancelled variant then passes that object to the listener and clears
 * the reference, so each instance informs its listener at most once.
 */
package com.cysavan.android.library.download;

import android.content.Context;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.library.AbstractTest;
import com.cysavan.android.library.AbstractTestData.TestState;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTest extends AbstractTest<DownloadTestData, Void, DownloadTestData>{

	private final static String LOG_TAG = "CYSAVAN-DownloadTest";
	/**
	 * Epoch milliseconds; only endTime - startTime is stored, and connectionOpentime is only
	 * logged.
	 */
	private long startTime, endTime, connectionOpentime;
	private DownloadTestListener callback;
	
	public DownloadTest(Context context, DownloadTestListener callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected DownloadTestData doInBackground(DownloadTestData... params) {
		// Get the parameters
		DownloadTestData runData = params[0];
		
		if(!isTestPossible()) {
			Debug.w(LOG_TAG, "doInBackground(): test is not possible.");
			runData.setTestState(TestState.FAILED_TO_RUN);
		} else {
			runData.setLocalIpAddress(CysavanUtils.getLocalIpAddress());
			HttpURLConnection httpConn = null;
		
			try {
				URL url;
				runData.setTestState(TestState.RUNNING);
				String mURL="http://"+runData.getURL();
				url = new URL(mURL);
				Debug.v(LOG_TAG,"url:"+url);
				// Timing starts before the connection opens, so the download time includes connect
				// and response-header time, not just the body.
				startTime = System.currentTimeMillis();
				Debug.v(LOG_TAG, "StartTime:" + startTime);
				httpConn = (HttpURLConnection) url.openConnection();
				int responseCode = httpConn.getResponseCode();
				connectionOpentime = System.currentTimeMillis();
				Debug.v(LOG_TAG, "ConnectionOpenTime:" + connectionOpentime);
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String contentType = httpConn.getContentType();
					int contentLength = httpConn.getContentLength(); 
					Debug.v(LOG_TAG,"content-length:"+contentLength+", content-type:"+contentType);
					InputStream inputStream = httpConn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(inputStream);
					byte[] buffer = new byte[16384];
					long size = 0;
					int bytesRead;
					Debug.v(LOG_TAG,"Download Timeout:"+runData.getTimeout());
					// Each read happens before the other checks, so the chunk that crosses the
					// limit is still counted: with a 5000 ms timeout, a read returning at 5030 ms
					// ends the loop. A cancel or timeout still leads to FINISHED with the time so
					// far.
					while ((bytesRead = bis.read(buffer)) != -1 && !isCancelled() && ((System.currentTimeMillis()-startTime) < runData.getTimeout())) {
						size += bytesRead;
					}
					endTime = System.currentTimeMillis();
					Debug.v(LOG_TAG, "EndTime:" + endTime);
					Debug.v(LOG_TAG, "download time:" + (endTime - startTime));
					bis.close();
					runData.setDownloadTime((int) (endTime - startTime));
					runData.setTestState(TestState.FINISHED);
				}
				else{
					// A non-200 response has no download time, so it fails like an exception.
					Debug.v(LOG_TAG, "Not expected Response Code"+responseCode);
					runData.setTestState(TestState.FAILED_TO_RUN);
				}
				
			} catch(Exception e) {
				// Any failure, such as a malformed URL or an I/O error mid-read, drops the partial
				// timing and marks the run failed.
				Debug.e(LOG_TAG, "doInBackground(): runDownloadTest() exception: " + e );
				runData.setTestState(TestState.FAILED_TO_RUN);
			} finally {
				if (httpConn != null)
					httpConn.disconnect();
			}
		}
		return runData;
	}

	@Override
	protected void onPostExecute(DownloadTestData result) {
		if(callback == null) 
			Debug.e(LOG_TAG, "onPostExecute(): callback is null!!");
		else {
			callback.onDownloadTestComplete(result);
			// Cleared so any later callback on this instance only logs and the listener is no
			// longer held.
			callback = null;
		}
	}
	
	@Override
	protected void onCancelled(DownloadTestData result) {
		if(callback == null) 
			Debug.e(LOG_TAG, "onCancelled(): callback is null!!");
		else {
			callback.onDownloadTestCancelled(result);
			callback = null;
		}
	}

	@Override
	protected void onCancelled() {
		if(callback == null)
			Debug.e(LOG_TAG, "onCancelled(): listener callback is null!!");
		else {
			Debug.v(LOG_TAG, "onCancelled() called.");
			// This variant has no result, so listeners must accept null.
			callback.onDownloadTestCancelled(null);
			callback = null;
		}
	}
	
}
