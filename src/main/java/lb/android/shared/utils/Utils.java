/*
 * Two static helpers: one opens a URL with an ACTION_VIEW intent, and the other reads this
 * package's version name.
 */
package lb.android.shared.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the lookup fails, so callers can
			// concatenate the result without a null check.
			return "";
		}
	}
}
