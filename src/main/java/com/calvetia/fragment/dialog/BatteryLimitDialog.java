/*
 * Limit dialog for a battery level: a seek bar picks the level and a text view shows it as a
 * percentage. @Dialog supplies the layout and title, and @LimitType supplies the limit type.
 * getBodyView builds the body from getLayout and takes the starting level from the "level"
 * argument. getInputData returns the bar's progress under "level".
 */
package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.annotation.Dialog;
import com.calvetia.annotation.LimitType;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;

@Dialog(layout = R.layout.dialog_limit_battery, title = R.string.limit_name_battery)
@LimitType(CalvetiaContent.Limit.LimitType.BATTERY)
public class BatteryLimitDialog extends LimitDialog {

    private static final String TAG = BatteryLimitDialog.class.getSimpleName();

    private SeekBar mLevelSeekBar;

    private TextView mLevelDispView;

    /**
     *
     * @return  View
     */
    @Override
    public View getBodyView() {
        View view = getLayout();

        mLevelSeekBar = view.findViewById(R.id.dialog_limit_battery_level_bar);
        mLevelDispView = view.findViewById(R.id.dialog_limit_battery_level_disp);

        // The text follows every progress change, whether from a drag or from setProgress.
        mLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                updateLevelDispText();
            }
        });

        Bundle arguments = getArguments();

        if (arguments != null) {
            int level = arguments.getInt("level", -1);

            // A missing or negative "level" gives 50; with no arguments at all the bar keeps the
            // layout's value.
            if (level > -1) {
                mLevelSeekBar.setProgress(level);
            } else {
                mLevelSeekBar.setProgress(50);
            }
        }

        // Needed when setProgress leaves the value unchanged and so fires no change callback;
        // level 30 shows "30%".
        updateLevelDispText();

        return view;
    }

    /**
     * Data for Task.
     *
     * @return  Bundle
     */
    @Override
    public Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");

        Bundle data = new Bundle();
        LogUtil.d(TAG, "progress: " + mLevelSeekBar.getProgress());
        // The raw progress is stored, so its range is the bar's maximum from the layout.
        data.putInt("level", mLevelSeekBar.getProgress());

        return data;
    }

    /**
     * Update Level Display
     */
    private void updateLevelDispText() {
        mLevelDispView.setText(mLevelSeekBar.getProgress() + "%");
    }
}
