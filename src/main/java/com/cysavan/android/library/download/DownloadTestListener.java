/*
 * Receives one outcome per DownloadTest; the cancelled call may pass null.
 */
package com.cysavan.android.library.download;

public interface DownloadTestListener {

	public void onDownloadTestComplete(DownloadTestData testData);
	
	public void onDownloadTestCancelled(DownloadTestData testData);

}
