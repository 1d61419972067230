package com.calvetia.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.m2.dialog.DialogFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Message box with an OK button, plus a Cancel button when negativeButtonEnable is set. Both
 * buttons are reported to the host's DialogFragmentListener.
 */
@EFragment
public class MessageDisplayDialog extends DialogFragment {

	@FragmentArg
	String message;

	@FragmentArg
	boolean negativeButtonEnable;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment itself is the click listener for both buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, this);
		// Without the flag only OK is shown, so the listener can receive just the positive button.
		if (negativeButtonEnable) {
			builder.setNegativeButton(android.R.string.cancel, this);
		}
		return builder.create();
	}

	/**
	 * A message box takes no input.
	 */
	@Override
	public Bundle getInputData() {
		return null;
	}
}
