/*
 * Base for dialogs that collect the settings of one task trigger. newInstance picks the concrete
 * subclass for a trigger type, and each subclass builds its own content and calls createDialog,
 * whose OK button routes back to onClick here. On OK, onClick gathers the subclass's trigger and
 * validation message into one Bundle and hands it to the activity listener captured in onAttach.
 * The listener, not this class, decides whether an error message blocks saving.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentListener;

/**
 * トリガ入力ダイアログの抽象クラス
 */
public abstract class TriggerInputDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    private static final String TAG = TriggerInputDialog.class.getSimpleName();

    /**
     * Bundle keys under which onClick stores the validation message and the numeric trigger type
     * code.
     */
    public static final String BUNDLE_KEY_ERR_MSG = "err_msg";
    public static final String BUNDLE_KEY_TRIGGER_TYPE_CODE = "trigger_type_code";

    /**
     * Listener notified of the positive button, set when the attached activity implements it.
     */
    private DialogFragmentListener mListener;

    /**
     * Built from the subclass's current input each time OK is pressed; onClick expects a non-null
     * result whose trigger type is also non-null.
     */
    public abstract Trigger getTrigger();

    /**
     * May be null; the value is passed to the listener as is under BUNDLE_KEY_ERR_MSG.
     */
    public abstract String getInputErrorMessage();

    public CalvetiaContent.Tasks.TriggerType getTriggerType() {

        // Reads the annotation from the runtime subclass, so each concrete dialog declares its
        // type by annotating its own class; without the annotation the result is null.
        TaskTrigger anno = getClass().getAnnotation(TaskTrigger.class);

        if (null != anno) {
            return anno.triggerType();
        }

        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "[onAttach]");
        super.onAttach(activity);
        // Activities that do not implement the listener can still host the dialog, but pressing OK
        // then only closes it.
        if (activity instanceof DialogFragmentListener) {
            mListener = (DialogFragmentListener)activity;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.d(TAG, "[onClick] which=" + which);
        // Other buttons are ignored; createDialog registers only a positive one.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            Trigger trigger = getTrigger();
            String errmsg = getInputErrorMessage();

            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_ERR_MSG, errmsg);
            bundle.putInt(BUNDLE_KEY_TRIGGER_TYPE_CODE, trigger.getTriggerType().getCode());
            // Merged after the two fixed keys, so a trigger bundle entry named err_msg or
            // trigger_type_code would replace the value set above.
            bundle.putAll(trigger.getBundle());
            if (null != mListener) {
                mListener.onClickPositiveButton(this, bundle);
            }
        }
    }

    public static TriggerInputDialog newInstance(CalvetiaContent.Tasks.TriggerType triggerType) {
        TriggerInputDialog dialog;
        // Maps each trigger type to its dialog; for example SMS yields an SmsTriggerDialog.
        switch (triggerType) {
            case APP:
                dialog = new AppTriggerDialog();
                break;
            case BATTERY:
                dialog = new BatteryTriggerDialog();
                break;
            case BLUETOOTH:
                dialog = new BluetoothTriggerDialog();
                break;
            case BOOT:
                // BOOT gets no dialog: the factory returns null, which callers must check before
                // showing anything.
                dialog = null;
                break;
            case CALENDAR:
                dialog = new CalendarTriggerDialog();
                break;
            case GMAIL:
                dialog = new GmailTriggerDialog();
                break;
            case HEADSET:
                dialog = new HeadsetTriggerDialog();
                break;
            case LOCATION:
                dialog = new LocationTriggerDialog();
                break;
            case POWER:
                dialog = new PowerTriggerDialog();
                break;
            case SCREEN:
                dialog = new ScreenTriggerDialog();
                break;
            case SMS:
                dialog = new SmsTriggerDialog();
                break;
            case WEATHER:
                dialog = new WeatherTriggerDialog();
                break;
            case WIFI:
                dialog = new WifiTriggerDialog();
                break;
            case AIRPLANEMODE:
                dialog = new AirplaneModeTriggerDialog();
                break;
            default:
                // Reached by any enum value not listed above.
                throw new IllegalArgumentException("トリガーが不正です。" + " triggerType: "
                        + triggerType.name());
        }

        return dialog;
    }

    /**
     * Create dialog
     *
     * @param titleId
     *            dialog title id
     * @param view
     *            dialog body view
     * @return Dialog
     */
    protected Dialog createDialog(int titleId, View view) {

        // Shared builder for subclasses; passing this as the listener makes OK arrive at onClick,
        // and no cancel button is added.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }
}
