package com.calvetia.helper;

import android.util.Base64;

import com.calvetia.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends HTTP GET and POST requests for the HTTP and Slack actions.
 */
public class HttpRequestHelper {

    private static final String TAG = HttpRequestHelper.class.getSimpleName();

    private String mUserAgent;

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Sends a GET request with the parameters as its query string, and basic authentication when
     * a user name is given.
     * @return status_code (Integer), reason_phrase and response_body
     */
    public Map<String, Object> doGet(String url, Map<String, String> params,
            String basicAuthUser, String basicAuthPass) throws IOException {
        List<NameValuePair> pairs = toPairs(params);
        if (!pairs.isEmpty()) {
            // Uses & when the URL already has a query, so existing parameters are kept. Example:
            // "/p?a=1" with b=2 becomes "/p?a=1&b=2".
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, "UTF-8");
        }
        return execute(new HttpGet(url), basicAuthUser, basicAuthPass);
    }

    /**
     * Sends a POST request with the parameters as a form-encoded body.
     * @return status_code (Integer), reason_phrase and response_body
     */
    public Map<String, Object> doPost(String url, Map<String, String> params) throws IOException {
        return doPost(url, params, null, null);
    }

    /**
     * Sends a POST request with the parameters as a form-encoded body, and basic authentication
     * when a user name is given.
     * @return status_code (Integer), reason_phrase and response_body
     */
    public Map<String, Object> doPost(String url, Map<String, String> params,
            String basicAuthUser, String basicAuthPass) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(toPairs(params), "UTF-8"));
        return execute(httpPost, basicAuthUser, basicAuthPass);
    }

    private List<NameValuePair> toPairs(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // A null map yields no pairs, so GET adds no query and POST sends an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return pairs;
    }

    private Map<String, Object> execute(HttpRequestBase request,
            String basicAuthUser, String basicAuthPass) throws IOException {
        LogUtil.d(TAG, "[execute] " + request.getMethod() + " " + request.getURI());
        // An empty or null user name means no authentication; a null password is sent as empty.
        // Example: user "u" with no password encodes "u:" as "dTo=".
        if (basicAuthUser != null && !basicAuthUser.isEmpty()) {
            String credentials = basicAuthUser + ":" + (basicAuthPass == null ? "" : basicAuthPass);
            request.setHeader("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        if (mUserAgent != null) {
            request.setHeader("User-Agent", mUserAgent);
        }
        // Any HTTP status is returned in the map, not thrown; only transport failures raise
        // IOException.
        HttpResponse response = new DefaultHttpClient().execute(request);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status_code", response.getStatusLine().getStatusCode());
        result.put("reason_phrase", response.getStatusLine().getReasonPhrase());
        // Null when the response has no entity. UTF-8 is used only when the response declares no
        // charset.
        result.put("response_body", response.getEntity() == null
                ? null : EntityUtils.toString(response.getEntity(), "UTF-8"));
        return result;
    }
}
