/*
 * Lets the user pick an upcoming event and request a code for it. onStart requests the event list
 * over mobile data, and onResponseReceived dispatches the reply by action path to handleGetEvents,
 * which fills events and builds the spinner. The generate button sends the selected event's id.
 * handleGenerateCode stores the returned code, schedules its reminder and shows it in codeFrame,
 * while server error codes lead to a StatusFragment, a dialog or an error popup. The handlers post
 * view work through runOnUiThread, and back removes a shown fragment before leaving.
 */
package lb.android.vodafonecinema;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import lb.android.shared.network.BackgroundDownloadListener;
import lb.android.shared.network.SecureApi;
import lb.android.shared.utils.Utils;
import lb.android.vodafonecinema.utils.ApiWrapper;
import lb.android.vodafonecinema.utils.CodeData;
import lb.android.vodafonecinema.utils.DbWrapper;
import lb.android.vodafonecinema.utils.EventData;
import lb.android.vodafonecinema.utils.Prefs;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateActivity extends BaseFragmentActivity implements BackgroundDownloadListener {
	
	CodeDetailFragment frCode;
	StatusFragment frStatus;
	Spinner dateSpinner;
	ProgressBar eventsLoading;
	ArrayList<EventData> events = new ArrayList<EventData>();
	/**
	 * This is an index into events, kept in step with the spinner by its listener; getCode reads
	 * it.
	 */
	int selectedPosition;
	/**
	 * Set from the "next_day" extra that btnCreateNext sends; it makes the spinner preselect the
	 * second event.
	 */
	boolean nextDay;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        switch (Prefs.getGroupId(getApplicationContext())) {
    		case 2: setContentView(R.layout.activity_generate_c24); break;
    		default:
    			setContentView(R.layout.activity_generate);
        }
		setupActionBar();
		
		eventsLoading = (ProgressBar)findViewById(R.id.progressBar2);
		dateSpinner = (Spinner)findViewById(R.id.spinner1);
		
		nextDay = false;
		if (getIntent().getExtras() != null)
			nextDay = getIntent().getExtras().getBoolean("next_day", false);
		
		if (MainApp.isEnglish())
			((TextView)findViewById(R.id.textView1)).setGravity(Gravity.LEFT);
		else
			((TextView)findViewById(R.id.textView1)).setGravity(Gravity.RIGHT);
		
		buildContent();
	}
	
	/**
	 * Empty hook called last in onCreate, after the layout and action bar exist.
	 */
	protected void buildContent() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (MainApp.isConnected()) {
			// A Wi-Fi connection is treated as an error here: the popup with the Wi-Fi text is
			// shown and no events are requested.
			if (MainApp.connectedByWifi())
				showConnectionErrorPopup(true);
			else {
				findViewById(R.id.errorPopup).setVisibility(View.GONE);
				eventsLoading.setVisibility(View.VISIBLE);
				findViewById(R.id.buttons).setVisibility(View.GONE);
				// The buttons stay hidden until handleGetEvents has built the spinner, so
				// generating waits for the event list.
				ApiWrapper.actionGetEvents(this);
			}
		} else {
			showConnectionErrorPopup(false);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The status fragment is checked first, then the code fragment. Removing either one
		// restores the generate title and keeps the activity open.
		if (frStatus != null && frStatus.isVisible()) {
       		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
       		transaction.remove(frStatus);
       		transaction.commit();
			((TextView)findViewById(R.id.abTitle)).setText(R.string.ab_generate_code);
		} else if (frCode != null && frCode.isVisible()) {
       		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
       		transaction.remove(frCode);
       		transaction.commit();
			((TextView)findViewById(R.id.abTitle)).setText(R.string.ab_generate_code);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the back button and sets the title in the custom action bar.
	 */
	private void setupActionBar() {
		View ab = findViewById(R.id.actionbar);
		ab.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		((TextView)ab.findViewById(R.id.abTitle)).setText(R.string.ab_generate_code);
	}
	
	private void setupSpinner() {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+3"));
		gc.setTime(new Date());
		// today's event is recognized by both day and month
		gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
		int todayDay = gc.get(GregorianCalendar.DATE);
		int todayMonth = gc.get(GregorianCalendar.MONTH);
		
		String todayText = "(" + getResources().getString(R.string.today) + ")";
		// Each event start is in seconds. An event falling on today's day and month in GMT+3 gets
		// the today label in parentheses appended to its name.
		for (EventData ev : events) {
			gc.setTime(new Date(ev.dateStart * 1000L));
			if (gc.get(GregorianCalendar.DATE) == todayDay && gc.get(GregorianCalendar.MONTH) == todayMonth)
				adapter.add(ev.getEventName() + " " + todayText);
			else
				adapter.add(ev.getEventName());
		}
		dateSpinner.setAdapter(adapter);
		dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		// With next_day set and at least two events, the second entry is preselected; otherwise
		// the first is.
		if (nextDay && events.size() > 1)
			dateSpinner.setSelection(1);
		else
			dateSpinner.setSelection(0);
	}
	
	public void onBtnClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack: onBackPressed(); break;
			case R.id.btnShowStores:
				if (MainApp.isEnglish())
					Utils.openUrl(this, "http://www.operator.example/stores/");
				else
					Utils.openUrl(this, "http://www.operator.example/storesAR/");
				break;
			case R.id.btnGenerate:
				getCode();
				break;
			case R.id.btnShowCodes2:
			case R.id.btnShowCodes:
				Intent intent2 = new Intent(this, YourCodesActivity.class);
				startActivity(intent2);
				break;
			case R.id.btnCreateNext:
				// Starts a fresh instance with next_day set, so the following event is
				// preselected.
				Intent intent = new Intent(this, GenerateActivity.class);
				intent.putExtra("next_day", true);
				startActivity(intent);
				break;
		}
	}
	
	private void getCode() {
		if (MainApp.connected) {
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			findViewById(R.id.btnGenerate).setVisibility(View.INVISIBLE);
			// Needs events already loaded, with selectedPosition inside the list; the third
			// argument is passed empty.
			ApiWrapper.actionGetCode(this, events.get(selectedPosition).id, "");
		} else {
			showConnectionErrorPopup(false);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showConnectionErrorPopup(boolean showWifiText) {
		findViewById(R.id.buttons).setVisibility(View.GONE);
		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
		eventsLoading.setVisibility(View.INVISIBLE);
		findViewById(R.id.errorPopup).setVisibility(View.VISIBLE);
		
		Resources res = getResources();
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/VODAFONERG.TTF");
		ForegroundColorSpan redText = new ForegroundColorSpan(0xFFE60000); 
	    SpannableString e1 = new SpannableString(res.getString(R.string.err_line1));
	    // Characters 5 to 23 of err_line1 are coloured red. The offsets depend on that string's
	    // text, and SpannableString throws if the string is shorter than 23 characters.
	    e1.setSpan(redText, 5, 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	    ((TextView)findViewById(R.id.errorLine1)).setText(e1);
	    ((TextView)findViewById(R.id.errorLine1)).setTypeface(tf);
	    
	    // With the Wi-Fi text, the popup also shows errorLine2 and the stores button. Without it,
	    // the connection-failed title and text take the Wi-Fi line's place, and both of those are
	    // hidden.
	    if (showWifiText) {
	    	findViewById(R.id.errorLineWifi).setVisibility(View.VISIBLE);
	    	((TextView)findViewById(R.id.errorLineWifi)).setText(R.string.err_line_wifi);
	    	findViewById(R.id.errorLine2).setVisibility(View.VISIBLE);
	    	findViewById(R.id.btnShowStores).setVisibility(View.VISIBLE);
	    } else {
	    	findViewById(R.id.errorLineWifi).setVisibility(View.VISIBLE);
	    	String errTxt = res.getString(R.string.connectionFailedTitle) + "\n" + res.getString(R.string.connectionFailedText);
	    	((TextView)findViewById(R.id.errorLineWifi)).setText(errTxt);
	    	findViewById(R.id.errorLine2).setVisibility(View.GONE);
	    	findViewById(R.id.btnShowStores).setVisibility(View.GONE);
	    }
	}
	
	@SuppressWarnings("deprecation")
	private void showNoVodafoneError(boolean noMsisdn) {
		findViewById(R.id.buttons).setVisibility(View.GONE);
		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
		eventsLoading.setVisibility(View.INVISIBLE);
		findViewById(R.id.errorPopup).setVisibility(View.VISIBLE);
		Resources res = getResources();
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/VODAFONERG.TTF");
		ForegroundColorSpan redText = new ForegroundColorSpan(0xFFE60000);
	    SpannableString e1 = new SpannableString(res.getString(R.string.err_line1));
	    // The red range ends at 23 in English and at 19 otherwise, to fit each language's
	    // err_line1.
	    if (MainApp.isEnglish())
	    	e1.setSpan(redText, 5, 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	    else
	    	e1.setSpan(redText, 5, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	    ((TextView)findViewById(R.id.errorLine1)).setText(e1);
	    ((TextView)findViewById(R.id.errorLine1)).setTypeface(tf);
	    
	    findViewById(R.id.errorLineWifi).setVisibility(View.GONE);
    	findViewById(R.id.errorLine2).setVisibility(View.VISIBLE);
	    // noMsisdn selects the missing-number message; otherwise the general err_line2 is shown.
	    if (noMsisdn)
	    	((TextView)findViewById(R.id.errorLine2)).setText(R.string.err_no_msisdn);
	    else
	    	((TextView)findViewById(R.id.errorLine2)).setText(R.string.err_line2);

	    findViewById(R.id.btnShowStores).setVisibility(View.VISIBLE);
	}
	
	private void showCodeError(int errCode, int dateValid, String code) {
		// Kept in frStatus so onBackPressed can remove it; replacing codeFrame drops any fragment
		// already shown there.
		frStatus = StatusFragment.getInstance(errCode, dateValid, code);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.codeFrame, frStatus);
		transaction.commit();
	}
	
	private void showGeneratedCode(CodeData code) {
		// Passing true marks the code as freshly created, so CodeDetailFragment shows the created
		// notice and the show-codes button.
		frCode = CodeDetailFragment.getInstance(code.id, true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.codeFrame, frCode);
		transaction.commit();
		((TextView)findViewById(R.id.abTitle)).setText(R.string.your_code_title);
	}

	@Override
	public void onResponseReceived(HttpResponse response, String action) {
		// Actions other than these two are ignored.
		if (action.equals("/getmevoucher")) {
			handleGenerateCode(response);
		} else if (action.equals("/getevents")) {
			handleGetEvents(response);
		}
	}

	@Override
	public void onResponseFailed(final Exception e, String action) {
		e.printStackTrace();
		MainApp.loge("Api action failed: " + e.getMessage());
		// For a failed code request, the progress bar is hidden and the generate button restored
		// so the user can retry. For the event list, the popup without Wi-Fi text is shown.
		// Failures of any other action are only logged.
		if (action.equals("/getmevoucher")) {
			runOnUiThread(new Runnable() {
	            public void run() {
	            	findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
	            	findViewById(R.id.btnGenerate).setVisibility(View.VISIBLE);
	            }
	        });
		} else if (action.equals("/getevents")) {
			runOnUiThread(new Runnable() {
	            public void run() {
	            	showConnectionErrorPopup(false);
	            }
	        });
		}
	}
	
	private void handleGenerateCode(HttpResponse response) {
		try {
			JSONObject jsResult = ApiWrapper.getJSONResponse(response);
			JSONObject jsData = jsResult.getJSONObject("data");
			// The code is saved before the fragment is shown because CodeDetailFragment reloads it
			// from DbWrapper by id.
			CodeData newCode = CodeData.createFromJson(jsData);
			DbWrapper.getInstance(getApplicationContext()).saveCode(newCode);
			
			// set a notification alarm for this code
			AlarmReceiver alarm = new AlarmReceiver();
			long alarmTime = (newCode.date - 86400 + 68400) * 1000L; // 19:00 on the day before the code date
			// The time is in milliseconds. A date of 1700000000 s gives (1700000000 − 18000) ×
			// 1000 = 1699982000000. No alarm is set once that moment has passed.
			if (alarmTime > System.currentTimeMillis()) {
				MainApp.logi("Setting alarm for code " + newCode.code + " at " + alarmTime);
				alarm.setAlarm(alarmTime, this);
			}
			
			runOnUiThread(new Runnable() {
	            public void run() {
	            	showGeneratedCode(newCode);
	            }
	        });
		} catch (SecureApi.ApiResponseException ee) {
			// The exception carries the server's status code and JSON result. Codes 22 and 23 come
			// with a code in data, whose value and date go to StatusFragment; a parse failure
			// there falls back to onResponseFailed.
			switch (ee.code) {
				case 22:
				case 23:
					try {
						final JSONObject jsData = ee.result.getJSONObject("data");
						CodeData badCode = CodeData.createFromJson(jsData);
						showCodeError(ee.code, badCode.date, badCode.code);
					} catch (JSONException e) {
						onResponseFailed(e, "/getmevoucher");
					}
					break;
				// Code 26 shows the buttons again and an info dialog about a reached limit.
				case 26:
					runOnUiThread(new Runnable() {
			            public void run() {
		            		findViewById(R.id.buttons).setVisibility(View.VISIBLE);
		            		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
		        			MainApp.showInfo(GenerateActivity.this, R.string.limit_reached_title, R.string.limit_reached_text);
		            	}
		        	});
					break;
				case 27:
					runOnUiThread(new Runnable() {
			            public void run() {
			            	showNoVodafoneError(false);
			            }
			        });
					// Returning skips the reset at the end, so btnGenerate stays hidden as getCode
					// left it, behind the error popup.
					return ;
				case 28:
					runOnUiThread(new Runnable() {
			            public void run() {
			            	showNoVodafoneError(true);
			            }
			        });
					return ;
			}
		} catch (Exception e) {
			onResponseFailed(e, "/getmevoucher");
		}
		// Reached after success, after codes 22, 23 and 26, after any unlisted code and after any
		// other exception. It hides the progress bar and shows the generate button again.
		runOnUiThread(new Runnable() {
            public void run() {
            	findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
            	findViewById(R.id.btnGenerate).setVisibility(View.VISIBLE);
            }
        });
	}
	
	private void handleGetEvents(HttpResponse response) {
		try {
			JSONObject jsResult = ApiWrapper.getJSONResponse(response);
			JSONObject jsData = jsResult.getJSONObject("data");
			JSONArray jsEvents = jsData.getJSONArray("events");
			// Clearing first makes a reload replace the list instead of appending to it.
			events.clear();
			for (int i=0; i<jsEvents.length(); i++) {
				EventData currentEvent = EventData.createFromJson(jsEvents.getJSONObject(i));
				events.add(currentEvent);
			}
			// The spinner is built only after every event has parsed; an exception earlier leaves
			// the buttons hidden and leads to the connection popup.
			runOnUiThread(new Runnable() {
	            public void run() {
	            	setupSpinner();
	            	eventsLoading.setVisibility(View.GONE);
	            	findViewById(R.id.buttons).setVisibility(View.VISIBLE);
	            }
	        });
		} catch (SecureApi.ApiResponseException ee) {
			// Codes 27 and 28 show the same errors as in handleGenerateCode. Other codes fail like
			// a lost connection.
			switch (ee.code) {
				case 27:
					runOnUiThread(new Runnable() {
			            public void run() {
			            	showNoVodafoneError(false);
			            }
			        });
					return ;
				case 28:
					runOnUiThread(new Runnable() {
			            public void run() {
			            	showNoVodafoneError(true);
			            }
			        });
					return ;
				default:
					onResponseFailed(ee, "/getevents");
			}
		} catch (Exception e) {
			onResponseFailed(e, "/getevents");
		}
	}
}
