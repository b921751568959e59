package com.cysavan.android.library.feedbackLibrary;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.cysavan.android.database.LocalDatabase;
import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Config;
import com.cysavan.android.insight.ConfigListener;
import com.cysavan.android.insight.Debug;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Posts fault report answers to the server address from config. Failed new posts are saved to the
 * local database and resent by CheckForFaultReports.
 */
public class FaultTracker implements ConfigListener {
	private final static String LOG_TAG = "CYSAVAN-FaultTracker";
	
	private static final String CONFIG_SECTION = "ConnectionObserver";
	private static final String CONFIG_SERVER_ADDRESS = "ServerAddress";
	/**
	 * Set only while CheckForFaultReports resends; each response is handled as the flag was when
	 * its post was made.
	 */
	private boolean faultFromDb = false;
	private int faultReportId;
	private boolean waitingForConfig = false;
	
	/**
	 * Only one submission is held. A second SendData before config loads replaces the first.
	 */
	long SubmitTime;
	String queuedQuestionText, queuedOptionText;
	int queuedOption;

	Context context;
	String url = null;
	Config config;
	AsyncHttpClient client = new AsyncHttpClient();
	
	public FaultTracker(Context context) {
		this.context = context;
		config = Config.getInstance(context);
		config.addListener(this);
	}
	
	/**
	 * This checks if the database contains and fault reports, and tries to
	 * send them to the server.
	 */
	public void CheckForFaultReports() {
		LocalDatabase db = LocalDatabase.getInstance(context);
		List<LocalDatabase.FaultReport> reportList = db.getFailedFaultReports();
		// Each success deletes the stored report it posted. Before config loads there is no server
		// address, so the reports stay stored for a later check.
		if (reportList != null && url != null){
			faultFromDb = true;
			for(LocalDatabase.FaultReport faultReport: reportList){
				faultReportId = faultReport.getId();
				SendData(faultReport.getQuestionText(), faultReport.getOptionalText(), faultReport.getQuestionNumber(), faultReport.getTimeStamp());
			}
			faultFromDb = false;
		}
	}
	/* Convenience method */
	public void SendData(String questionText, String optionalText, int qOption) {
		// The timestamp is in seconds, not milliseconds.
		SendData(questionText, optionalText, qOption, System.currentTimeMillis()/1000);
	}
	
	/**
	 * Submits the users response to the server to be stored.
	 * 
	 * @param qOption
	 * 		An integer contain the Option ID
	 * @param questionText
	 * 		An optional string to store the question the user was answering
	 * @param optionalText
	 * 		An optional string to store the additional information the user entered
	 * @param time
	 * 		The time stamp of answer submission.
	 */
	public void SendData(String questionText, String optionalText, int qOption, long time) {
		Debug.v(LOG_TAG,"SendData(): qOption="+qOption+", questionText="+questionText+", optionalText="+optionalText+", time="+time);
		// Saved before the URL check so that onConfigLoaded can resend it unchanged.
		SubmitTime = time;
		/* Put the data ready to send */
		RequestParams params = new RequestParams();
		params.put("device", CysavanUtils.getInstallationId(context));
		params.put("time", "" + time);
		// Concatenation turns a null argument into the text "null".
		params.put("q_txt", "" + questionText);
		params.put("q_res", "" + optionalText);
		params.put("q_opt", "" + qOption);
		
		/* Save the Data for queue */
		
		queuedQuestionText = questionText;
		queuedOptionText = optionalText;
		queuedOption = qOption;
		
		/* Send data asynchronously */
		client.setUserAgent("CIQUALBOT");
		client.addHeader("Connection", "Close");
		// There is no server address yet, so the request is parked until onConfigLoaded.
		if(url == null) {
			waitingForConfig  = true;
			return;
		} else {
			if (!url.contains("http://")) {
				url = "http://" + url + "/cysavan/mobileQuestion.cgi";
			}
			client.post(url, params, new Responder());
		}

	}
	/**
	 * Convenience method to dump HTTP headers to the log
	 * @param TAG
	 * 		The LOG file tag for the debug information
	 * @param headers
	 * 		Diagnostic information
	 */
	protected final void debugHeaders(String TAG, Header[] headers){
		if (headers != null) {
			Debug.d(TAG, "Return Headers:");
			StringBuilder builder = new StringBuilder();
			for(Header h : headers){
				final String _h = String.format(Locale.US,"%s : %s",h.getName(),h.getValue());
				Debug.d(TAG, _h);
				builder.append(_h);
				builder.append("\n");
			}
			Debug.d(TAG, builder.toString());
		}
	}
	
	class Responder extends AsyncHttpResponseHandler {
		private final boolean fromDb = faultFromDb;
		private final int reportId = faultReportId;
		private final long time = SubmitTime;
		private final String questionText = queuedQuestionText, optionText = queuedOptionText;
		private final int option = queuedOption;
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte [] responseBody, Throwable error){
            if (fromDb){
            	Debug.w(LOG_TAG, "onFailure() Error while posting fault from database, not retrying.");
            } else {
				// The string is looked up by name, and an id of 0 means it is absent, so no toast
				// is shown.
				int id = context.getResources().getIdentifier("faultreportfragment_dialogfailure", "string", context.getApplicationContext().getPackageName());
				if(id > 0) {
					final Toast t =Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT);
					t.show();
					// new Handler() uses the calling thread's looper. The toast is cut off after
					// 900 ms.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {     
						public void run() {        
							t.cancel();       
						}
					}, 900); 
					
				}
            	LocalDatabase db = LocalDatabase.getInstance(context);
            	Debug.d(LOG_TAG,"onFailure(): Error while posting, adding to DB:"+time+" "+questionText+" "+optionText+" "+option);
            	// Stores the values of the SendData call that made this post.
            	db.addNewFaultReport(time, questionText, optionText, option);
            }
		}
		
		public void onRetry(int retryNo) {
			
		}
		
		public void onProgress(int progress, int max) {
			
		}
		
		public void onSuccess(int statusCode, Header[] headers, byte [] responseBody) {
			if (fromDb){
				Debug.v(LOG_TAG, "Responder.onSuccess(): Successfully posted fault from database");
				LocalDatabase db = LocalDatabase.getInstance(context);
				db.deleteFaultReport(reportId);
			} else {
				Debug.v(LOG_TAG, "Responder.onSuccess(): Successfully posted");
				int id = context.getResources().getIdentifier("faultreportfragment_dialogsuccess", "string", context.getApplicationContext().getPackageName());
				if (id > 0) {
					final Toast t =Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT);
					t.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {          
						public void run() {        
							t.cancel();       
						}
					}, 1000); 
				}
			}
		}
	}

	@Override
	public void onConfigLoaded() {
		// Every config load resets url to the bare address, and the next send expands it again.
		url = config.getValue(CONFIG_SECTION, CONFIG_SERVER_ADDRESS);
		
		// Resends the parked submission with its original timestamp.
		if(url != null && waitingForConfig == true) {
			SendData(queuedQuestionText, queuedOptionText, queuedOption, SubmitTime);
			waitingForConfig = false;
		}
	}
}
