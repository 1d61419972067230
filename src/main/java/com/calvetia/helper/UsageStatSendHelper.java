/*
 * Sends a UsageStat to a usage-statistics server as JSON. send serialises the object with Gson,
 * posts it with JSON and User-Agent headers to the URL built by getApiUrl, and turns any response
 * other than 200 into an IOException. getApiUrl builds the URL from a host name in the string
 * resources plus a fixed path. convertTask4UsageStat flattens tasks into maps of type-name lists,
 * one map per task.
 */
package com.calvetia.helper;

import android.content.Context;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.UsageStat;
import com.calvetia.content.Action;
import com.calvetia.content.Limit;
import com.calvetia.content.Task;
import com.calvetia.util.LogUtil;
import com.calvetia.util.UserAgentUtil;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UsageStatSendHelper {

    private static final String TAG = UsageStatSendHelper.class.getSimpleName();

    /**
     * Path appended to the resource host in getApiUrl.
     */
    private static final String USAGESTAT_API_V1_URL = "/api/v1/usagestat";

    /**
     * Used for the host string resource and for building the User-Agent header.
     */
    private Context mContext;

    public UsageStatSendHelper(Context context) {
        mContext = context;
    }

    public void send(UsageStat usageStat) throws IOException {

        Gson gson = new Gson();
        String postDataJson = gson.toJson(usageStat);

        LogUtil.d(TAG, "[send] post data: " + postDataJson);

        StringEntity entity;
        try {
            entity = new StringEntity(postDataJson);
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rethrown unchecked, so callers declare only
            // IOException, which covers network and status failures.
            throw new RuntimeException(e);
        }

        HttpPost httpPost = new HttpPost(getApiUrl());
        httpPost.setEntity(entity);
        httpPost.setHeader("Accept","application/json");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("User-Agent", UserAgentUtil.getUserAgent(mContext));

        DefaultHttpClient client = new DefaultHttpClient();
        // A network failure raises IOException from here and goes straight to the caller.
        HttpResponse response = client.execute(httpPost);

        int statusCode = response.getStatusLine().getStatusCode();
        // Only exactly 200 counts as success; a 201 or 204 response also throws.
        if (statusCode != HttpStatus.SC_OK) {
            Log.w("Calvetia", "Failed send usage stat -> statusCode=" + statusCode);
            throw new IOException("Failed send usage stat -> statusCode=" + statusCode);
        }
    }

    public String getApiUrl() {
        return "http://" + mContext.getString(R.string.usagestat_api_host) + USAGESTAT_API_V1_URL;
    }

    /**
     * ユーザ情報送信用のタスクMapに変換する
     * @param taskList
     * @return タスクごとのMapのリスト
     */
    public List<Map<String, Object>> convertTask4UsageStat(List<Task> taskList) {

        // タスクリストがない場合、または空の場合、空のリストを返して終了
        if (CollectionUtils.isEmpty(taskList)) return Lists.newArrayList();

        List<Map<String, Object>> taskMapList = new ArrayList<Map<String, Object>>();

        for (Task task : taskList) {

            List<String> triggers = new ArrayList<String>();
            List<String> actions = new ArrayList<String>();
            List<String> limits = new ArrayList<String>();

            // タスクのトリガー、アクション、リミットの情報を抽出
            triggers.add(task.triggerType.name());
            // task.actions and task.limits are iterated directly and must be non-null.
            for (Action action : task.actions) {
                actions.add(action.getType().name());
            }
            for (Limit limit : task.limits) {
                limits.add(limit.getType().name());
            }

            // タスク情報を追加
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("triggers", triggers);
            map.put("actions", actions);
            // The "limits" key is left out when a task has no limits, while "triggers" and
            // "actions" are always present, even when actions is empty.
            if (!limits.isEmpty()) {
                map.put("limits", limits);
            }
            taskMapList.add(map);
        }

        return taskMapList;
    }
}
