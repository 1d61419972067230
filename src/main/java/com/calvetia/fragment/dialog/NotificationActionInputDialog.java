package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.NotificationAction;
import com.calvetia.util.LogUtil;
import com.m2.enums.Flg;

/**
 * 通知アクションの設定ダイアログ
 */
public class NotificationActionInputDialog extends ActionInputDialog {

    public static final String TAG = NotificationActionInputDialog.class.getSimpleName();

    EditText mMessage;
    RadioButton mTypeStatusBar;
    RadioButton mTypeDialog;
    CheckBox mSoundOn;
    CheckBox mVibrationOn;
    CheckBox mLedOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up here so that onCreateView can fill them from the arguments.
        view = getBodyView();
        mMessage = (EditText) view.findViewById(R.id.dialog_action_notification_message);
        mTypeStatusBar = (RadioButton) view.findViewById(R.id.dialog_action_notification_type_statusbar);
        mTypeDialog = (RadioButton) view.findViewById(R.id.dialog_action_notification_type_dialog);
        mSoundOn = (CheckBox) view.findViewById(R.id.dialog_action_notification_sound);
        mVibrationOn = (CheckBox) view.findViewById(R.id.dialog_action_notification_vibration);
        mLedOn = (CheckBox) view.findViewById(R.id.dialog_action_notification_led);

        // The variables menu always targets the message field.
        view.findViewById(R.id.btn_var).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariablesPopupMenu(mMessage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");

        Bundle args = getArguments();
        if (args != null) {
            // A missing message shows as an empty field.
            mMessage.setText(args.getString(NotificationAction.MESSAGE, ""));
            // getInt gives 0 for a missing key; any value other than NOTIF_TYPE_DIALOG, a missing
            // type included, checks the status bar button.
            boolean dialogType =
                    args.getInt(NotificationAction.TYPE) == NotificationAction.NOTIF_TYPE_DIALOG;
            mTypeStatusBar.setChecked(!dialogType);
            mTypeDialog.setChecked(dialogType);
            // A switch is checked only when its string equals the ON code, so a missing key or any
            // other code leaves it off.
            mSoundOn.setChecked(Flg.ON.getCode().equals(args.getString(NotificationAction.SOUND_ON)));
            mVibrationOn.setChecked(Flg.ON.getCode().equals(args.getString(NotificationAction.VIBRATION_ON)));
            mLedOn.setChecked(Flg.ON.getCode().equals(args.getString(NotificationAction.LED_ON)));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.NOTIFICATION;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.action_name_notification);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_notification;
    }

    /**
     * The three switches are always written as Flg codes, since NotificationAction.exec compares
     * them without a null check.
     */
    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");
        Bundle data = new Bundle();
        data.putString(NotificationAction.MESSAGE, mMessage.getText().toString());
        // Exactly one type is always written: the dialog code when its button is checked, the
        // status bar code otherwise.
        data.putInt(NotificationAction.TYPE, mTypeDialog.isChecked()
                ? NotificationAction.NOTIF_TYPE_DIALOG : NotificationAction.NOTIF_TYPE_STATUSBAR);
        data.putString(NotificationAction.SOUND_ON, (mSoundOn.isChecked() ? Flg.ON : Flg.OFF).getCode());
        data.putString(NotificationAction.VIBRATION_ON, (mVibrationOn.isChecked() ? Flg.ON : Flg.OFF).getCode());
        data.putString(NotificationAction.LED_ON, (mLedOn.isChecked() ? Flg.ON : Flg.OFF).getCode());
        return data;
    }
}
