/*
 * Sends a UTF-8 form POST to baseUrl plus action on a new thread and hands either the raw
 * HttpResponse or the caught exception to the listener. The response body is not read here:
 * callers parse it and may raise ApiResponseException when the server reports a non-zero code.
 * Every call builds its own client, which is registered only for the http scheme.
 */
package lb.android.shared.network;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.json.JSONObject;

/**
 * Posts API actions as forms on a background thread and reports to the listener with the action
 * path.
 */
public class SecureApi {

	/**
	 * The server answered with a code other than 0. result holds the whole answer.
	 */
	public static class ApiResponseException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * The non-zero value of the answer's code field.
		 */
		public int code;
		public JSONObject result;

		public ApiResponseException(int code, JSONObject result) {
			super("API error " + code);
			this.code = code;
			this.result = result;
		}
	}

	/**
	 * Returns at once and starts one thread per call, so the listener runs off the caller's thread
	 * and must switch back to the UI thread itself. An empty params list sends an empty form body.
	 */
	public static void post(final String baseUrl, final String action, final List<NameValuePair> params,
			final BackgroundDownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse response;
				try {
					HttpPost post = new HttpPost(baseUrl + action);
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// Plain HTTP only: the platform's own older org.apache.http.conn.ssl classes
					// would break the client's default TLS set-up.
					response = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
							RegistryBuilder.<ConnectionSocketFactory>create()
									.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
							.build().execute(post);
				} catch (Exception e) {
					// Any failure while building the URL, encoding the form or executing the
					// request ends here, and the return stops onResponseReceived from also
					// running.
					listener.onResponseFailed(e, action);
					return;
				}
				// Called outside the try, so an exception thrown by the listener is not reported
				// back to it as a failed request.
				listener.onResponseReceived(response, action);
			}
		}).start();
	}
}
