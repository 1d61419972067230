/*
 * Launches an installed app by package name through its launcher intent; the label is stored
 * alongside but only logged here.
 */
package com.calvetia.content;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.AppsActionInputDialog;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

@TaskAction(actionType = CalvetiaContent.Action.ActionType.APPS,
        dialogClass = AppsActionInputDialog.class)
public class AppsAction extends Action {
    public static final String TAG = AppsAction.class.getSimpleName();

    public static final String LABEL = "label";
    public static final String PACKAGE_NAME = "packageName";

    @SerializedName(LABEL)
    public String label;

    @SerializedName(PACKAGE_NAME)
    public String packageName;

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec] label: " + label + ", packageName: " + packageName);
        // This is null when the package has no launchable activity or is not installed, which
        // becomes a FAILED response with a localized error.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        ActionResponse response = new ActionResponse();
        if (intent == null) {
            Log.e("Calvetia", "Intent not found -> " + packageName);
            response.status = ActionResponse.FAILED;
            response.errorMessage = context.getString(R.string.task_err_apps_activity_not_found);
        } else {
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            response = new ActionResponse();
        }

        return response;
    }
}
