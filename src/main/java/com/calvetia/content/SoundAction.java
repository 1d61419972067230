/*
 * Plays or stops an audio file. A start operation loads the file URI into a new MediaPlayer,
 * starts it and keeps it in a static field. A later stop operation, from any SoundAction instance,
 * stops that shared player if it is still playing.
 */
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

    public static final String OPERATION = "OPERATION";
    public static final String FILEPATH = "filepath";

    @SerializedName(OPERATION)
    public String operation;

    @SerializedName(FILEPATH)
    public String filepath;

    public static enum Operation {

        /**
         * The lowercase strings are what the operation field holds; exec compares against value(),
         * not the enum name.
         */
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

    /** The player of the last start action, which a stop action stops. */
    private static MediaPlayer sPlayer;

    @Override
    public ActionResponse exec(Context context) {

        Log.d(TAG, "[exec]");

        Uri uri = Uri.parse(filepath);
        // The player reads the file when a start action sets it as the source and prepares it.
        MediaPlayer mp = new MediaPlayer();

        // operation must be non-null, or this line throws NullPointerException. A string that
        // matches neither value does nothing and just returns a new response.
        if (operation.equals(Operation.START.value())) {
            try {
                mp.setDataSource(context, uri);
                mp.prepare();
            } catch (IOException e) {
                // A file that cannot be read or prepared becomes an unchecked exception, which
                // Task.runActions catches and records as FAILED.
                throw new RuntimeException(e);
            }

            mp.start();
            sPlayer = mp;
        }else if (operation.equals(Operation.STOP.value())
                && sPlayer != null && sPlayer.isPlaying()) {
            sPlayer.stop();
        }

        return new ActionResponse();
    }

}
