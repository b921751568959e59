/*
 * Screen with a list of codes and a detail pane. In onStart a mobile connection triggers a codes
 * request; otherwise the list is drawn at once from the database. Both listener callbacks arrive
 * on the SecureApi thread and end by redrawing the list from the database on the UI thread, so a
 * failed or rejected request still shows the stored codes. Tapping a row puts a CodeDetailFragment
 * into the detail frame, and Back or the action-bar back button removes it before leaving the
 * screen.
 */
package lb.android.vodafonecinema;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import lb.android.shared.network.BackgroundDownloadListener;
import lb.android.vodafonecinema.utils.ApiWrapper;
import lb.android.vodafonecinema.utils.CodeData;
import lb.android.vodafonecinema.utils.DbWrapper;
import lb.android.vodafonecinema.utils.Prefs;

import org.apache.http.HttpResponse;
import org.json.JSONArray;

/**
 * Lists the user's codes, oldest first. Over 3G the list is fetched and replaces the stored codes;
 * otherwise the stored codes are shown.
 */
public class YourCodesActivity extends BaseFragmentActivity implements BackgroundDownloadListener {

	/**
	 * The last detail fragment shown; Back uses it to tell whether a detail is currently on
	 * screen.
	 */
	CodeDetailFragment frDetail;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Group 2 has its own screen layout; showCodes makes the same check to pick the row
		// layout, so the two must change together.
		switch (Prefs.getGroupId(getApplicationContext())) {
			case 2: setContentView(R.layout.activity_codes_c24); break;
			default:
				setContentView(R.layout.activity_codes);
		}
		View ab = findViewById(R.id.actionbar);
		ab.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		((TextView)ab.findViewById(R.id.abTitle)).setText(R.string.ab_your_codes);

		listView = (ListView)findViewById(R.id.listView1);
		// The noCodes view takes the list's place while the adapter is empty.
		listView.setEmptyView(findViewById(R.id.noCodes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCode((CodeData)parent.getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen fetches the codes again over mobile.
		// When offline connectedBy3g is false, and the stored codes are shown.
		if (MainApp.connectedBy3g())
			ApiWrapper.actionGetCodes(this);
		else
			showCodes();
	}

	@Override
	public void onBackPressed() {
		// isVisible turns false once the fragment is removed, so a second Back falls through and
		// leaves the activity.
		if (frDetail != null && frDetail.isVisible()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(frDetail);
			transaction.commit();
			((TextView)findViewById(R.id.abTitle)).setText(R.string.ab_your_codes);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only the back button is handled; clicks with any other view id do nothing.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack: onBackPressed(); break;
		}
	}

	private void showCode(CodeData code) {
		frDetail = CodeDetailFragment.getInstance(code.id, false);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace rather than add, so tapping another row swaps the detail instead of stacking
		// fragments.
		transaction.replace(R.id.codeDetailFrame, frDetail);
		transaction.commit();
		((TextView)findViewById(R.id.abTitle)).setText(R.string.your_code_title);
	}

	private void showCodes() {
		// Reads the database on the UI thread, and the list keeps the order in which getCodes
		// returns the codes.
		final List<CodeData> codes = DbWrapper.getInstance(getApplicationContext()).getCodes();
		final int rowLayout = Prefs.getGroupId(getApplicationContext()) == 2 ? R.layout.code_row_c24 : R.layout.code_row;
		// Dates are printed in GMT+3 because each code's date is midnight in that zone; formatting
		// it in a zone further west would show the previous day.
		final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setTimeZone(TimeZone.getTimeZone("GMT+3"));
		// Start of today in GMT+3, in seconds, as in AlarmReceiver.
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+3"));
		gc.setTime(new Date());
		gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
		gc.set(GregorianCalendar.MINUTE, 0);
		gc.set(GregorianCalendar.SECOND, 0);
		// set leaves MILLISECOND untouched, but the integer division by 1000 drops it, so today is
		// whole seconds on the same scale as CodeData.date.
		final long today = gc.getTimeInMillis() / 1000;

		listView.setAdapter(new ArrayAdapter<CodeData>(this, rowLayout, R.id.codeDate, codes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and fills codeDate with the item's
				// toString, which the next line overwrites.
				View v = super.getView(position, convertView, parent);
				CodeData code = getItem(position);
				((TextView)v.findViewById(R.id.codeDate)).setText(df.format(new Date(code.date * 1000L)));
				// Stays empty for an unused code dated after today.
				int state = R.string.empty;
				// The used flag wins over the date. Otherwise, with today = T, a date from T to T
				// + 86399 is today, a date before T is expired, and T + 86400 (tomorrow) matches
				// neither branch.
				if (code.used == 1)
					state = R.string.status_used;
				else if (code.date >= today && code.date < today + 86400)
					state = R.string.status_today;
				else if (code.date < today)
					state = R.string.status_expired;
				((TextView)v.findViewById(R.id.codeState)).setText(state);
				return v;
			}
		});
	}

	@Override
	public void onResponseReceived(HttpResponse response, String action) {
		try {
			// getJSONResponse throws for a non-zero code, and a missing data or codes key throws
			// JSONException; in either case nothing is saved.
			JSONArray jsCodes = ApiWrapper.getJSONResponse(response).getJSONObject("data").getJSONArray("codes");
			ArrayList<CodeData> codes = new ArrayList<CodeData>();
			for (int i = 0; i < jsCodes.length(); i++)
				codes.add(CodeData.createFromJson(jsCodes.getJSONObject(i)));
			// Reached only when every entry parsed; one bad entry aborts the loop and leaves the
			// stored codes as they were.
			DbWrapper.getInstance(getApplicationContext()).saveCodes(codes);
		} catch (Exception e) {
			MainApp.loge("Api action failed: " + e.getMessage());
		}
		// Outside the try, so the list is redrawn from the database whether or not the save ran;
		// views may only be touched on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				showCodes();
			}
		});
	}

	@Override
	public void onResponseFailed(Exception e, String action) {
		// A failed request still leads to the stored codes being shown.
		MainApp.loge("Api action failed: " + e.getMessage());
		runOnUiThread(new Runnable() {
			public void run() {
				showCodes();
			}
		});
	}
}
