/*
 * Starts a recording screen that records for recTimeSec seconds into a new .3gp file. exec makes
 * sure a folder named after the app exists under external storage, builds a timestamped file path
 * there, and launches the recording activity through a PendingIntent carrying the duration and
 * path. On launch the path is returned in responseText; a cancelled PendingIntent yields a FAILED
 * response.
 */
package com.calvetia.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.RecordingActivity_;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.RecordingActionInputDialog;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 録音アクションコンテント
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.RECORDING
        , dialogClass = RecordingActionInputDialog.class)
public class RecordingAction extends Action {
    private static final String TAG = RecordingAction.class.getName();


    // [PUBLIC PROPERTIES]-------------------------------------------------------------------------
    /** 録音時間(秒) */
    @SerializedName(REC_TIME_SEC)
    public int recTimeSec;

    // [INIT]--------------------------------------------------------------------------------------
    private static final String SAVE_FILE_EXT = ".3gp";
    /**
     * Pattern is year, month, day, a hyphen, then hours, minutes, seconds and milliseconds, so two
     * recordings started in the same second still get distinct names.
     */
    private static final SimpleDateFormat SAVE_FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.getDefault());

    // [PRIVATE METHODS]---------------------------------------------------------------------------

    /**
     * 録音Activityを起動する
     */
    void startRecordingActivity(Context context, long taskId, String saveFilePath) throws PendingIntent.CanceledException {
        // The builder puts recTimeSec and the save path into the intent as extras for the
        // activity.
        Intent intent = RecordingActivity_.intent(context).recTimeSec(recTimeSec).saveFilePath(saveFilePath).get();
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 before creating
        // this one; FLAG_IMMUTABLE keeps its extras from being changed by the sender.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent,
                                          PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.send();
    }

    /**
     * 録音ファイルの保存先パスを生成する
     *
     * @param saveDir 保存先ディレクトリ
     * @return 保存先ファイルパス
     */
    private String createSaveFilePath(File saveDir) {
        // Path is folder + "/" + timestamp + ".3gp"; the 64-character capacity is only an initial
        // buffer size.
        String saveFilepath = new StringBuilder(64)
                .append(saveDir.getAbsolutePath()).append("/")
                .append(SAVE_FILE_NAME_FORMAT.format(new Date())).append(SAVE_FILE_EXT)
                .toString();

        LogUtil.d(TAG, "[createSaveFileName] saveFilePath: " + saveFilepath);
        return saveFilepath;
    }

    public static final String REC_TIME_SEC = "rec_time_sec";

    @Override
    public ActionResponse exec(Context context) {

        LogUtil.d(TAG, "[exec]");

        // make directory of saving record file.
        File saveDir = new File(Environment.getExternalStorageDirectory().getPath()
                                + "/" + context.getString(R.string.app_name));
        // mkdir creates just the last folder level; a failure is only logged and the action still
        // goes on with a path inside that folder.
        if (!saveDir.exists()) {
            if (!saveDir.mkdir()) {
                Log.e(TAG, "Failed make directory -> " + saveDir.getAbsolutePath());
            }
        }

        String saveFilePath = createSaveFilePath(saveDir);

        ActionResponse response = new ActionResponse();
        try {
            // Recording runs later inside the activity, so the returned path may not exist yet
            // when exec returns.
            startRecordingActivity(context, taskId, saveFilePath);
            response.responseText = saveFilePath;
        } catch (PendingIntent.CanceledException e) {
            // Only a cancelled PendingIntent is caught here; the message is a fixed literal, not a
            // resource.
            response.status = ActionResponse.FAILED;
            response.errorMessage = "Unkown Error";
        }

        return response;
    }
}
