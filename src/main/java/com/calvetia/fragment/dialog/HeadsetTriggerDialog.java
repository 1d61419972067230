/*
 * Edits a headset trigger with two spinners: one for whether it fires on connect, disconnect or
 * both, and one for the microphone requirement. onCreateDialog restores both spinners from the
 * arguments Bundle. getTrigger maps the selected positions back into a TriggerHeadset. The POS_
 * constants fix the item order that both directions share.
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
import com.calvetia.content.TriggerHeadset;

/**
 * A dialog for creating/editing headset trigger. 
 *
 */
public class HeadsetTriggerDialog extends TriggerInputDialog {
	
	public static final String TAG = HeadsetTriggerDialog.class.getSimpleName();
	
	/**
	 * These must match the item order in each spinner's entries; the POS_WHEN and POS_TYPE groups
	 * index different spinners, so their values overlap.
	 */
	private static final int POS_WHEN_CONNECTED = 0;
	private static final int POS_WHEN_DISCONNECTED = 1;
	private static final int POS_WHEN_BOTH = 2;
	private static final int POS_TYPE_NOT_SPECIFY = 0;
	private static final int POS_TYPE_NO_MICROPHONE = 1;
	private static final int POS_TYPE_WITH_MICROPHONE = 2;
	
	private Spinner mWhenConnectSpinner;
	private Spinner mMicrophoneSpinner;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_headset, null);
		mWhenConnectSpinner = (Spinner) view.findViewById(R.id.dialog_trigger_headset_connect);
		mMicrophoneSpinner = (Spinner) view.findViewById(R.id.dialog_trigger_headset_microphone);
		
		Bundle args = getArguments();
		if (args != null) {

			// A missing key reads as false; when both flags are false, no branch runs and the
			// spinner keeps its default position.
			boolean connect= args.getBoolean("connect");
			boolean disconnect = args.getBoolean("disconnect");
			String microphone = args.getString("microphone");
			
			// The combined case must be tested first, or a true/true pair would land in one of the
			// single-flag branches.
			if (connect && disconnect) {
				mWhenConnectSpinner.setSelection(POS_WHEN_BOTH);
			} else if (disconnect) {
				mWhenConnectSpinner.setSelection(POS_WHEN_DISCONNECTED);
			} else if (connect) {
				mWhenConnectSpinner.setSelection(POS_WHEN_CONNECTED);
			}
			
			// The stored code string is turned back into a Microphone value, and that value picks
			// the spinner position.
			switch (TriggerHeadset.Microphone.fromCode(microphone)) {
			case NOT_SPECIFY:
				mMicrophoneSpinner.setSelection(POS_TYPE_NOT_SPECIFY);
				break;
			case NO_MICROPHONE:
				mMicrophoneSpinner.setSelection(POS_TYPE_NO_MICROPHONE);
				break;
			case WITH_MICROPHONE:
				mMicrophoneSpinner.setSelection(POS_TYPE_WITH_MICROPHONE);
				break;
			}
		}
		
		return createDialog(R.string.dialog_title_trigger_headset, view);
	}


	@Override
	public CalvetiaContent.Tasks.TriggerType getTriggerType() {
		return CalvetiaContent.Tasks.TriggerType.HEADSET;
	}


	@Override
	public String getInputErrorMessage() {
		// Every spinner combination is a valid trigger, so there is nothing to reject.
		return null;
	}


	@Override
	public Trigger getTrigger() {
		TriggerHeadset trigger = new TriggerHeadset();
		
		// Each listed case sets both flags explicitly; for example, position 2 sets whenConnect
		// and whenDisconnect to true.
		switch (mWhenConnectSpinner.getSelectedItemPosition()) {
		case POS_WHEN_CONNECTED:
			trigger.whenConnect = true;
			trigger.whenDisconnect =false;
			break;
		case POS_WHEN_DISCONNECTED:
			trigger.whenConnect = false;
			trigger.whenDisconnect =true;
			break;
		case POS_WHEN_BOTH:
			trigger.whenConnect = true;
			trigger.whenDisconnect =true;
			break;
		}
		switch (mMicrophoneSpinner.getSelectedItemPosition()) {
		case POS_TYPE_NOT_SPECIFY:
			// The code string stored here is what Microphone.fromCode reads back in
			// onCreateDialog.
			trigger.microphone = TriggerHeadset.Microphone.NOT_SPECIFY.getCode();
			break;
		case POS_TYPE_NO_MICROPHONE:
			trigger.microphone = TriggerHeadset.Microphone.NO_MICROPHONE.getCode();
			break;
		case POS_TYPE_WITH_MICROPHONE:
			trigger.microphone = TriggerHeadset.Microphone.WITH_MICROPHONE.getCode();
			break;
		}
		
		return trigger;
	}

}
