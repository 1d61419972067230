/*
 * Base for executable task actions: each concrete subclass implements exec and carries
 * @TaskAction, from which its ActionType and class are resolved. An action is persisted as a row
 * holding the task id, the numeric type code and its own Gson JSON, and fromJson reads the
 * action_type property back to choose the subclass to deserialize into. newInstanceFromBundle
 * turns a Bundle into a map, adds action_type, and round-trips it through Gson, so Bundle keys
 * must match the subclass's serialized names.
 */
package com.calvetia.content;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvetia.annotation.TaskAction;
import com.calvetia.util.LogUtil;
import com.calvetia.util.MapUtil;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public abstract class Action extends Content {
    private static final String TAG = Action.class.getSimpleName();

    public long taskId;
    @SerializedName("action_type")
    public String type;
    public String data;
    public boolean isWidgetTask;
    // for AppWidgetTask
    public int appWidgetId = -1;

    /**
     * when exec arguments.
     */
    public Bundle whenExecArgs;

    public abstract ActionResponse exec(Context context);

    public CalvetiaContent.Action.ActionType getType() {
        return getClass().getAnnotation(TaskAction.class).actionType();
    }

    public ContentValues getValues() {
        ContentValues cv = new ContentValues();
        cv.put("task_id", taskId);
        // The type column holds the code as a decimal string, not the enum name.
        cv.put("type", Integer.toString(getType().getCode()));
        cv.put("data", toJson());
        return cv;
    }

    @Override
    public String toJson() {
        String json = new Gson().toJson(this);
        LogUtil.d(TAG, "[toJson] json -> " + json);
        return json;
    }

    /**
     * A Factory method for creating the inherited instances from Bundle.
     */
    @SuppressWarnings("all")
    public static Action newInstanceFromBundle(Bundle bundle, CalvetiaContent.Action.ActionType actionType) {

        // Bundle --> HashMap
        // Map fields are held as String in the Bundle, so they are converted back by Reflection.
        Map<String, Object> map = Maps.newHashMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                // getField sees only public fields, inherited ones included, and matches the Java
                // field name, so Map parsing happens only when the key equals that name; unmatched
                // keys fall through to the raw value.
                Field field = actionType.getActionClass().getField(key);
                if (field.getType() == Map.class) {
                    Map<String, String> params = MapUtil.convert((String) value);
                    if (!params.isEmpty()) {
                        // important : Exclude empty maps.
                        map.put(key, params);
                    }
                    // An empty parsed map is left out, so the field stays null.
                    continue;
                }
            } catch (NoSuchFieldException ignored) {}
            // default
            map.put(key, bundle.get(key));
        }
        LogUtil.d(TAG, "[newInstanceFromBundle] map -> " + map);

        // Overwrites any bundle entry under that key, so Gson fills the type field through its
        // @SerializedName and fromJson can later resolve the subclass.
        map.put("action_type", Integer.toString(actionType.getCode()));

        Gson g = new Gson();
        String json = g.toJson(map);
        LogUtil.d(TAG, "[newInstanceFromBundle] json: " + json);
        return g.fromJson(json, actionType.getActionClass());
    }


    public static Action fromJson(String json) {
        LogUtil.d(TAG, "[fromJson] json -> " + json);

        String type;
        try {
            // A missing key or malformed JSON makes JSONObject throw, and that is rethrown
            // unchecked.
            type = new JSONObject(json).getString("action_type");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (TextUtils.isEmpty(type))
            throw new IllegalArgumentException("Not found property 'type'.");

        // A non-numeric code throws NumberFormatException from parseInt.
        CalvetiaContent.Action.ActionType actionType = CalvetiaContent.Action.ActionType.fromCode(Integer.parseInt(type));
        return new Gson().fromJson(json, actionType.getActionClass());
    }
}
