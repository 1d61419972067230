/*
 * Launches a stored shortcut. exec rebuilds an Intent from the saved URI string, starts it as a
 * new task, and turns a parse failure into a FAILED ActionResponse. The title and icon bytes are
 * only logged or kept for display; they play no part in the launch.
 */
package com.calvetia.content;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.ShortcutActionInputDialog;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

import java.net.URISyntaxException;

/**
 *
 * ショートカットを起動するためのアクションです
 * ショットカットのアイコンは<code>byte[]</code>型で保持します。
 *
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.SHORTCUT, dialogClass = ShortcutActionInputDialog.class)
public class ShortcutAction extends Action {

    public static final String TAG = ShortcutAction.class.getSimpleName();

    public static final String URI = "uri";
    public static final String ICON = "icon";
    public static final String TITLE = "title";

    /** ショートカットのタイトル */
    @SerializedName(TITLE)
    public String title;

    /** ショートカットの遷移先URI */
    @SerializedName(URI)
    public String uri;

    /** ショートカットのアイコン */
    @SerializedName(ICON)
    public byte[] icon;

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec] title: " + title + ", uri: " + uri);
        ActionResponse response = new ActionResponse();
        try {
            // Intent.parseUri rebuilds the intent from its string form. A malformed string throws
            // URISyntaxException, which is caught and reported in the response rather than
            // propagated.
            Intent intent = Intent.parseUri(uri, Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags replaces every flag parsed from the URI with NEW_TASK alone. startActivity
            // needs that flag when the Context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            Log.e("Calvetia", e.getMessage());
            response.status = ActionResponse.FAILED;
            response.errorMessage = e.getMessage();
        }

        return response;
    }
}
