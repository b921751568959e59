/*
 * Shows one saved code, loaded from DbWrapper by id, with its show date and value. A "new" flag
 * also reveals the code-created notice and a button to the code list. getInstance puts both values
 * in the arguments, and onSaveInstanceState writes them under the same keys, so onCreate can
 * restore them from either source.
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

import lb.android.vodafonecinema.utils.CodeData;
import lb.android.vodafonecinema.utils.DbWrapper;
import lb.android.vodafonecinema.utils.Prefs;

public class CodeDetailFragment extends Fragment {

	int codeId;
	boolean isNew;
	private CodeData codeData;
	
	public static CodeDetailFragment getInstance(int id, boolean isNew) {
		CodeDetailFragment fr = new CodeDetailFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putBoolean("new", isNew);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			codeId = savedInstanceState.getInt("id", -1);
			isNew = savedInstanceState.getBoolean("new", false);
		} else {
			codeId = getArguments().getInt("id", -1);
			isNew = getArguments().getBoolean("new", false);
		}
		
		// If neither bundle holds an id, -1 is used; onCreateView reads codeData's fields
		// directly.
		codeData = DbWrapper.getInstance(getActivity().getApplicationContext()).getCode(codeId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		switch (Prefs.getGroupId(getActivity().getApplicationContext())) {
			// Group 2 selects an alternate layout; every other group uses fr_code.
			case 2: v = inflater.inflate(R.layout.fr_code_c24, null); break;
			default:
				v = inflater.inflate(R.layout.fr_code, null);
		}
		
		v.findViewById(R.id.codeCreated).setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
		v.findViewById(R.id.btnShowCodes2).setVisibility(isNew ? View.VISIBLE : View.GONE);
		
		// The code date is in seconds, so it is multiplied by 1000 for Date. It is shown in GMT+3,
		// the same zone AlarmReceiver uses, for example 05.03.2024.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		df.setTimeZone(TimeZone.getTimeZone("GMT+3"));
		Resources res = getResources();
		((TextView)v.findViewById(R.id.codeShowOn)).setText(res.getString(R.string.show_on) + " " + df.format(new Date(codeData.date * 1000L)));
		((TextView)v.findViewById(R.id.codeValue)).setText(codeData.code.toUpperCase());
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("new", isNew);
		outState.putInt("id", codeId);
	}
}
