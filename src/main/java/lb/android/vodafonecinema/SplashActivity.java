/*
 * Shows a splash screen that decides which group the user belongs to and then opens the landing
 * screen. On start it checks the connection: over 3G it sends a single group lookup, and without
 * 3G it shows an error popup whose text depends on whether Wi-Fi is connected. The lookup response
 * stores one membership value per group id in Prefs. It then opens the app as group 2 if the
 * stored membership for group 2 is 1, or as group 1 otherwise. Any failure in the lookup reopens
 * the group id stored earlier.
 */
package lb.android.vodafonecinema;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cysavan.android.CysavanInterface;

import java.util.Iterator;

import lb.android.shared.network.BackgroundDownloadListener;
import lb.android.shared.utils.Utils;
import lb.android.vodafonecinema.utils.ApiWrapper;
import lb.android.vodafonecinema.utils.Prefs;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseFragmentActivity implements BackgroundDownloadListener {
	CysavanInterface ci;
	/**
	 * Set before the request is sent, so a later onStart on this same instance does not send a
	 * second lookup.
	 */
	boolean groupsRequested;
	static {
		// Loads the native library during class initialisation, before CysavanInterface is used. A
		// missing library fails here with UnsatisfiedLinkError.
		System.loadLibrary("ciqualandroid");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		MainApp.startCysavan(getApplicationContext());
	}

	

	@Override
	protected void onStart() {
		super.onStart();
		// The group lookup is only made over 3G, once: its answer opens the next screen. Otherwise
		// an error popup is shown and the app stays on this screen.
		if (MainApp.connectedBy3g()) {
			                                     
			// Restores the splash layout in case an earlier onStart replaced it with the error
			// layout.
			setContentView(R.layout.activity_splash);
			if (!groupsRequested) {
				groupsRequested = true;
				ApiWrapper.actionMyGroups(this);
			}
		}
		else
		{
			// showConnectionErrorPopup looks up its views in the current layout, so this layout
			// must be set before the call.
			setContentView(R.layout.activity_generate);                              
			showConnectionErrorPopup(MainApp.connectedByWifi());
		}

	}
	
	/**
	 * Stores the chosen group so later screens and a failed lookup can read it. finish removes the
	 * splash screen, so Back does not return to it.
	 */
	private void openApp(int groupId) {
		Prefs.saveGroupId(groupId, getApplicationContext());
		Intent i = new Intent(this, LandingActivity.class);
		startActivity(i);
		finish();
	}

	private void showConnectionErrorPopup(boolean showWifiText)
	{
		findViewById(R.id.buttons).setVisibility(View.GONE);
		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);
		findViewById(R.id.errorPopup).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		
		Resources res = getResources();
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/VODAFONERG.TTF");               

		// The span runs from character 5 up to 23 of err_line1, so that string must have at least
		// 23 characters or setSpan throws.
		ForegroundColorSpan redText = new ForegroundColorSpan(0xFFe60000);      
		SpannableString e1t = new SpannableString(res.getString(R.string.err_line1));
		e1t.setSpan(redText, 5, 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		((TextView)findViewById(R.id.errorLine1)).setText(e1t);
		((TextView)findViewById(R.id.errorLine1)).setTypeface(tf);
		
		// With Wi-Fi connected, the Wi-Fi message, the second line and the stores button are
		// shown. Otherwise the generic failure title and text are joined by a newline and the
		// other two views are removed.
		if(showWifiText)
		{
			findViewById(R.id.errorLineWifi).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.errorLineWifi)).setText(R.string.err_line_wifi);
			findViewById(R.id.errorLine2).setVisibility(View.VISIBLE);
			findViewById(R.id.btnShowStores).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.errorLineWifi).setVisibility(View.VISIBLE);
			String errTxt = res.getString(R.string.connectionFailedTitle) +"\n"+ res.getString(R.string.connectionFailedText);
			((TextView)findViewById(R.id.errorLineWifi)).setText(errTxt);

			findViewById(R.id.errorLine2).setVisibility(View.GONE);
			findViewById(R.id.btnShowStores).setVisibility(View.GONE);
		}
	}

	public void onBtnClick(View v) {
		switch (v.getId()) {
		// Picks the stores page by app language, and any exception from opening it is only
		// printed.
		case R.id.btnShowStores:
			try {
				if(MainApp.isEnglish()) Utils.openUrl(this, "http://www.mobile-operator.example/stores/");
				else Utils.openUrl(this, "http://www.mobile-operator.example/storesAR/");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onResponseReceived(HttpResponse response,String action) 
	{
		try {
			
			JSONObject jData = ApiWrapper.getJSONResponse(response).getJSONObject("data");
			final int isMember24;

			JSONObject jMembership = jData.getJSONObject("groups");
			MainApp.logi(jData.toString());
			if(jMembership != null) {
				// Each key of "groups" is a group id and its value is the membership. For example
				// {"2":1,"5":0} saves 1 for group 2 and 0 for group 5. A non-integer value is
				// skipped, but a non-numeric key throws NumberFormatException to the outer catch.
				Iterator<String> iter = jMembership.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					try {
						int membership = jMembership.getInt(key);
						Prefs.saveMembership(Integer.parseInt(key), membership, MainApp.applicationContext);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
			// Read back from Prefs, so a value saved by an earlier response still counts when this
			// one lacks group 2.
			isMember24 = Prefs.getMembership(2, MainApp.applicationContext);
			
			// openApp is posted with runOnUiThread so it runs on the UI thread, whichever thread
			// delivers this callback.
			runOnUiThread(new Runnable() {
			
							@Override
							public void run() {
			                    openApp(isMember24 == 1 ? 2 : 1);
							}																                    
						});																



		} catch (Exception e) {
			e.printStackTrace();
			// A missing "data" or "groups" object ends here as well, so the app still opens with
			// the stored group.
			onResponseFailed(e, action);
		}
	}

	@Override
	public void onResponseFailed(Exception e, String action) {
		MainApp.loge("Api action failed: " + e.getMessage());
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//Fall back to the previously stored group
				openApp(Prefs.getGroupId(getApplicationContext()));
			}
		});	
			
	}
}
