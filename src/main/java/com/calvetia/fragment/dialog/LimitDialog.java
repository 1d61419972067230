package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.calvetia.annotation.Dialog;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragment;

/**
 * Dialog for setting a limit.
 *
 */
public abstract class LimitDialog extends DialogFragment {


	public static final String ARGS_KEY_LIMIT_INDEX = "position";

	private static final String TAG = LimitDialog.class.getSimpleName();

	/** Displayed body content. */
	protected View mBodyView;

	/**
	 * Creates a dialog according to the limits type.
	 *
	 * @param limitType type of limit
	 */
	public static LimitDialog newInstance(CalvetiaContent.Limit.LimitType limitType) {
		// Stays null for any limit type without a case below, such as a new enum value; callers
		// must handle a null result.
		LimitDialog dialog = null;

		switch (limitType) {
		case TIME:
			dialog = new TimeLimitDialog();
			break;
		case BATTERY:
			dialog = new BatteryLimitDialog();
			break;
		case SCREEN_LOCK:
			dialog = new ScreenLockLimitDialog();
			break;
		case CHARGE:
			dialog = new ChargeLimitDialog();
			break;
		}

		return dialog;
	}

	/**
	 * Gets the layout of this dialog.
	 *
	 * @return layout of this dialog
	 */
	protected View getLayout() {
		// Each concrete subclass must carry the Dialog annotation, otherwise dialogAnno is null
		// and this throws.
		Dialog dialogAnno = this.getClass().getAnnotation(Dialog.class);

		return LayoutInflater.from(getActivity()).inflate(dialogAnno.layout(), null);
	}

	/**
	 * Gets the body content.
	 *
	 * @return body content
	 */
	public abstract View getBodyView();

	/**
	 * Gets input data from this dialog.
	 *
	 * @return input data from this dialog
	 */
	@Override
	public abstract Bundle getInputData();

	/**
	 * Title comes from the subclass's Dialog annotation, and this fragment itself handles the OK
	 * button click.
	 */
	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		LogUtil.d(TAG, "[onCreateDialog]");

		Dialog dialogAnno = this.getClass().getAnnotation(Dialog.class);

		return new AlertDialog.Builder(getActivity())
				.setTitle(dialogAnno.title())
				.setView(getBodyView())
				.setPositiveButton(android.R.string.ok, this)
				.create();
	}

}
