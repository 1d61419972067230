/*
 * Prepares or places a phone call. exec builds a tel: URI from the stored number and starts either
 * the dial screen or a direct call, depending on noCall. A missing handler activity becomes a
 * FAILED response; the contact name takes no part in the call.
 */
package com.calvetia.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.TelephoneActionInputDialog;
import com.google.gson.annotations.SerializedName;

/**
 * <code>Task</code>に対する電話のActionです。
 *
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.TELEPHONE, dialogClass = TelephoneActionInputDialog.class)
public class TelephoneAction extends Action {

    public static final String NO_CALL = "no_call";
    public static final String CONTACT_NAME = "contact_name";
    public static final String PHONE_NUMBER = "phone_number";

    /** 発信しないか(true:ダイヤル画面を表示するのみ、false:発信する) */
    @SerializedName(NO_CALL)
    public boolean noCall;

    /** コンタクト名 */
    @SerializedName(CONTACT_NAME)
    public String contactName;

    /** 電話番号 */
    @SerializedName(PHONE_NUMBER)
    public String phoneNumber;

    @Override
    public ActionResponse exec(Context context) {

        ActionResponse response = new ActionResponse();

        // The number is appended to "tel:" as stored, with no encoding.
        Uri uri = Uri.parse("tel:" + this.phoneNumber);
        // ACTION_CALL dials at once and needs the CALL_PHONE permission, while ACTION_DIAL only
        // opens the dialer with the number filled in. A SecurityException is not caught here and
        // reaches Task.runActions instead.
        Intent intent = new Intent((this.noCall ? Intent.ACTION_DIAL : Intent.ACTION_CALL), uri);
        try {
            context.startActivity(intent);
            response.status = ActionResponse.SUCCESS;
        } catch (ActivityNotFoundException ex) {
            response.status = ActionResponse.FAILED;
            response.errorMessage = context.getString(R.string.task_err_telephone_activity_not_found);
        }

        return response;
    }

}
