/*
 * Callback pair for a background form post; for each post exactly one of the two methods is
 * called, with the action path that was posted.
 */
package lb.android.shared.network;

import org.apache.http.HttpResponse;

/**
 * Hears the outcome of an action posted by SecureApi. Both calls arrive off the UI thread.
 */
public interface BackgroundDownloadListener {

	public void onResponseReceived(HttpResponse response, String action);

	public void onResponseFailed(Exception e, String action);
}
