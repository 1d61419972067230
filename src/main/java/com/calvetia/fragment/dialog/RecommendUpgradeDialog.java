package com.calvetia.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.calvetia.R;
import com.m2.dialog.DialogFragment;

import org.androidannotations.annotations.EFragment;

/**
 * Offers the upgrade when the free edition's task limit is reached. The host tells this dialog
 * apart by its class and starts the purchase on OK.
 */
@EFragment
public class RecommendUpgradeDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both buttons report to the fragment's listener, so the host also hears Cancel and must
		// check which button was pressed.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_unlock)
				.setMessage(R.string.dialog_message_unlock_2)
				.setPositiveButton(R.string.dialog_button_unlock, this)
				.setNegativeButton(android.R.string.cancel, this)
				.create();
	}

	/**
	 * The dialog takes no input.
	 */
	@Override
	public Bundle getInputData() {
		return null;
	}
}
