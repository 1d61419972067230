package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerPower;

/**
 * A dialog for creating/editing power trigger.
 */
public class PowerTriggerDialog extends TriggerInputDialog {

	public static final String TAG = PowerTriggerDialog.class.getSimpleName();

	/**
	 * These must match the order of the spinner entries in the layout.
	 */
	private static final int POS_WHEN_CONNECTED = 0;
	private static final int POS_WHEN_DISCONNECTED = 1;

	private Spinner mWhenConnectSpinner;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_power, null);
		mWhenConnectSpinner = (Spinner) view.findViewById(R.id.dialog_trigger_power_connect);

		Bundle args = getArguments();
		if (args != null) {
			// getBoolean gives false for a missing key, so arguments without CONNECT select the
			// disconnected entry.
			boolean connect = args.getBoolean(TriggerPower.CONNECT);
			mWhenConnectSpinner.setSelection(connect ? POS_WHEN_CONNECTED : POS_WHEN_DISCONNECTED);
		}

		return createDialog(R.string.trigger_name_power, view);
	}

	@Override
	public CalvetiaContent.Tasks.TriggerType getTriggerType() {
		return CalvetiaContent.Tasks.TriggerType.POWER;
	}

	@Override
	public String getInputErrorMessage() {
		// Both entries are valid choices, so no error is ever reported.
		return null;
	}

	@Override
	public Trigger getTrigger() {
		TriggerPower trigger = new TriggerPower();
		// Any other position, INVALID_POSITION included, is saved as disconnected.
		trigger.whenConnect = mWhenConnectSpinner.getSelectedItemPosition() == POS_WHEN_CONNECTED;
		return trigger;
	}
}
