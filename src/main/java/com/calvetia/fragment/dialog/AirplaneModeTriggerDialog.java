/*
 * Trigger dialog for airplane-mode changes, where a spinner chooses whether the trigger fires when
 * the mode turns off, turns on, or both. onCreateDialog preselects the spinner from the
 * when_turn_off and when_turn_on arguments. getTrigger maps the selected position back into a
 * TriggerAirplaneMode. No input error is possible, so getInputErrorMessage returns null.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerAirplaneMode;

public class AirplaneModeTriggerDialog extends TriggerInputDialog {

	public static final String TAG = AirplaneModeTriggerDialog.class.getSimpleName();

	private Spinner mWhenStateSpinner;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_trigger_airplanemode, null);

		mWhenStateSpinner = (Spinner)view.findViewById(R.id.dialog_trigger_airplanemode_state);

		Bundle args = this.getArguments();
		if (args != null) {
			boolean whenTurnOff = args.getBoolean("when_turn_off");
			boolean whenTurnOn = args.getBoolean("when_turn_on");
			// Both flags select position 2, off only selects 0 and on only selects 1; with neither
			// flag the spinner keeps its default selection.
			if (whenTurnOff && whenTurnOn) {
				mWhenStateSpinner.setSelection(POS_WHEN_BOTH);
			} else if (whenTurnOff) {
				mWhenStateSpinner.setSelection(POS_WHEN_TURN_OFF);
			} else if (whenTurnOn) {
				mWhenStateSpinner.setSelection(POS_WHEN_TURN_ON);
			}
		}
		
		return createDialog(R.string.dialog_title_trigger_airplanemode, view);
	}

    @Override
	public CalvetiaContent.Tasks.TriggerType getTriggerType() {
		return CalvetiaContent.Tasks.TriggerType.AIRPLANEMODE;
	}
    
    @Override
	public String getInputErrorMessage() {
		// boolean NULLエラーはないのでnullを返す
		return null;
	}


	/**
	 * These constants assume the spinner's entries are ordered off, on, both, matching how
	 * onCreateDialog and getTrigger translate between positions and flags.
	 */
	private static final int POS_WHEN_TURN_OFF = 0;
	private static final int POS_WHEN_TURN_ON = 1;
	private static final int POS_WHEN_BOTH = 2;


	@Override
	public Trigger getTrigger() {
		
		TriggerAirplaneMode trigger = new TriggerAirplaneMode();
		
		int pos = mWhenStateSpinner.getSelectedItemPosition();
		// Any position outside 0 to 2 leaves both flags at the TriggerAirplaneMode defaults.
		switch(pos) {
		case POS_WHEN_TURN_OFF:
			trigger.whenTurnOff = true;
			trigger.whenTurnOn = false;
			break;
		case POS_WHEN_TURN_ON:
			trigger.whenTurnOff = false;
			trigger.whenTurnOn = true;
			break;
		case POS_WHEN_BOTH:
			trigger.whenTurnOff = true;
			trigger.whenTurnOn = true;
			break;
		}
		
		return trigger;
	}

}
