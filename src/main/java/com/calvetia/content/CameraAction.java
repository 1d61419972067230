/*
 * Camera action that starts CameraActionActivity with the stored facing, width and height as
 * extras keyed by their serialized names, and reports success as soon as the activity is
 * requested.
 */
package com.calvetia.content;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvetia.CameraActionActivity;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.CameraActionInputDialog;
import com.google.gson.annotations.SerializedName;

@TaskAction(actionType = CalvetiaContent.Action.ActionType.CAMERA,
        dialogClass = CameraActionInputDialog.class)
public class CameraAction extends Action {
    public static final String TAG = CameraAction.class.getSimpleName();

    public static final String FACING = "facing";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    @SerializedName(FACING)
    public int facing;
    @SerializedName(WIDTH)
    public int width;
    @SerializedName(HEIGHT)
    public int height;

    @Override
    public ActionResponse exec(Context context) {
        Log.d(TAG, "[exec] facing: " + facing + ", width: " + width + ", height: " + height);

        // NEW_TASK allows starting from a non-Activity context; together with MULTIPLE_TASK each
        // run opens a fresh task instead of reusing an existing one.
        Intent intent = new Intent(context, CameraActionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                .putExtra(CameraAction.FACING, facing)
                .putExtra(CameraAction.WIDTH, width)
                .putExtra(CameraAction.HEIGHT, height);
        context.startActivity(intent);

        // Success here means only that startActivity returned, not that a picture was taken.
        return new ActionResponse();
    }
}
