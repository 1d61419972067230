/*
 * Base type for task limits: a limit carries the owning task id, a type and a data string,
 * serialized by Gson under the names in @SerializedName. newInstanceFromBundle builds a concrete
 * subclass from Bundle extras by round-tripping them through JSON. getType reads the limit kind
 * from the class's @LimitType annotation, and getValues uses it to build a database row. Each
 * subclass decides in isExecutable whether its condition holds for the current device state.
 */
package com.calvetia.content;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.calvetia.annotation.LimitType;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 制限に関する情報
 */
public abstract class Limit extends Content {

    // [PUBLIC PROPERTIES]-------------------------------------------------------------------------
    /** タスクID */
    @SerializedName("taskId")
    public long taskId;

    /** 制限種別 */
    @SerializedName("type")
    public String type;

    /** 制限データ情報 */
    @SerializedName("data")
    public String data;

    // [PUBLIC METHODS]----------------------------------------------------------------------------
    /**
     * 引数に指定された {@link android.os.Bundle} の情報から {@link com.calvetia.content.Limit} の
     * インスタンスを生成して返す
     * @param bundle {@link android.os.Bundle}
     * @param limitType 期待する Limit のタイプ
     * @return {@link com.calvetia.content.Limit} のインスタンス
     */
    public static Limit newInstanceFromBundle(Bundle bundle, CalvetiaContent.Limit.LimitType limitType) {
        // Every Bundle entry is copied into a plain map so Gson can serialize it; keys must equal
        // the target subclass's @SerializedName names to fill fields, and Gson skips keys that
        // match no field.
        Map<String, Object> limitParams = Maps.newHashMap();

        for (String key : bundle.keySet()) {
            limitParams.put(key, bundle.get(key));
        }

        Gson gson = new Gson();
        String jsonStr = gson.toJson(limitParams);

        // The class comes from limitType, so e.g. a bundle holding "locking" = true, deserialized
        // as ScreenLockLimit, sets its locking field to true.
        return gson.fromJson(jsonStr, limitType.getLimitClass());
    }

    /**
     * Limit の種別を返す<br/>
     * 取得時には {@link LimitType} annotation が指定されていること。<br/>
     * @return 制限種別
     */
    public CalvetiaContent.Limit.LimitType getType() {
        // The annotation is looked up on the runtime subclass, not on Limit itself, so every
        // concrete subclass must carry @LimitType.
        LimitType type = this.getClass().getAnnotation(LimitType.class);

        // null check
        if (type == null) {
            throw new IllegalStateException("このクラスは" + LimitType.class.getName() +
                                            "を実装していません。: " + this.getClass().getName());
        }

        return type.value();
    }

    public ContentValues getValues() {

        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        // The type column gets the code of the annotation's value, not the public type field; an
        // unannotated subclass makes this line throw IllegalStateException through getType.
        values.put("type", this.getType().getCode());
        values.put("data", this.toJson());

        return values;
    }


    /**
     * Package-private, so only classes in this package can override or call it.
     */
    abstract boolean isExecutable(Context context);
}
