package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.RecordingAction;
import com.calvetia.util.LogUtil;

/**
 * 録音アクションの設定ダイアログ
 */
public class RecordingActionInputDialog extends ActionInputDialog {

    public static final String TAG = RecordingActionInputDialog.class.getSimpleName();

    /** 録音時間(秒) */
    EditText mRecTimeSec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getBodyView();
        mRecTimeSec = (EditText) view.findViewById(R.id.dialog_action_recording_time_sec);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");

        Bundle args = getArguments();
        if (args != null) {
            int recTimeSec = args.getInt(RecordingAction.REC_TIME_SEC);
            // Zero, which getInt returns for a missing key, and negative values leave the field
            // empty instead of showing a number.
            if (recTimeSec > 0) {
                mRecTimeSec.setText(String.valueOf(recTimeSec));
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.RECORDING;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.action_name_recording);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_recording;
    }

    /**
     * Returns null, so nothing is saved, while no time is entered.
     */
    @Override
    protected Bundle getInputData() {
        String recTimeSec = mRecTimeSec.getText().toString();
        LogUtil.d(TAG, "[getInputData] rec_time_sec: " + recTimeSec);
        if (TextUtils.isEmpty(recTimeSec)) {
            return null;
        }
        Bundle data = new Bundle();
        // The text must be a decimal integer within int range; parseInt throws
        // NumberFormatException on anything else, and only empty text is caught above.
        data.putInt(RecordingAction.REC_TIME_SEC, Integer.parseInt(recTimeSec));
        return data;
    }
}
