/*
 * Callback for a list-item selection in a dialog fragment, carrying its data.
 */
package com.m2.dialog;

import android.os.Bundle;

/**
 * リスト選択時のコールバック用のリスナです。
 */
public interface DialogFragmentOnItemClickListener {

	public void onItemClick(android.app.DialogFragment fragment, Bundle data);
}
