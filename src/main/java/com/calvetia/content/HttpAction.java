/*
 * Sends an HTTP request as a task action and reports the outcome. The url, method, parameters and
 * basic-auth fields are stored under the serialized names given by the constants. exec first
 * checks the network, then calls HttpRequestHelper for GET or POST. It turns the status code and
 * reason phrase, or an IOException message, into an ActionResponse.
 */
package com.calvetia.content;

import android.content.Context;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.HttpActionInputDialog;
import com.calvetia.helper.HttpRequestHelper;
import com.calvetia.util.LogUtil;
import com.calvetia.util.UserAgentUtil;
import com.google.gson.annotations.SerializedName;
import com.m2.util.AndroidUtil;

import java.io.IOException;
import java.util.Map;

@TaskAction(actionType = CalvetiaContent.Action.ActionType.HTTP, dialogClass = HttpActionInputDialog.class)
public class HttpAction extends Action {
    public static final String TAG = HttpAction.class.getSimpleName();
    /**
     * Key names used by the SerializedName annotations, so stored action data uses these names for
     * the fields below.
     */
    public static final String URL = "url";
    public static final String METHOD = "method";
    public static final String PARAMETERS = "parameters";
    public static final String BASIC_AUTH_USERNAME = "basic_auth_username";
    public static final String BASIC_AUTH_PASSWORD = "basic_auth_password";

    /**
     * The method field is matched to these constants by exact name, so a stored value must be, for
     * example, "POST" and not "post".
     */
    public enum Method {
        GET,
        POST,
        DELETE,
        PUT,
        HEAD
    }

    @SerializedName(URL)
    public String url;
    @SerializedName(METHOD)
    public String method;
    @SerializedName(PARAMETERS)
    public Map<String, String> parameters;
    @SerializedName(BASIC_AUTH_USERNAME)
    public String basicAuthUsername;
    @SerializedName(BASIC_AUTH_PASSWORD)
    public String basicAuthPassword;

    @Override
    public ActionResponse exec(Context context) {
        // Credentials are left out of this debug line; only url, method and parameters are logged.
        LogUtil.d(TAG, "url: " + url + ", method: " + method + ", parameters: " + parameters);

        ActionResponse response;
        // When offline, no request is attempted and the action fails at once with a string
        // resource message.
        if (!AndroidUtil.isNetworkConnected(context.getApplicationContext())) {
            Log.w(TAG, "Network is not connected.");
            response = new ActionResponse();
            response.status = ActionResponse.FAILED;
            response.errorMessage = context
                    .getString(R.string.task_err_mail_network_not_connect);
        } else {
            response = new ActionResponse();
            HttpRequestHelper httpHelper = new HttpRequestHelper();
            // Each request carries the app's user agent from UserAgentUtil.
            httpHelper.setUserAgent(UserAgentUtil.getUserAgent(context));
            try {
                Map<String, Object> httpResponse = null;
                switch (Enum.valueOf(Method.class, method)) {
                    case GET:
                        httpResponse = httpHelper.doGet(url, parameters,
                                basicAuthUsername, basicAuthPassword);
                        break;
                    case POST:
                        httpResponse = httpHelper.doPost(url, parameters,
                                basicAuthUsername, basicAuthPassword);
                        break;
                    // The helper sends GET and POST only; DELETE, PUT and HEAD are reported as
                    // a failure with this message.
                    default:
                        throw new IOException("Unsupported method: " + method);
                }

                // The helper's response map supplies these three values; status_code is unboxed
                // from Integer.
                int statusCode = (Integer) httpResponse.get("status_code");
                String reasonPhrase = (String) httpResponse.get("reason_phrase");
                String responseBody = (String) httpResponse.get("response_body");

                // Any 2xx code, such as 200 or 204, counts as success; other codes set status 1
                // with the code and reason as the error.
                if (statusCode >= 200 && statusCode < 300) {
                    response.status = ActionResponse.SUCCESS;
                    // For example, status 200 with reason "OK" gives responseText "200 OK"; a 404
                    // puts "404 Not Found" into errorMessage instead.
                    response.responseText = Integer.toString(statusCode) + " " + reasonPhrase;
                } else {
                    response.status = ActionResponse.FAILED;
                    response.errorMessage = Integer.toString(statusCode) + " " + reasonPhrase;
                }
                LogUtil.d(TAG, "http response status: " + statusCode);
                LogUtil.d(TAG, "http response body: " + responseBody);

            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                response.status = ActionResponse.FAILED;
                response.errorMessage = e.getMessage();
            }
        }
        return response;
    }
}
