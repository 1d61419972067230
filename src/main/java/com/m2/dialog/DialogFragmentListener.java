package com.m2.dialog;

import android.os.Bundle;

/**
 * Activityに実装する必要のあるリスナ
 */
public interface DialogFragmentListener {

	/**
	 * ポジティブボタン押下時のコールバック
	 * @param fragment {@link DialogFragment}の継承クラス
	 * @param data 引数 引数はDialogFragment#newInstance()で指定したパラメータ
	 */
	void onClickPositiveButton(android.app.DialogFragment fragment, Bundle data);


	/**
	 * ネガティブボタン押下時のコールバック<br>
	 * @param fragment {@link DialogFragment}の継承クラス
	 * @param data 引数 引数はDialogFragment#newInstance()で指定したパラメータ
	 */
	void onClickNegativeButton(android.app.DialogFragment fragment, Bundle data);
}
