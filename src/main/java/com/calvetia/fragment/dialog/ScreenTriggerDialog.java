package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerScreen;

/**
 * A dialog for creating/editing screen trigger.
 */
public class ScreenTriggerDialog extends TriggerInputDialog {

	public static final String TAG = ScreenTriggerDialog.class.getSimpleName();

	/**
	 * These must match the order of the spinner entries in the layout.
	 */
	private static final int POS_LIGHT_OFF = 0;
	private static final int POS_LIGHT_ON = 1;
	private static final int POS_LIGHT_BOTH = 2;

	private Spinner mLightSpinner;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_screen, null);
		mLightSpinner = (Spinner) view.findViewById(R.id.dialog_trigger_screen_light);

		// An unknown or missing code leaves the spinner at its initial selection.
		Bundle args = getArguments();
		if (args != null) {
			String light = args.getString(TriggerScreen.LIGHT);
			// Comparing from the constant side lets a missing code, which is null, fall through
			// without an exception.
			if (TriggerScreen.LIGHT_OFF.equals(light)) {
				mLightSpinner.setSelection(POS_LIGHT_OFF);
			} else if (TriggerScreen.LIGHT_ON.equals(light)) {
				mLightSpinner.setSelection(POS_LIGHT_ON);
			} else if (TriggerScreen.LIGHT_BOTH.equals(light)) {
				mLightSpinner.setSelection(POS_LIGHT_BOTH);
			}
		}

		return createDialog(R.string.trigger_name_screen, view);
	}

	@Override
	public CalvetiaContent.Tasks.TriggerType getTriggerType() {
		return CalvetiaContent.Tasks.TriggerType.SCREEN;
	}

	@Override
	public String getInputErrorMessage() {
		// Every spinner entry maps to a code, so no error is ever reported.
		return null;
	}

	@Override
	public Trigger getTrigger() {
		TriggerScreen trigger = new TriggerScreen();

		// A position outside the three constants, such as INVALID_POSITION, leaves light at
		// TriggerScreen's default.
		switch (mLightSpinner.getSelectedItemPosition()) {
		case POS_LIGHT_OFF:
			trigger.light = TriggerScreen.LIGHT_OFF;
			break;
		case POS_LIGHT_ON:
			trigger.light = TriggerScreen.LIGHT_ON;
			break;
		case POS_LIGHT_BOTH:
			trigger.light = TriggerScreen.LIGHT_BOTH;
			break;
		}

		return trigger;
	}
}
