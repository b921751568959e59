package com.cysavan.android.library.StarsTest;

import android.content.Context;
import android.os.AsyncTask;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Config;
import com.cysavan.android.insight.ConfigListener;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.library.AbstractTest;
import com.cysavan.android.library.AbstractTestData;
import com.cysavan.android.library.download.DownloadTest;
import com.cysavan.android.library.download.DownloadTestData;
import com.cysavan.android.library.download.DownloadTestListener;
import com.cysavan.android.library.ping.PingTest;
import com.cysavan.android.library.ping.PingTestData;
import com.cysavan.android.library.ping.PingTestListener;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Singleton that runs one batch of star-rated tests: an optional warm-up ping, then one ping or
 * download test per configured target, each scored against that target's thresholds.
 */
public class StarsTestController implements ConfigListener, PingTestListener, DownloadTestListener {
	
	// config defaults
	private static final int DEFAULT_REFRESH_INTERVAL = 45000;	// (in milliseconds)
	
	private static final String DEFAULT_WARMUP_SERVER = "warmup-server.example";
	private static final int DEFAULT_WARMUP_REPEATS = 2;
	private static final int DEFAULT_WARMUP_DATA_SIZE = 1024;
	private static final int DEFAULT_WARMUP_TIMEOUT = 3000;
	
	// default config in the format "ping,url,pingthreshold1,pingthreshold2,pingthreshold3,pingthreshold4"
	private static final String[] DEFAULT_TARGET = {	"ping,www.facebook.com,150,300,1000,1800",
														"ping,www.youtube.com,100,200,400,600",
														"ping,www.google.com,150,300,800,1500",
														"ping,www.twitter.com,300,500,1000,1800",
														"ping,www.spotify.com,100,200,400,600",
														"ping,www.hotmail.com,150,300,1000,1800" };
	private static final int DEFAULT_PING_REPEATS = 2;
	private static final int DEFAULT_PING_DATA_SIZE = 1024;
	private static final int DEFAULT_PING_TIMEOUT = 3000;
	private static final int DEFAULT_DOWNLOAD_TIMEOUT = 7000;
	
	
	// config options
	private static final String CONFIG_SECTION = "MyConnection";
	
	private static final String CONFIG_REFRESH_INTERVAL = "RefreshInterval";

	private static final String CONFIG_WARMUP_SERVER = "WarmUpServer";
	private static final String CONFIG_WARMUP_REPEATS = "WarmUpRepeats";
	private static final String CONFIG_WARMUP_DATA_SIZE = "WarmUpDatSize";
	private static final String CONFIG_WARMUP_TIMEOUT = "WarmUpimeout";
	
	private static final String CONFIG_TARGET = "Target";
	private static final String CONFIG_PING_REPEATS = "PingRepeats";
	private static final String CONFIG_PING_DATA_SIZE = "PingDatSize";
	private static final String CONFIG_PING_TIMEOUT = "PingTimeout";
	private static final String CONFIG_DOWNLOAD_TIMEOUT = "DownloadTimeout";
	
	private static final int MAX_NUMBER_OF_TARGETS = 9;
	public static final int NUMBER_OF_STARS = 5;
	
	
	// misc
	private static final String LOG_TAG = "CYSAVAN-StarsTestController";
	
	
	// singleton class - get instance using GetInstance method
	private static StarsTestController instance = null;
	private StarsTestController() {}
	private Context context;
	private StarsTestController(Context c) {
		this.context = c;
		this.config = Config.getInstance(c);
		config.addListener(this);
	}
	// get the singleton instance of this class
    public synchronized static StarsTestController GetInstance(Context c) {
        // test to make sure this is the first instance
    	if(instance == null) {
    		Debug.v(LOG_TAG,"GetInstance() called: creating new instance.");
    		// Only the first caller's context is kept here; later calls ignore theirs, though
    		// runTests replaces the stored context on every run.
    		instance = new StarsTestController(c);
    	}
        return instance;
    }

    
    // classes that want to know when all stars tests have completed register to be here
    private LinkedList<StarsTestResultsListener> completedTestsListeners = new LinkedList<StarsTestResultsListener>();
    private boolean running = false;
    private int tests_running=0;
    private boolean pendingConfigChange = false;
	private Config config;
    
    // warm-up test
    private PingTestData warmupTestData = null;
    private PingTest warmupTest = null;

    // stars tests
    private ArrayList<AbstractTestData> starsTestData = new ArrayList<AbstractTestData>();
    // each element of the array is an int[] of length NUMBER_OF_STARS containing the thresholds for each number of stars
    private ArrayList<int[]> starsThresholds = new ArrayList<int[]>();
    private ArrayList<AbstractTest> starsTests = new ArrayList<AbstractTest>();
    private long refreshInterval = DEFAULT_REFRESH_INTERVAL;
    

    @Override
	public void onConfigLoaded() {
    	// A config change during a batch is deferred and applied once the last test reports back.
    	if(!running) {
    		
            this.refreshInterval  = this.config.getConfigurableTime(CONFIG_SECTION, CONFIG_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL);
    		
    		// Both lists are rebuilt together, so index i in starsTestData always matches index i
    		// in starsThresholds.
    		starsTestData.clear();
    		starsThresholds.clear();
    		int repeats = this.config.getConfigurableInt(CONFIG_SECTION, CONFIG_PING_REPEATS, DEFAULT_PING_REPEATS);
    		int dataSize = this.config.getConfigurableInt(CONFIG_SECTION, CONFIG_PING_DATA_SIZE, DEFAULT_PING_DATA_SIZE);
    		int pingtimeout = this.config.getConfigurableTime(CONFIG_SECTION, CONFIG_PING_TIMEOUT, DEFAULT_PING_TIMEOUT);
    		int downloadtimeout = this.config.getConfigurableTime(CONFIG_SECTION, CONFIG_DOWNLOAD_TIMEOUT, DEFAULT_DOWNLOAD_TIMEOUT);
            // Keys run from Target1 to Target9 and absent keys are skipped, so a target's index is
            // its position among the keys found: with only Target2 and Target5 set, they become
            // indexes 0 and 1.
            for(int i=0; i < MAX_NUMBER_OF_TARGETS; i++) {
            	// get the target config string
            	String target = this.config.getConfigurableString(CONFIG_SECTION, CONFIG_TARGET+(i+1), null);
            	if(target != null) {
            		buildStarsConfig(target, repeats, dataSize,pingtimeout, downloadtimeout);

            	}
            }
            
            if(starsTestData.isEmpty()) {
            	// if there are no tests in the config file then just use the defaults
            	Debug.e(LOG_TAG, "onConfigLoaded(): Cannot find any test targets in the config file!! Using defaults.");
        		for(int i=0;i<DEFAULT_TARGET.length;i++) {
            		buildStarsConfig(DEFAULT_TARGET[i], repeats, dataSize, pingtimeout, downloadtimeout);
            	}
            }
            
    		// get the warmup test config
            String server = this.config.getConfigurableString(CONFIG_SECTION, CONFIG_WARMUP_SERVER, DEFAULT_WARMUP_SERVER);
            repeats = this.config.getConfigurableInt(CONFIG_SECTION, CONFIG_WARMUP_REPEATS, DEFAULT_WARMUP_REPEATS);
            dataSize = this.config.getConfigurableInt(CONFIG_SECTION, CONFIG_WARMUP_DATA_SIZE, DEFAULT_WARMUP_DATA_SIZE);
            pingtimeout = this.config.getConfigurableTime(CONFIG_SECTION, CONFIG_WARMUP_TIMEOUT, DEFAULT_WARMUP_TIMEOUT);
            warmupTestData = new PingTestData(server, repeats, dataSize, false, pingtimeout);
            
    	} else {
    		Debug.v(LOG_TAG,"onConfigLoaded() called while stars test running, config change delayed current until tests finished.");
    		pendingConfigChange = true;
    	}
	}
    
    
    // takes a target config string and stores the test data, and an additional int[]
    // containing the thresholds for each star value. The target config string is a string
    // of comma-separated tokens
    private void buildStarsConfig(String targetConfig, int repeats, int dataSize, int pingtimeout, int downloadtimeout) {
		// tokenize the config string, the first token is the test type ("download" for a download test,
		// otherwise a ping test), the second is the name of the server, other tokens are the 
		// values at which the various number of stars are awarded
		String[] values = targetConfig.split(",");
		
		// The first token chooses the test type and the second is the server, so a string without
		// a comma throws when values[1] is read.
		if (values[0].equals("download")){
			Debug.v(LOG_TAG, "Downloadtest");
			// store the test data
			    		starsTestData.add(new DownloadTestData(values[1], false, downloadtimeout));
		}
		else{
		// store the test data
		    		starsTestData.add(new PingTestData(values [1], repeats, dataSize, true, pingtimeout));
		}
		// now build up another array of the values at which stars are represented
		int[] thresholds = new int[NUMBER_OF_STARS];
		// Threshold tokens start at index 2 and at most NUMBER_OF_STARS are used. For
		// "ping,host,100,200,400,600" this gives {100,200,400,600,0}; the missing fifth value
		// stays 0.
		for(int j=0, i=1; j<Math.min(NUMBER_OF_STARS,values.length-2); j++,i++) {
			try {
				// An unparsable token also becomes 0, and a positive result never falls at or
				// under a 0 threshold.
				thresholds[j] = Integer.parseInt(values[i+1]);
			} catch(NumberFormatException e) {
				Debug.e(LOG_TAG, "buildStarsConfig() parse error on " + targetConfig);
				// store 0
				thresholds[j] = 0;
			}
		}
		
		// store the thresholds
		starsThresholds.add(thresholds);
    }
    
    // call the next two methods to get the default stars-test info
    public long getRefreshInterval() {
    	return refreshInterval;
    }
    
    public int getNumberOfTargets() {
    	return starsTestData.size();
    }
    
    
    public synchronized void addStarsTestResultsListener(StarsTestResultsListener listener) {
        // Removing first keeps a listener from being registered twice; re-adding moves it to the
        // end of the notification order.
        completedTestsListeners.remove(listener);
        completedTestsListeners.add(listener);
    }
    
    public synchronized void removeStarsTestResultsListener(StarsTestResultsListener listener) {
    	completedTestsListeners.remove(listener);
    }

    
    public boolean areTestsRunning() {
    	return running;
    }
    /**
     * This only clears the flag; it neither cancels tests nor resets the pending-test count.
     */
    public void setTestRunningtoFalse(){
    	running = false;
    	
    }
    
    // run the stars tests set up from the config
    public synchronized void runTests(Context c) {
    	
    	this.context = c;
    	this.running = true;
    	this.tests_running = 0;
    	// nothing to run if the stars tests are not ready
    	if(starsTestData.isEmpty()){
    		Debug.v(LOG_TAG, "starsTestData is:"+starsTestData);
    		this.running = false;
    		//Run all complete listeners as the tests will now be completed/aborted.
		    for(StarsTestResultsListener listener : completedTestsListeners ) {
		    	listener.onStarsTestsComplete();				
		    }
		    return;
    	}
    	//Zero the test results from the last time run.
    	for(int i=0; i < starsTestData.size();i++){
    		// Old results are cleared before any test starts, so listeners never score data left
    		// over from the previous run.
    		starsTestData.get(i).clearResults();
    	}

		if(CysavanUtils.RadioShouldWarmUp(c)) {
			// Warm-up the radio connection, then run the main stars test
			Debug.v(LOG_TAG, "RunTests(): Running warmup ping test");
			
			warmupTest = new PingTest(context, this);
			warmupTest.execute(warmupTestData);
	    	// The warm-up is counted like any other test, so its completion goes through the same
	    	// countdown.
	    	tests_running++;
	    	
		} else {
			// skip the warm-up test and go straight for the stars tests
			RunProperTests();
		}
		
	}
	
        
	/**
	 * starsTests is cleared first so that starsTests.get(i) is the test just added for
	 * starsTestData entry i.
	 */
	private void RunProperTests() {
		Debug.v(LOG_TAG, "RunProperTests(): Running proper tests.");
		// run the 'main' stars tests
		starsTests.clear();
    	for(int i=0; i < starsTestData.size();i++){
    		// Only data whose class is named exactly PingTestData runs as a ping test; everything
    		// else is cast to DownloadTestData.
    		if(starsTestData.get(i).getClass().getSimpleName().equals("PingTestData")){
	    		starsTests.add(new PingTest(context, this));
	 	    	((PingTest) starsTests.get(i)).execute((PingTestData) starsTestData.get(i));
	 	    }
	    	else{
	    		Debug.v(LOG_TAG, "Not PingtestData");
	    		starsTests.add(new DownloadTest(context,this));
	 	    	((DownloadTest) starsTests.get(i)).execute((DownloadTestData) starsTestData.get(i));
	    	}
	    	tests_running++;
    	}

	}

	// cancel the warmup test and any running stars tests
    public void cancelTests() {
    	Debug.v(LOG_TAG, "cancelTests() called.");
    	
    	cancelPingTest(warmupTest,"warmupTest");
    	
    	// Any entry that is not a PingTest is treated as a DownloadTest.
    	for(int i=0;i < starsTests.size();i++) {
			if(starsTests.get(i) instanceof PingTest){
    			cancelPingTest((PingTest) starsTests.get(i), "test "+Integer.toString(i));
    		}
			else{
    			cancelDownloadTest((DownloadTest) starsTests.get(i), "test "+Integer.toString(i));
    		}
    	}
    }
	
	private void cancelDownloadTest(DownloadTest downloadTest, String debug) {
		// Only tasks in the RUNNING state are cancelled; pending or finished tasks are left alone.
		if ((downloadTest != null) && (downloadTest.getStatus().equals(AsyncTask.Status.RUNNING))) {
    		Debug.v(LOG_TAG, "cancelDownloadTest(): cancelling "+debug);
    		downloadTest.cancel(true);
    	}
	}

	private void cancelPingTest(PingTest pingTest,String debug) {
    	if((pingTest != null) && (pingTest.getStatus().equals(AsyncTask.Status.RUNNING))) {
    		Debug.v(LOG_TAG, "cancelPingTest(): cancelling "+debug);
    		pingTest.cancel(true);
    	}
	}
    
	// ping and download test listener methods
	@Override
	public void onPingTestComplete(PingTestData result) {
		if(result == null) {
			Debug.e(LOG_TAG, "onPingTestComplete(): null result!!");
		} else {
			Debug.v(LOG_TAG, "onPingTestComplete(): "+result.toString());
		}
		pingTestComplete(result, false);
	}
	
	@Override
	public void onDownloadTestComplete(DownloadTestData result) {
		if(result == null) {
			Debug.e(LOG_TAG, "onDownloadTestComplete(): null result!!");
		} else {
			Debug.v(LOG_TAG, "onDownloadComplete(): "+result.toString());
		}
		downloadTestComplete(result, false);		
	}
	
	@Override
	public void onPingTestCancelled(PingTestData result) {
		Debug.w(LOG_TAG, "onPingTestCancelled() called.");
		pingTestComplete(result, true);
		
	}
	
	@Override
	public void onDownloadTestCancelled(DownloadTestData result) {
		Debug.w(LOG_TAG, "onDownloadTestCancelled() called.");
		downloadTestComplete(result, true);
		
	}

	private void pingTestComplete(PingTestData result, boolean cancelled){
		// Every completion or cancellation counts down, even with a null result, so the batch can
		// still finish.
		tests_running--;
		
		boolean found_test;
		// which test has finished
		if(result != null) {
			// warmupTestData must already be set by onConfigLoaded before any result arrives.
			if(result.getUniqueID() != warmupTestData.getUniqueID()) {
				// this is not the warmup test, so find which test it was
				found_test = false;
				for(int i=0; i<starsTestData.size(); i++) {
					if (result.getUniqueID() == starsTestData.get(i).getUniqueID()){
						found_test=true;
						// Send the scored result to any registered StarsTestResultsListeners
					    for(StarsTestResultsListener listener : completedTestsListeners ) {
					    	listener.onStarsTestResult(i,scoreTest(result,starsThresholds.get(i)));				
					    }
					    break;
					}
				}
				if(!found_test) {
					Debug.e(LOG_TAG, "pingTestComplete(): failed to match results with test!!");
				}
			} else {
				// this is the warmup test finishing; unless it was cancelled,
				// start the other tests
				if(!cancelled) {
					// This runs before the count check below, so the count rises again from 0.
					// Without that order the batch would be declared finished after the warm-up
					// alone. A cancelled warm-up leaves the count at 0 and ends the batch with no
					// results.
					RunProperTests();
				}
			}
		}

				
		// tidy up if all the tests have finished
		if(tests_running <= 0) {
			Debug.v(LOG_TAG, "pingTestComplete(): all ping tests finished.");
			// running is cleared before onConfigLoaded is called, so the deferred config is
			// applied instead of being deferred again.
			running = false;
			starsTests.clear();
			// tell all registered StarsTestsListeners that all tests have finished
		    for(StarsTestResultsListener listener : completedTestsListeners ) {
				listener.onStarsTestsComplete();				
		    }
			if(pendingConfigChange) {
				onConfigLoaded();
			}
		}
	}
	
	private void downloadTestComplete(DownloadTestData result, boolean cancelled){
		tests_running--;
		
		boolean found_test;
		// which test has finished
		if(result != null) {
			// This mirrors pingTestComplete; the warm-up check and ordering rules are the same.
			if(result.getUniqueID() != warmupTestData.getUniqueID()) {
				// this is not the warmup test, so find which test it was
				found_test = false;
				for(int i=0; i<starsTestData.size(); i++) {
					if (result.getUniqueID() == starsTestData.get(i).getUniqueID()){
						found_test=true;
						// Send the scored result to any registered StarsTestResultsListeners
					    for(StarsTestResultsListener listener: completedTestsListeners ) {
					    	listener.onStarsTestResult(i,scoreTest(result,starsThresholds.get(i)));				
					    }
					    break;
					}
				}
				if(!found_test) {
					Debug.e(LOG_TAG, "downloadTestComplete(): failed to match results with test!!");
				}
			} else {
				// this is the warmup test finishing; unless it was cancelled,
				// start the other tests
				if(!cancelled) {
					RunProperTests();
				}
			}
		}

				
		// tidy up if all the tests have finished
		if(tests_running <= 0) {
			Debug.v(LOG_TAG, "DownloadTestComplete(): all Download tests finished.");
			running = false;
			starsTests.clear();
			// tell all registered StarsTestsListeners that all tests have finished
		    for(StarsTestResultsListener listener : completedTestsListeners ) {
				listener.onStarsTestsComplete();				
		    }
			if(pendingConfigChange) {
				onConfigLoaded();
			}
		}
	}

	
	/**
	 * Lower results earn more stars. Each threshold the result exceeds costs one star. With
	 * {100,200,400,600,0}, 50 gives 5 stars, 250 gives 3, and 700 gives 0, because it passes every
	 * entry, including the trailing 0.
	 */
	private int scoreTest(AbstractTestData result,int[] thresholds) {
		// scores the results from a single test 
		int stars = 0;
		if(result != null) {
			// get the result value used for the star rating
			int avg = result.getResultForStars();
			// A missing or non-positive result scores 0 stars.
			if(avg > 0) {
				// count the thresholds the result exceeds
				int t = 0;
				while(t < thresholds.length) {
					if(avg <= thresholds[t]) {
						break;
					}
					t++;
				}
				stars = NUMBER_OF_STARS-t;
			}
		}
		return stars;
	}
}
