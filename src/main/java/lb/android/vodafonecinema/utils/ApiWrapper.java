/*
 * Builds the cinema API calls. Each action method fills a list of form parameters and passes it
 * through post, which adds the base URL from the api_url resource and hands the request to
 * SecureApi. The listener later passes the HttpResponse to getJSONResponse, which returns the
 * parsed JSON only when the code is 0.
 */
package lb.android.vodafonecinema.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lb.android.shared.network.BackgroundDownloadListener;
import lb.android.shared.network.SecureApi;
import lb.android.vodafonecinema.MainApp;
import lb.android.vodafonecinema.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cinema API's actions. Each answer is {"code":N,"data":{...}}, where 0 is success.
 */
public class ApiWrapper {

    /**
     * Reads the URL through MainApp.applicationContext, so this must not be called before the
     * application's onCreate has run.
     */
    private static void post(String action, List<NameValuePair> params, BackgroundDownloadListener listener) {
        String url = MainApp.applicationContext.getString(R.string.api_url);
        MainApp.logv("api " + url + action);
        SecureApi.post(url, action, params, listener);
    }

    public static void actionMyGroups(BackgroundDownloadListener listener) {
        // Sends no parameters, so the form body is empty.
        post("/mygroups", new ArrayList<NameValuePair>(), listener);
    }

    public static void actionGetEvents(BackgroundDownloadListener listener) {
        post("/getevents", new ArrayList<NameValuePair>(), listener);
    }

    /**
     * An empty msisdn lets the network give the subscriber's number.
     */
    public static void actionGetCode(BackgroundDownloadListener listener, int eventId, String msisdn) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // eventId is sent as its decimal text.
        params.add(new BasicNameValuePair("event_id", "" + eventId));
        params.add(new BasicNameValuePair("msisdn", msisdn));
        post("/getmevoucher", params, listener);
    }

    public static void actionGetCodes(BackgroundDownloadListener listener) {
        post("/getmycodes", new ArrayList<NameValuePair>(), listener);
    }

    /**
     * Reads the whole body as UTF-8 text and parses it as a JSON object. A body of {"code":3}
     * throws ApiResponseException carrying code 3 and the full object. A body without a code
     * field, or one that is not JSON, throws JSONException instead.
     */
    public static JSONObject getJSONResponse(HttpResponse response)
            throws IOException, JSONException, SecureApi.ApiResponseException {
        // EntityUtils.toString consumes the entity's stream, so this can be called only once per
        // response.
        JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        int code = json.getInt("code");
        if (code != 0)
            throw new SecureApi.ApiResponseException(code, json);
        return json;
    }
}
