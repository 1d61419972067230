/*
 * Edits a limit that is stored as a single "charging" boolean. getBodyView inflates the layout,
 * binds the charging and not-charging radio buttons and sets them from the "charging" argument.
 * getInputData reads back only the charging button's state.
 */
package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.calvetia.R;
import com.calvetia.annotation.Dialog;
import com.calvetia.annotation.LimitType;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;

/**
 * 充電関連制限設定記録を行うDialog
 */
@Dialog(layout=R.layout.dialog_limit_charge, title=R.string.limit_name_charge)
@LimitType(CalvetiaContent.Limit.LimitType.CHARGE)
public class ChargeLimitDialog extends LimitDialog {
	/** Log Cat TAG */
	private static final String TAG = ChargeLimitDialog.class.getSimpleName();

	RadioButton mNotChargingRadioButton;
	RadioButton mChargingRadioButton;

	@Override
	public View getBodyView() {
		final View view = getLayout();
		mNotChargingRadioButton = (RadioButton) view.findViewById(R.id.dialog_limit_charge_notcharging);
		mChargingRadioButton  = (RadioButton) view.findViewById(R.id.dialog_limit_charge_charging);
		
		// Without arguments, both buttons keep their checked state from the layout.
		Bundle args = getArguments();
		if(args != null){
			boolean charging = args.getBoolean("charging");
			LogUtil.d(TAG, "[getBodyView] charging: " + charging);
			// Both buttons are set, to opposite values, so exactly one shows as checked after a
			// restore.
			mNotChargingRadioButton.setChecked(!charging);
			mChargingRadioButton.setChecked(charging);
		}

		return view;
	}

	@Override
	public Bundle getInputData() {
		LogUtil.d(TAG, "[getInputData]");
		Bundle data = new Bundle();
		LogUtil.d(TAG, "[getInputData] charging: " + mChargingRadioButton.isChecked());
		// Only the charging button is read; an unchecked charging button is stored as false.
		data.putBoolean("charging", mChargingRadioButton.isChecked());
		return data;
	}
}
