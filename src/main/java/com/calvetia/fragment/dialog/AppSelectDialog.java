package com.calvetia.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvetia.R;
import com.calvetia.util.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of launchable apps. A tap keeps the app's label and package and dismisses the dialog;
 * callers read the choice with getInputData when the dialog is dismissed.
 */
public class AppSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = AppSelectDialog.class.getSimpleName();

	private Map<String, String> mInputData;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		PackageManager packageManager = getActivity().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(4);
		gridView.setAdapter(new AppsListAdapter(getActivity(), apps, packageManager));
		gridView.setOnItemClickListener(this);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_app_select)
				.setView(gridView)
				.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo appInfo = (ResolveInfo) parent.getItemAtPosition(position);
		// The label is the one shown in the grid (AppsListAdapter).
		mInputData = new HashMap<String, String>();
		mInputData.put("label", appInfo.activityInfo.loadLabel(getActivity().getPackageManager()).toString());
		mInputData.put("packageName", appInfo.activityInfo.packageName);
		LogUtil.d(TAG, "[onItemClick] " + mInputData);
		dismiss();
	}

	/**
	 * Null until an app is tapped; otherwise holds "label" and "packageName".
	 */
	public Map<String, String> getInputData() {
		return mInputData;
	}
}
