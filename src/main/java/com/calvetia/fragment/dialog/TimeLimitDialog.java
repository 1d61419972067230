/*
 * Edits a time-of-day limit made of a start time and an end time, each kept as an "H:M" string
 * under "from" and "to". The annotations link the dialog to its layout, its title and the TIME
 * limit type. getBodyView loads the layout, binds the two TimePickers and sets them from the
 * arguments. getInputData reads the pickers back into strings.
 */
package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TimePicker;

import com.calvetia.R;
import com.calvetia.annotation.Dialog;
import com.calvetia.annotation.LimitType;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;

/**
 * 時間帯制限の設定ダイアログ
 */
@Dialog(
    layout = R.layout.dialog_limit_time,
    title = R.string.limit_name_time
)
@LimitType(CalvetiaContent.Limit.LimitType.TIME)
public class TimeLimitDialog extends LimitDialog {

    /** TAG */
    private static final String TAG = TimeLimitDialog.class.getSimpleName();

    private TimePicker mFromTimePicker;
    private TimePicker mToTimePicker;

    /**
     * Fragments need a public no-argument constructor so that the system can recreate them.
     */
    public TimeLimitDialog() { }

    @Override
    public View getBodyView() {

        View view = getLayout();

        mFromTimePicker = (TimePicker) view.findViewById(R.id.dialog_limit_time_from);
        mToTimePicker = (TimePicker) view.findViewById(R.id.dialog_limit_time_to);

        Bundle arguments = getArguments();

        if (arguments != null) {

            String from = arguments.getString("from");
            String to = arguments.getString("to");

            // Both strings must be non-empty; otherwise the pickers keep their initial time. For
            // example, "9:05" splits on the colon into 9 and 5.
            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {

                String[] fromTimes = from.split(":");
                Integer fromHour = Integer.parseInt(fromTimes[0]);
                Integer fromMinute = Integer.parseInt(fromTimes[1]);

                mFromTimePicker.setCurrentHour(fromHour);
                mFromTimePicker.setCurrentMinute(fromMinute);

                String[] toTimes = to.split(":");
                Integer toHour = Integer.parseInt(toTimes[0]);
                Integer toMinute = Integer.parseInt(toTimes[1]);

                mToTimePicker.setCurrentHour(toHour);
                mToTimePicker.setCurrentMinute(toMinute);

            }

        }

        return view;

    }

    @Override
    public Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");

        // 開始時刻
        Integer fromHour = mFromTimePicker.getCurrentHour();
        Integer fromMinute = mFromTimePicker.getCurrentMinute();
        // Values are not zero-padded, so 9 hours and 5 minutes becomes "9:5". That string still
        // parses back to 9 and 5 in getBodyView.
        String from = fromHour + ":" + fromMinute;

        // 終了時刻
        Integer toHour = mToTimePicker.getCurrentHour();
        Integer toMinute = mToTimePicker.getCurrentMinute();
        String to = toHour + ":" + toMinute;

        Bundle data = new Bundle();
        data.putString("from", from);
        data.putString("to", to);

        return data;
    }

}
