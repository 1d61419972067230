/*
 * Base for dialogs that report button presses to their host activity. onAttach keeps the activity
 * as the listener when it implements DialogFragmentListener. onClick merges the fragment's
 * arguments with the subclass's getInputData into one Bundle and passes it to the positive or
 * negative callback.
 */
package com.m2.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public abstract class DialogFragment extends android.app.DialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = DialogFragment.class.getSimpleName();

	/**
	 * リスナ
	 */
	protected DialogFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement the interface leaves mListener null, so later clicks
		// build the Bundle but notify no one.
		if (activity instanceof DialogFragmentListener) {
			Log.d(TAG, "[onAttach] attached DialogFragmentListener: " + activity.getClass().getName());
			this.mListener = (DialogFragmentListener) activity;
		}
	}

	/**
	 * 入力データの取得
	 */
	public abstract Bundle getInputData();

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d(TAG, "[onClick] dialog: " + this.getClass().getName() + ", which: " + which);
		final Bundle data = new Bundle();

		// DialogFragment#newInstanceで渡すパラメータ
		Bundle arguments = getArguments();
		if (arguments != null) {
			data.putAll(arguments);
		}

		// 入力値パラメータ
		final Bundle inputData = getInputData();
		// Input values are merged after the arguments, so a key present in both keeps the input
		// value.
		if (inputData != null) {
			data.putAll(inputData);
		}
		if (this.mListener != null) {
			// Only the positive and negative buttons are forwarded; any other which value, such as
			// BUTTON_NEUTRAL, is dropped.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				this.mListener.onClickPositiveButton(DialogFragment.this, data);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				this.mListener.onClickNegativeButton(DialogFragment.this, data);
			}
		}
	}
}
