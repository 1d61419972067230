/*
 * Asks the system to kill the background processes of the stored packageName when the task runs;
 * label is only logged.
 */
package com.calvetia.content;

import android.app.ActivityManager;
import android.content.Context;

import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.KillActionInputDialog;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

@TaskAction(actionType = CalvetiaContent.Action.ActionType.KILL, dialogClass = KillActionInputDialog.class)
public class KillAction extends Action {
    public static final String TAG = KillAction.class.getSimpleName();
    public static final String LABEL = "label";
    public static final String PACKAGE_NAME = "packageName";

    @SerializedName(LABEL)
    public String label;
    @SerializedName(PACKAGE_NAME)
    public String packageName;

    public KillAction() {
    }

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec] label: " + label + ", packageName: " + packageName);

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and acts only on
        // processes the system considers background.
        activityManager.killBackgroundProcesses(packageName);
        // No status is set, so the response keeps ActionResponse's field defaults.
        return new ActionResponse();
    }
}
