/*
 * Edits a battery trigger: a seek bar sets the level and a spinner sets whether the trigger fires
 * when the level goes down, up or both ways. Arguments "level" and "status" preset the views.
 * getTrigger maps the spinner position back to a TriggerBattery status. The spinner positions 0, 1
 * and 2 are mapped to and from the three status constants in both directions.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerBattery;

public class BatteryTriggerDialog extends TriggerInputDialog {

    public static final String TAG = BatteryTriggerDialog.class.getSimpleName();

    /**
     * Spinner positions for down, up and both; they must match the order of the spinner's entries.
     */
    private static final int STATUS_POSITION_DOWN = 0;

    private static final int STATUS_POSITION_UP = 1;

    private static final int STATUS_POSITION_BOTH = 2;

    /**
     * Battery Level Seek Bar
     */
    SeekBar mLevelBar;

    /**
     * Battery Status Spinner
     */
    Spinner mStatusSpinner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_battery, null);

        mLevelBar = view.findViewById(R.id.dialog_trigger_battery_level);
        mStatusSpinner = view.findViewById(R.id.dialog_trigger_battery_status);

        final TextView levelDisp = view.findViewById(R.id.dialog_trigger_battery_level_display);

        // Suffix appended to the level in the display.
        final String percentage = getString(R.string.const_percentage);

        mLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Reads the bar itself rather than the progress parameter, with the same result.
                levelDisp.setText(mLevelBar.getProgress() + percentage);
            }
        });

        // Shows the layout's initial progress before any argument is applied.
        levelDisp.setText(mLevelBar.getProgress() + percentage);

        Bundle args = getArguments();

        if (args != null) {
            // -1 when absent; a present level also enables the bar, whose state otherwise comes
            // from the layout.
            int level = args.getInt("level", -1);

            if (level > -1) {
                mLevelBar.setEnabled(true);
                mLevelBar.setProgress(level);

                // Set directly as well, since setProgress fires no callback when the value is
                // unchanged.
                levelDisp.setText(level + percentage);
            }

            // A value matching none of the three constants leaves the spinner's current selection.
            int status = args.getInt("status", 0);
            switch (status) {
                case TriggerBattery.STATUS_DOWN:
                    mStatusSpinner.setSelection(STATUS_POSITION_DOWN);
                    break;
                case TriggerBattery.STATUS_UP:
                    mStatusSpinner.setSelection(STATUS_POSITION_UP);
                    break;
                case TriggerBattery.STATUS_BOTH:
                    mStatusSpinner.setSelection(STATUS_POSITION_BOTH);
                    break;
            }
        }

        return createDialog(R.string.dialog_title_trigger_battery, view);
    }

    @Override
    public CalvetiaContent.Tasks.TriggerType getTriggerType() {
        return CalvetiaContent.Tasks.TriggerType.BATTERY;
    }

    @Override
    public String getInputErrorMessage() {
        return null;
    }

    @Override
    public Trigger getTrigger() {
        TriggerBattery trigger = new TriggerBattery();
        // Progress is stored as is, within the bar's range from the layout.
        trigger.level = mLevelBar.getProgress();

        // Any other position, such as -1 when nothing is selected, leaves trigger.status at the
        // TriggerBattery default.
        int statusItemPos = mStatusSpinner.getSelectedItemPosition();

        switch (statusItemPos) {
            case STATUS_POSITION_DOWN:
                trigger.status = TriggerBattery.STATUS_DOWN;
                break;
            case STATUS_POSITION_UP:
                trigger.status = TriggerBattery.STATUS_UP;
                break;
            case STATUS_POSITION_BOTH:
                trigger.status = TriggerBattery.STATUS_BOTH;
                break;
        }

        return trigger;
    }
}
