package com.cysavan.android.library.StarsTest;

// any class that wants to be notified of the results of the stars tests
// should implement this interface
public interface StarsTestResultsListener {
	// passes an index, representing which of the tested targets these results pertain to 
	// (which will be in the same order as the targets were read by the StarsTestController
	// from the Config utility class) and the 'star' rating of the results
	void onStarsTestResult(int index, int stars);
	/**
	 * Called once per batch, after every test has finished or been cancelled.
	 */
	public void onStarsTestsComplete();

}
