/*
 * Posts a message to a Slack incoming webhook. exec first checks connectivity, then builds a JSON
 * payload from the app name, text and channel, and passes it to HttpRequestHelper.doPost under the
 * key "payload", retrying on IOException. A network or post failure comes back as FAILED with a
 * message. When url or text is empty, nothing is sent and the response is returned as created.
 */
package com.calvetia.content;

import android.content.Context;
import android.text.TextUtils;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.annotation.Variable;
import com.calvetia.fragment.dialog.SlackActionInputDialog;
import com.calvetia.helper.HttpRequestHelper;
import com.calvetia.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.m2.util.AndroidUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Slack通知を行います。
 *
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.SLACK, dialogClass = SlackActionInputDialog.class)
public class SlackAction extends Action {

    public static final String TAG = SlackAction.class.getSimpleName();

    public static final String URL = "url";
    public static final String CHANNEL = "channel";
    public static final String TEXT = "text";

    @SerializedName(URL)
    public String url;

    @Variable
    @SerializedName(TEXT)
    public String text;

    @SerializedName(CHANNEL)
    public String channel;

    /**
     * Total number of POST attempts, not extra retries: with 3, the third IOException in a row
     * ends the loop.
     */
    private int retryCount = 3;

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec] start");
        ActionResponse response = new ActionResponse();
        // ネットワークの接続状態を確認
        if (!AndroidUtil.isNetworkConnected(context)) {
            response.status = ActionResponse.FAILED;
            // The offline message uses the string resource task_err_mail_network_not_connect.
            response.errorMessage = context
                    .getString(R.string.task_err_mail_network_not_connect);
        } else {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(text)) {
                LogUtil.d(TAG, "[exec] url: " + url);
                LogUtil.d(TAG, "[exec] text: " + text);
                String json = this.createPayloadJson(context);
                LogUtil.d(TAG, "json: " + json);

                Map<String, String> payload = new HashMap<String, String>();
                payload.put("payload", json);

                // Http Postを実行して、失敗した場合は所定回数までリトライする。
                HttpRequestHelper requestHelper = new HttpRequestHelper();
                // Trace: with retryCount 3, the first two failures raise exeCount to 1 and 2 and
                // the loop tries again at once. The third failure makes it 3 and returns FAILED
                // with that exception's message. A success on any attempt breaks out to the end
                // log.
                int exeCount = 0;
                while(true) {
                    try {
                        requestHelper.doPost(url, payload);
                        break;
                    } catch (IOException e) {
                        exeCount++;
                        if (exeCount >= retryCount) {
                            e.printStackTrace();
                            response.status = ActionResponse.FAILED;
                            response.errorMessage = e.getMessage();
                            return response;
                        }
                    }
                }
            }
            LogUtil.d(TAG, "[exec] end");
        }
        return response;
    }

    private String createPayloadJson(Context context) {

        // username, icon_url, text and the channel go into the JSON; Gson leaves out a null
        // channel, so the webhook's default channel is used.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", context.getString(R.string.app_name));
        map.put("icon_url", "http://www.app-site.example/images/logo.png");
        map.put("text", this.text);
        map.put("channel", this.channel);

        // Gson writes the map as one flat JSON object; with a HashMap the key order in the output
        // is not fixed.
        return new Gson().toJson(map);
    }

}
