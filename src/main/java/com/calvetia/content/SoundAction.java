package com.calvetia.content;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.SoundActionInputDialog;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

/**
 *
 * 音声再生/停止アクションです。
 * 指定されたmp3/amrファイルをクラスフィールド{@link com.calvetia.content.SoundAction#filepath}に保有し、
 * 実行時にファイルを読み込んで再生します。
 *
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.SOUND, dialogClass = SoundActionInputDialog.class)
public class SoundAction extends Action {

    public static final String TAG = SoundAction.class.getSimpleName();

    /**
     * Unlike the other keys, this serialized name is upper case; stored data must use "OPERATION".
     */
    public static final String OPERATION = "OPERATION";
    public static final String FILEPATH = "filepath";

    @SerializedName(OPERATION)
    public String operation;

    @SerializedName(FILEPATH)
    public String filepath;

    public static enum Operation {

        START("start"), STOP("stop"),
        ;

        private String value;

        private Operation(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    @Override
    public ActionResponse exec(Context context) {

        Log.d(TAG, "[exec]");

        Uri uri = Uri.parse(filepath);
        // MediaPlayer.create returns null if the file cannot be opened, and a player it returns is
        // already prepared.
        MediaPlayer mp = MediaPlayer.create(context, uri);

        // A null operation throws here; only "start" and "stop" are expected values.
        if (operation.equals(Operation.START.value())) {
            try {
                mp.prepare();
            } catch (IOException e) {
                // The IOException is wrapped, so Task.runActions records it as a failed action.
                throw new RuntimeException(e);
            }

            mp.start();
        }else if (operation.equals(Operation.START.value())
                && mp.isPlaying()) {
            mp.stop();
        }

        return new ActionResponse();
    }

}
