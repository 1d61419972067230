package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.calvetia.R;
import com.calvetia.annotation.Dialog;
import com.calvetia.annotation.LimitType;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.ScreenLockLimit;
import com.calvetia.util.LogUtil;

/**
 * 画面ロック関連制限設定記録を行うDialog
 */
@Dialog(layout=R.layout.dialog_limit_screenlock, title=R.string.limit_name_screenlock)
@LimitType(CalvetiaContent.Limit.LimitType.SCREEN_LOCK)
public class ScreenLockLimitDialog extends LimitDialog {
	/** Log Cat TAG */
	private static final String TAG = ScreenLockLimitDialog.class.getSimpleName();

	/**
	 * Two radio buttons for one boolean; only the locking button's state is stored.
	 */
	RadioButton mUnlockedRadioButton;
	RadioButton mLockingRadioButton;

	@Override
	public View getBodyView() {
		final View view = getLayout();
		mUnlockedRadioButton = (RadioButton) view.findViewById(R.id.dialog_limit_screenlock_unlocked);
		mLockingRadioButton = (RadioButton) view.findViewById(R.id.dialog_limit_screenlock_locking);

		Bundle args = getArguments();
		if(args != null){
			// A missing key reads as false, so the unlocked button is checked.
			boolean locking = args.getBoolean(ScreenLockLimit.LOCKING);
			LogUtil.d(TAG, "[getBodyView] locking: " + locking);
			// Both buttons are set so exactly one is checked whatever the layout's default.
			mUnlockedRadioButton.setChecked(!locking);
			mLockingRadioButton.setChecked(locking);
		}

		return view;
	}

	@Override
	public Bundle getInputData() {
		LogUtil.d(TAG, "[getInputData] locking: " + mLockingRadioButton.isChecked());
		Bundle data = new Bundle();
		// Only the locking state is saved; with neither button checked this saves false.
		data.putBoolean(ScreenLockLimit.LOCKING, mLockingRadioButton.isChecked());
		return data;
	}
}
