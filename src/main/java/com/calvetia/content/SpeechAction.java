/*
 * Speaks text by sending the language, text and rate code to SpeechService as a started service.
 * exec returns SUCCESS straight away, without waiting for the speech. SpeechRate pairs each stored
 * integer code with a speech-rate multiplier.
 */
package com.calvetia.content;

import android.content.Context;
import android.content.Intent;

import com.calvetia.annotation.TaskAction;
import com.calvetia.annotation.Variable;
import com.calvetia.fragment.dialog.SpeechActionInputDialog;
import com.calvetia.service.SpeechService;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

/**
 *
 * テキストを音声で出力するアクションです。
 *
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.SPEECH, dialogClass = SpeechActionInputDialog.class)
public class SpeechAction extends Action {

    private static final String TAG = SpeechAction.class.getSimpleName();

    /** 言語 */
    public static final String LANG = "lang";

    /** 変換対象テキスト */
    public static final String TEXT = "text";

    /** 音声速度 */
    public static final String SPEECH_RATE = "speech_rate";

    /* 言語 */
    @SerializedName(LANG)
    public String lang;

    /* 発話するテキスト */
    @Variable
    @SerializedName(TEXT)
    public String text;

    /** 音声速度 */
    @SerializedName(SPEECH_RATE)
    public int speechRate;

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec]");

        Intent intent = new Intent(context, SpeechService.class);
        intent.putExtra(SpeechAction.LANG, this.lang);
        intent.putExtra(SpeechAction.TEXT, this.text);
        // The rate is sent as the integer code (1, 2 or 3), not as the float multiplier.
        intent.putExtra(SpeechAction.SPEECH_RATE, this.speechRate);

        // 音声出力サービスを起動
        context.startService(intent);
        ActionResponse response = new ActionResponse();

        // Serviceの処理結果は待たずに、レスポンスはとりあえず返す。
        response.status = ActionResponse.SUCCESS;

        return response;
    }


    /**
     * Codes 1, 2 and 3 map to multipliers 0.4, 1.0 and 2.0. fromCode scans values() in order and
     * returns null for any other code; for example, 0, the int default when no rate was stored,
     * yields null.
     */
    public enum SpeechRate {

        SLOW(1, 0.4f),
        NORMAL(2, 1.0f),
        FAST(3, 2.0f),
        ;

        private int code;
        private float rateValue;

        private SpeechRate(int code, float rateValue) {
            this.code = code;
            this.rateValue = rateValue;
        }

        public int code() {
            return this.code;
        }

        public float rateValue() {
            return this.rateValue;
        }

        public static SpeechRate fromCode(int code) {
            for (SpeechRate rate : SpeechRate.values()) {
                if (rate.code() == code) {
                    return rate;
                }
            }
            return null;
        }
    }
}
