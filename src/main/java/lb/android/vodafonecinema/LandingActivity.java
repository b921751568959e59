/*
 * Start screen, and the screen that reminder notifications from AlarmReceiver open. onCreate picks
 * the layout by the stored group id, swaps images and alignment by language, shows the app version
 * and hides the back button. onStart refreshes the saved-code count on the codes button. The
 * buttons open GenerateActivity, YourCodesActivity or an offers page.
 */
package lb.android.vodafonecinema;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import lb.android.shared.utils.Utils;
import lb.android.vodafonecinema.utils.DbWrapper;
import lb.android.vodafonecinema.utils.Prefs;

public class LandingActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        switch (Prefs.getGroupId(getApplicationContext())) {
        	// Group 2 uses its own layout with a logo chosen by language. For non-English it also
        	// right-aligns fallaTC and swaps the header background.
        	case 2: setContentView(R.layout.activity_landing_c24);
        		if (MainApp.isEnglish())
        			((ImageView)findViewById(R.id.falla_logo)).setImageResource(R.drawable.falla_logo);
        		else {
        			((ImageView)findViewById(R.id.falla_logo)).setImageResource(R.drawable.falla_logo_ar);
        			((FrameLayout.LayoutParams)findViewById(R.id.fallaTC).getLayoutParams()).gravity = Gravity.RIGHT;
        			findViewById(R.id.welcomeTo).setBackgroundResource(R.drawable.falla_splash_grey_top_ar);
        		}
        		break;
        	default:
        		// Every other group uses the default layout, whose arrow background is chosen by
        		// language.
        		setContentView(R.layout.activity_landing);
        		if (MainApp.isEnglish())
        			findViewById(R.id.lBTextView5).setBackgroundResource(R.drawable.arrow_right_u_9p);
        		else
        			findViewById(R.id.lBTextView5).setBackgroundResource(R.drawable.arrow_right_u_ar_9p);
        }
        
        setupActionBar();
        String v = Utils.getAppVersion(getApplicationContext());
        ((TextView)findViewById(R.id.appVersion)).setText("v" + v);
        buildContent();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// The count is read on every onStart, so returning from another screen shows the current
		// total, for example the label followed by "(3)".
		int cnt = DbWrapper.getInstance(getApplicationContext()).getCodesCount();
		String s = getResources().getString(R.string.btn_your_codes);
		if (MainApp.isEnglish())
			((TextView)findViewById(R.id.btnYourCodes)).setText(s + " (" + cnt + ")");
		else
			((TextView)findViewById(R.id.btnYourCodes)).setText(s + " (" + cnt + ")");
	}
    
    /**
     * Empty hook called at the end of onCreate.
     */
    protected void buildContent() {
    }

    public void onBtnClick(View v) {
    	switch (v.getId()) {
    		case R.id.btnGenerate:
    			Intent intent = new Intent(this, GenerateActivity.class);
    			startActivity(intent);
    			break;
    		case R.id.btnYourCodes:
    			Intent intent2 = new Intent(this, YourCodesActivity.class);
    			startActivity(intent2);
    			break;
    		case R.id.lBTextView5:
    			Utils.openUrl(LandingActivity.this, 
    					MainApp.isEnglish() ? "http://www.operator.example/offers" : "http://www.operator.example/offersAR");
    			break;
    	}
    }
    
	/**
     * Hides the back button in the custom action bar.
     */
    private void setupActionBar() {
        // The back button is hidden here, unlike GenerateActivity, which shows it.
        View ab = findViewById(R.id.actionbar);
        ab.findViewById(R.id.btnBack).setVisibility(View.GONE);
    }

}
