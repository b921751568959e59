package com.cysavan.android.library.SpeedTest;

import android.content.Context;

import com.cysavan.android.insight.Config;
import com.cysavan.android.insight.ConfigListener;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.library.ping.PingTestData;
import com.cysavan.android.library.throughput.ThroughputTestData;

/**
 * Process-wide holder of the speed test settings. Fields stay null or zero until the config calls
 * onConfigLoaded, so getters used before then return null objects and the size math runs on zero
 * settings.
 */
public class SpeedTestConfig implements ConfigListener{

	private static final String LOG_TAG = "CYSAVAN-SpeedTestConfig";
	
	// JNI call to throughput library to set its internal parameters
	private native void setThroughputTestTuning ( int sendSocketBufferMinimum,
													int sendSocketBufferMaximum,
													int sendSocketBufferFraction,
													int updateProgressClock,
													int countMinPercentile,
													int countMaxPercentile);

	private Config config = null;
	private static SpeedTestConfig instance = null;
	
	private PingTestData pingTestConfig = null;
	private PingTestData warmupConfig = null;
	
	
	private SpeedTestConfig(){
		
	}
	
	/**
	 * Registers as a listener so that each config load refreshes every setting held here.
	 */
	private SpeedTestConfig(Context c){
		config = Config.getInstance(c);
		config.addListener(this);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance. Only the Context from
	 * the first call is used; later ones are ignored.
	 */
	public synchronized static SpeedTestConfig getInstance(Context c){
		if (instance == null){
			instance = new SpeedTestConfig(c);
		}
		return instance;
	}

	
	/**
	 * Network perf type codes passed to ThroughputTestData. Both calibration runs use TRIAL_TEST.
	 */
	public static final int TRIAL_TEST=0;
    public static final int BACKGROUND_DOWNLOAD_TEST=1;
    public static final int BACKGROUND_UPLOAD_TEST=2;
    public static final int DOWNLOAD_SPEED_TEST=3;
    public static final int UPLOAD_SPEED_TEST=4;

    
	// --- config parameter defaults
	
	// W
	private static final String DEFAULT_SERVER = "speedtest.example";
	/**
	 * 10 * 1024 * 1024 = 10485760, the ceiling applied to the computed main test size.
	 */
	private static final int DEFAULT_MAX_DATA_SIZE = 10*1024*1024;
	private static final String DEFAULT_DOWNLOAD_PATH = "cysavan/HttpActiveTest.cgi";
	private static final String DEFAULT_UPLOAD_PATH = "cysavan/HttpActiveTest.cgi";
	
	// PP
	private static final int DEFAULT_PING_REPEATS = 5;
	private static final int DEFAULT_PING_DATA_SIZE = 8;
	private static final int DEFAULT_PING_TIMEOUT = 7000;
	
	// WU
	private static final String DEFAULT_WARMUP_SERVER = "speedtest.example";
	private static final int DEFAULT_WARMUP_REPEATS = 1;
	private static final int DEFAULT_WARMUP_DATA_SIZE = 64;
	private static final int DEFAULT_WARMUP_TIMEOUT = 3000;
	
	// DL?
	private static final int DEFAULT_DOWNLOAD_CAL_TIMEOUT = 4000;
	private static final int DEFAULT_DOWNLOAD_CAL_MIN_DATA_TIME = 1000;
	private static final int DEFAULT_DOWNLOAD_CAL_SIZE = 50000;
	private static final int DEFAULT_DOWNLOAD_CAL_MAX_SIZE = 500000;
	
	private static final float DEFAULT_DOWNLOAD_CAL_MULTIPLIER = 1.0f;
	// UL?
	private static final int DEFAULT_UPLOAD_CAL_TIMEOUT = 6000;
	private static final int DEFAULT_UPLOAD_CAL_MIN_DATA_TIME = 1400;
	private static final int DEFAULT_UPLOAD_CAL_SIZE = 50000;
	private static final int DEFAULT_UPLOAD_CAL_MAX_SIZE = 500000;
	private static final float DEFAULT_UPLOAD_CAL_MULTIPLIER = 1.5f;;
	
	// DL
	private static final int DEFAULT_TEST_TIME = 8000;
	private static final int DEFAULT_TEST_TIMEOUT = 15000;
	private static final boolean DEFAULT_CONFIRM = true;
	
	// Tuning
	private static final int DEFAULT_MIN_SEND_SOCKET_BUFFER_SIZE = 512;
	private static final int DEFAULT_MAX_SEND_SOCKET_BUFFER_SIZE = 16*1024;
	private static final int DEFAULT_SEND_SOCKET_BUFFER_FRACTION = 0;
	private static final int DEFAULT_MIN_PROGRESS_PERIOD = 200;
	private static final int DEFAULT_MIN_PERCENTILE_RANK = 75;
	private static final int DEFAULT_MAX_PERCENTILE_RANK = 95;	
	
    // ---
	
	/*************************************************************************************
	 * Keys for WTTest
	 ************************************************************************************/
	/** Network QualiTy Test config section*/
	private static final String CONFIG_SECTION="SpeedTest";
	
	// W SECTION CONFIG questions
	
	/** Server to use*/
	private static final String CONFIG_SERVER = "Server";
	
	/** maximum bits to receive or to send during a single test */
	private static final String CONFIG_MAX_DATA_SIZE = "MaxDataSize";

	/** path to download perf data*/ 
	private static final String CONFIG_DOWNLOAD_PATH = "DownloadPath";
	private String downloadPath;
	
	/** path to upload perf data*/
	private static final String CONFIG_UPLOAD_PATH = "UploadPath";
	private String uploadPath;
	

	
	// PP SECTION CONFIG questions
	
	/** Test: how many times ping will be performed during test */
	private static final String CONFIG_PING_REPEATS = "PingRepeats";
		
	/** Test: ping data size */	
	private static final String CONFIG_PING_DATA_SIZE = "PingDatSize";
	
	/** Test: timeout to consider ping got lost */
	private static final String CONFIG_PING_TIMEOUT = "PingTimeout";
	
	// WU SECTION CONFIG questions
	
	/** Server to use*/
	private static final String CONFIG_WARMUP_SERVER = "WarmUpServer";
	
	/** Test: how many times warm up ping will be performed during test */
	private static final String CONFIG_WARMUP_REPEATS = "WarmUpRepeats";
		
	/** Test: warm up ping data size */	
	private static final String CONFIG_WARMUP_DATA_SIZE = "WarmUpDatSize";
	
	/** Test: timeout to consider warm up ping got lost */
	private static final String CONFIG_WARMUP_TIMEOUT = "WarmUpimeout";
	
	// DL? SECTION CONFIG questions
	
	/** Test: Download calibration data size - initial */	
	private static final String CONFIG_DOWNLOAD_CAL_SIZE = "DownloadCalSize";	
	
	/** Test: Download calibration data size - maximum */	
	private static final String CONFIG_DOWNLOAD_CAL_MAX_SIZE = "DownloadCalMaxSize";
	
	/** Test: Download calibration ping timeout in msec */	
	private static final String CONFIG_DOWNLOAD_CAL_TIMEOUT = "DownloadCalTimeout";
	
	/** Test: A maximum minumum time at which Download Calibration algorithm is expected to stop.
    *         Otherwise, download calibration size is increased and test is repeated */ 
	
	private static final String CONFIG_DOWNLOAD_CAL_MIN_DATA_TIME = "DownloadCalMinDataTime";
	
	/** Download calibration multiplier to perform main Download test */
	private static final String CONFIG_DOWNLOAD_CAL_MULTIPLIER = "DownloadCalMultiplier";
	
	private int downloadCalSize;
	private int downloadCalMaxSize;
	private int downloadCalTimeout;
	private int downloadCalMinDataTime;
	private float downloadCalMultiplier;

	
	// UL? SECTION CONFIG questions

	/** Upload calibration data size - initial*/
	private static final String CONFIG_UPLOAD_CAL_SIZE = "UploadCalSize";
	
	/** Test: Upload calibration data size - maximum */	
	private static final String CONFIG_UPLOAD_CAL_MAX_SIZE = "UploadCalMaxSize";
			
	/** Upload calibration ping timeout in msec */
	private static final String CONFIG_UPLOAD_CAL_TIMEOUT = "UploadCalTimeout";
	
	/** Test: A maximum minumum time at which Upload Calibration algorithm is expected to stop.
	    *         Otherwise, upload calibration size is increased and test is repeated */ 
	private static final String CONFIG_UPLOAD_CAL_MIN_DATA_TIME = "UploadCalMinDataTime";

	/** Upload calibration multiplier to perform main Upload test  */
	private static final String CONFIG_UPLOAD_CAL_MULTIPLIER = "UploadCalMultiplier";
	private int uploadCalSize;
	private int uploadCalMaxSize;
	private int uploadCalTimeout;
	private int uploadCalMinDataTime;
	private float uploadCalMultiplier;
		
	// DL SECTION CONFIG questions

	/** Test time, in ms */
	private static final String CONFIG_TEST_TIME = "TestTime";
	private int testTime;
	
	/** Test timeout */
	private static final String CONFIG_TEST_TIMEOUT = "TestTimeout";
	private int testTimeout; 
	
	/** Confirm with user before performing a (potentialy long) test at each execution */
	private static final String CONFIG_CONFIRM = "Confirm";
	private boolean confirm;
	
	// Tuning questions
	private static final String CONFIG_MIN_PROGRESS_PERIOD = "MinProgressPeriod";
	private static final String CONFIG_MIN_PERCENTILE_RANK = "MinPercentileRank";
	private static final String CONFIG_MAX_PERCENTILE_RANK = "MaxPercentileRank";
	private static final String CONFIG_MIN_SEND_SOCKET_BUFFER_SIZE = "MinSendSocketBufferSize";
	private static final String CONFIG_MAX_SEND_SOCKET_BUFFER_SIZE = "MaxSendSocketBufferSize";
	private static final String CONFIG_SEND_SOCKET_BUFFER_FRACTION = "SendSocketBufferFraction";	

	private int minSendSocketBufferSize;
	private int maxSendSocketBufferSize;
	private int sendSocketBufferFraction;
	private int minProgressPeriod;
	private int maxPercentileRank;
	private int minPercentileRank;
	
	/**
	 * Reads every setting, falling back to the defaults above, then pushes the tuning values to
	 * the native library. Server is read first because both ping configs are built from it.
	 */
	@Override
	public void onConfigLoaded() {
		// W config values
		server = config.getConfigurableString(CONFIG_SECTION, CONFIG_SERVER, DEFAULT_SERVER);
		
		// PP config values
		int pingRepeats = config.getConfigurableInt(CONFIG_SECTION, CONFIG_PING_REPEATS, DEFAULT_PING_REPEATS);
		int pingDataSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_PING_DATA_SIZE, DEFAULT_PING_DATA_SIZE);
		int pingTimeout = config.getConfigurableTime(CONFIG_SECTION, CONFIG_PING_TIMEOUT, DEFAULT_PING_TIMEOUT);

		// The fourth argument is true for the main ping and false for the warm-up ping.
		pingTestConfig = new PingTestData(server, pingRepeats, pingDataSize, true, pingTimeout);
		
		
		// WU config values
				
		pingRepeats = config.getConfigurableInt(CONFIG_SECTION, CONFIG_WARMUP_REPEATS, DEFAULT_WARMUP_REPEATS);
		pingDataSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_WARMUP_DATA_SIZE, DEFAULT_WARMUP_DATA_SIZE);
		pingTimeout = config.getConfigurableTime(CONFIG_SECTION, CONFIG_WARMUP_TIMEOUT, DEFAULT_WARMUP_TIMEOUT);

		warmupConfig = new PingTestData(server, pingRepeats, pingDataSize, false, pingTimeout);
	
		
		// W path config values
		downloadPath = config.getConfigurableString(CONFIG_SECTION, CONFIG_DOWNLOAD_PATH, DEFAULT_DOWNLOAD_PATH);
		uploadPath = config.getConfigurableString(CONFIG_SECTION, CONFIG_UPLOAD_PATH, DEFAULT_UPLOAD_PATH);

		
		// DL config values
		testTime = config.getConfigurableTime(CONFIG_SECTION, CONFIG_TEST_TIME, DEFAULT_TEST_TIME);
		testTimeout = config.getConfigurableTime(CONFIG_SECTION, CONFIG_TEST_TIMEOUT, DEFAULT_TEST_TIMEOUT);
		confirm = config.getConfigurableBoolean(CONFIG_SECTION, CONFIG_CONFIRM, DEFAULT_CONFIRM);
		maxDataSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_MAX_DATA_SIZE, DEFAULT_MAX_DATA_SIZE);
		
		// calibration related config values
		downloadCalSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_DOWNLOAD_CAL_SIZE, DEFAULT_DOWNLOAD_CAL_SIZE);
		downloadCalMaxSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_DOWNLOAD_CAL_MAX_SIZE, DEFAULT_DOWNLOAD_CAL_MAX_SIZE);		
		downloadCalTimeout = config.getConfigurableTime(CONFIG_SECTION, CONFIG_DOWNLOAD_CAL_TIMEOUT, DEFAULT_DOWNLOAD_CAL_TIMEOUT);
		downloadCalMinDataTime = config.getConfigurableTime(CONFIG_SECTION, CONFIG_DOWNLOAD_CAL_MIN_DATA_TIME, DEFAULT_DOWNLOAD_CAL_MIN_DATA_TIME);
		downloadCalMultiplier = config.getConfigurableFloat(CONFIG_SECTION, CONFIG_DOWNLOAD_CAL_MULTIPLIER, DEFAULT_DOWNLOAD_CAL_MULTIPLIER);
		
		uploadCalSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_UPLOAD_CAL_SIZE, DEFAULT_UPLOAD_CAL_SIZE);
		uploadCalMaxSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_UPLOAD_CAL_MAX_SIZE, DEFAULT_UPLOAD_CAL_MAX_SIZE);		
		uploadCalTimeout = config.getConfigurableTime(CONFIG_SECTION, CONFIG_UPLOAD_CAL_TIMEOUT, DEFAULT_UPLOAD_CAL_TIMEOUT);
		uploadCalMinDataTime = config.getConfigurableTime(CONFIG_SECTION, CONFIG_UPLOAD_CAL_MIN_DATA_TIME, DEFAULT_UPLOAD_CAL_MIN_DATA_TIME);
		uploadCalMultiplier = config.getConfigurableFloat(CONFIG_SECTION, CONFIG_UPLOAD_CAL_MULTIPLIER, DEFAULT_UPLOAD_CAL_MULTIPLIER);
		
		// Tuning config values
		minSendSocketBufferSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_MIN_SEND_SOCKET_BUFFER_SIZE, DEFAULT_MIN_SEND_SOCKET_BUFFER_SIZE);
		maxSendSocketBufferSize = config.getConfigurableInt(CONFIG_SECTION, CONFIG_MAX_SEND_SOCKET_BUFFER_SIZE, DEFAULT_MAX_SEND_SOCKET_BUFFER_SIZE);
		sendSocketBufferFraction = config.getConfigurableInt(CONFIG_SECTION, CONFIG_SEND_SOCKET_BUFFER_FRACTION, DEFAULT_SEND_SOCKET_BUFFER_FRACTION);
		minProgressPeriod = config.getConfigurableInt(CONFIG_SECTION, CONFIG_MIN_PROGRESS_PERIOD, DEFAULT_MIN_PROGRESS_PERIOD);
		minPercentileRank = config.getConfigurableInt(CONFIG_SECTION, CONFIG_MIN_PERCENTILE_RANK, DEFAULT_MIN_PERCENTILE_RANK);
		maxPercentileRank = config.getConfigurableInt(CONFIG_SECTION, CONFIG_MAX_PERCENTILE_RANK, DEFAULT_MAX_PERCENTILE_RANK);

		// Native method: the library that implements it must already be loaded, or this call
		// throws UnsatisfiedLinkError. The argument order must match the native signature: min
		// buffer, max buffer, fraction, progress period, then the min and max percentile.
		setThroughputTestTuning(minSendSocketBufferSize, maxSendSocketBufferSize, 
								sendSocketBufferFraction, minProgressPeriod, minPercentileRank, maxPercentileRank);
	}
		
	/** *****************************************************************************
	 * 	*******************************************************************************
	 * Function that returns a flag to report if we should ask the user  before talking all his bw
	 * @return
	 */
	public boolean getConfirm() {
		return (confirm);
	}
	/** *****************************************************************************
	 *  *******************************************************************************
	 * Function that returns the PingTestData object used for warm-up pings
	 * @return
	 */
	public PingTestData getWarmUpConfig (){
		return (warmupConfig);
	}
	/** *****************************************************************************
	 *   *******************************************************************************
	 * Function that returns the PingTestData object used for main ping pings
	 * @return
	 */
	public PingTestData getPingTestConfig (){
		return (pingTestConfig);
	}
	/** *****************************************************
	 *  Create test data for DL calibration
	 * ********************************************************* */
	public ThroughputTestData getDownloadCalibrationConfig() {
		// Calibration runs use direction 1, type TRIAL_TEST, no progress reporting, and their own
		// timeout rather than testTimeout.
		return (new ThroughputTestData (server, downloadPath, 1, downloadCalSize, TRIAL_TEST, false, false, downloadCalTimeout));
		
	}
	/** *****************************************************
	 *  Create test data for UL calibration
	 * ********************************************************* */
	public ThroughputTestData getUploadCalibrationConfig() {
		// Same as the download calibration, but with direction 2, the upload path, the upload size
		// and the upload timeout.
		return (new ThroughputTestData (server, uploadPath, 2, uploadCalSize, TRIAL_TEST, false, false, uploadCalTimeout));
		
	}
	 /** *****************************************************
		* 	*******************************************************************************
		* Create test data for DL calibration result. Run the main DL test for given period of time
		* @param calResult - the data from previous DL calibration test
	 	* ********************************************************* */
	public ThroughputTestData getDownloadTestConfig (ThroughputTestData calResult){
		// The main test size is scaled from the calibration result. Progress reporting is on and
		// testTimeout applies.
		return (getTestConfig (calculateMainTestSize (calResult, downloadCalMultiplier),
				1,
				true, true, testTimeout));
	}
	 /** *****************************************************
		* 	*******************************************************************************
		* Create test data for a throughput test
		* @param dataSize - how many bytes to transfer
		* @param direction - direction of transfer, 1 (download) or 2 (upload)
		* @param enableProgress - should progress events be reported
		* @param enableLogging - should performance results be logged
		* @param timeout - test timeout
	 	* ********************************************************* */
	public ThroughputTestData getTestConfig (int dataSize, int direction, boolean enableProgress,
			boolean enableLogging, int timeout){
		
		String path = null;
		int networkPerfType = 0;
			// select path based on direction;
			switch (direction){
				case 1:
					path = downloadPath;
					networkPerfType = DOWNLOAD_SPEED_TEST;
					break;
				case 2:
					path = uploadPath;
					networkPerfType = UPLOAD_SPEED_TEST;
					break;
				default: Debug.e(LOG_TAG, "Invalid value for direction argument . "+
					"Value must be 1(download) or 2(upload) ");
			}
		return (new ThroughputTestData (server, path, direction, 
				dataSize,networkPerfType, 
				enableProgress, enableLogging, timeout));
	}
	 /** *****************************************************
	  * 	*******************************************************************************
	* Create test data for UL calibration result. Run the main UL test for given period of time
	* @param calResult - the data from previous UL calibration test
 	* ********************************************************* */
	public ThroughputTestData getUploadTestConfig (ThroughputTestData calResult){
		return (getTestConfig (calculateMainTestSize (calResult, uploadCalMultiplier),
				2,
				true, true, testTimeout));
	}
	/**
	 * Scales the calibration transfer so the main test fills testTime, applies the multiplier,
	 * then caps the result at maxDataSize. Example: 50000 bytes in 1000 ms with testTime 8000 and
	 * multiplier 1.5 gives 8000/1000*50000*1.5 = 600000, which is under the default cap of
	 * 10485760.
	 */
	private int calculateMainTestSize (ThroughputTestData calResult, float result_multiplier){
		
		float dataSize = calResult.getDataTransferred();
		float dataTime = calResult.getDataTime();
		
		// This is float math, so a zero dataTime gives Infinity and the result is capped to
		// maxDataSize. Zero data in zero time gives NaN, which casts to 0.
		float calculatedAmountData= testTime/dataTime*dataSize*result_multiplier;
	
		Debug.v(LOG_TAG, "calculateMainTestSize(): calculated size="+calculatedAmountData);
		// return minimum of calculated data size and maximum data size 
		return((int)Math.min(maxDataSize, calculatedAmountData));
	}
	// DL test data
	
	/** Test server and path used for the test */
    private String server;
    /**
     * Cap on the main test size, loaded from MaxDataSize.
     */
    private int maxDataSize;
    
	/**
	 * The comparison is strict, so a data time equal to the minimum counts as long enough. True
	 * means the calibration should be run again with a larger size.
	 */
	public boolean isDownloadCalDataTimeTooShort(ThroughputTestData result) {
		return (result.getDataTime() < downloadCalMinDataTime);
	}	
	
	public boolean isUploadCalDataTimeTooShort(ThroughputTestData result) {
		return (result.getDataTime() < uploadCalMinDataTime);
	}	
	/* Determines new data size for next Download Calibration test based on datatransfere and datatime from previous calibration test
	 * @param datTrans - Bytes downloaded in previous calibration test
 	* @param datTime - time taken by previous calibration test
	 *  */
	public int recalculateDownloadCalSize(int datTrans, int datTime){
		// Integer math, multiplying before dividing so that the ratio is not truncated to zero. A
		// datTime of 0 throws ArithmeticException. Example: 1000 ms * 50000 bytes / 400 ms =
		// 125000, which is below the default cap of 500000.
		return (Math.min(downloadCalMaxSize, downloadCalMinDataTime*datTrans/datTime));
	}
/**
 * Same rule for upload, using the upload minimum data time and the upload cap.
 */
public int recalculateUploadCalSize(int datTrans, int datTime){
		return (Math.min(uploadCalMaxSize, uploadCalMinDataTime*datTrans/datTime));
	}
}
