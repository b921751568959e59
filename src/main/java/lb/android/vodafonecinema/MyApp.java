package lb.android.vodafonecinema;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;

public class MyApp extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		// Opens the crash-reporting session once per process, before any activity starts.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

	}

	@Override
	public void onTerminate() {

		super.onTerminate();
		BugSenseHandler.closeSession(this);

	}

}
