/*
 * Shows the status of a user's code in one of two layouts, chosen by the stored group id.
 * getInstance packs the error code, the validity time in seconds and the code into the arguments.
 * onCreate reads these back from the saved state when there is one, and from the arguments
 * otherwise. Error code 22 shows the code and the date it is valid for, and 23 shows the used-code
 * state. Any other code returns the inflated layout unchanged.
 */
package lb.android.vodafonecinema;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lb.android.vodafonecinema.utils.Prefs;

public class StatusFragment extends Fragment {
	private int errCode;
	private long dateValid;
	private String code;
	
	public static StatusFragment getInstance(int errCode, int dateValid, String code)
	{
		StatusFragment fr = new StatusFragment();
	    Bundle args = new Bundle();
		args.putInt("errCode", errCode);
	    args.putInt("dateValid", dateValid);
	    args.putString("code", code);
	    fr.setArguments(args);
	    return fr;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dateValid is saved with putLong but passed in the arguments with putInt, so each source
		// is read with its matching getter.
		if (savedInstanceState != null)
		{
			errCode 	= savedInstanceState.getInt("errCode");
			dateValid 	= savedInstanceState.getLong("dateValid");
			code 		= savedInstanceState.getString("code");
		}
		else
		{
			errCode 	= this.getArguments().getInt("errCode");
			dateValid 	= this.getArguments().getInt("dateValid");
			code 		= this.getArguments().getString("code");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("errCode", errCode);
		outState.putLong("dateValid", dateValid);
		outState.putString("code", code);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// Group 2 gets the fr_info_c24 layout, and every other group gets fr_info.
		if (Prefs.getGroupId(getActivity().getApplicationContext()) == 2) {
			v = inflater.inflate(R.layout.fr_info_c24, null);
		} else {
			v = inflater.inflate(R.layout.fr_info, null);
		}
		// Dates are shown as day.month.year in a fixed GMT+3 zone. For example, dateValid 86400
		// becomes 86400000 ms and is shown as 02.01.1970.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setTimeZone(TimeZone.getTimeZone("GMT+3"));               

		Resources res = getResources();
		// code must be non-null for error code 22, since toUpperCase is called on it. dateValid is
		// a long, so multiplying by 1000 does not overflow int.
		if(errCode == 22)//Have code
		{
			((TextView)v.findViewById(R.id.statusTitle)).setText(R.string.status_text_have);
			v.findViewById(R.id.codeBox).setVisibility(View.VISIBLE);
			v.findViewById(R.id.btnShowCodes).setVisibility(View.GONE);
			v.findViewById(R.id.btnCreateNext).setVisibility(View.GONE);
			
			((TextView)v.findViewById(R.id.codeShowOn))
				.setText(res.getString(R.string.show_on) +" "+df.format(new Date(dateValid * 1000)));
			((TextView)v.findViewById(R.id.codeValue)).setText(code.toUpperCase());
		}
		
		else if(errCode == 23)//Used code
		{
			((TextView)v.findViewById(R.id.statusTitle)).setText(R.string.status_text_used);
			v.findViewById(R.id.codeBox).setVisibility(View.GONE);
			// In the group 2 layout the instructions stay INVISIBLE and keep their space. In the
			// other layout the included instructions block is removed. Both show btnShowCodes and
			// hide btnShowCodes2.
			if (Prefs.getGroupId(getActivity().getApplicationContext()) == 2) {
				v.findViewById(R.id.instructions).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.instructions_title).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.btnShowCodes).setVisibility(View.VISIBLE);
				v.findViewById(R.id.btnShowCodes2).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.incInstructions).setVisibility(View.GONE);
				v.findViewById(R.id.btnShowCodes2).setVisibility(View.GONE);
				v.findViewById(R.id.btnShowCodes).setVisibility(View.VISIBLE);
			}
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			v.findViewById(R.id.btnCreateNext).setVisibility(View.INVISIBLE);


		}
		return v;
	}
}
