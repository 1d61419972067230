/*
 * Edits a KILL action by letting the user pick an installed application. onCreate finds the icon
 * and label views in the body view and opens an AppPicker when the frame is tapped, with this
 * dialog as the picker's target fragment. When the picker closes, it copies the chosen label and
 * package name into this dialog and updates the views. onCreateView shows a placeholder icon and
 * text, then restores a saved choice from the arguments Bundle. getInputData returns both values
 * under "label" and "packageName", or null until both are set.
 */
package com.calvetia.fragment.dialog;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;

import java.util.Map;

/**
 * A dialog fragment to edit KILL action.<br>
 * It allows user to select the application to kill.
 * 
 */
public class KillActionInputDialog extends ActionInputDialog {
	
	public final static String TAG = KillActionInputDialog.class.getSimpleName();
	
	View mAppSelectView;
	ImageView mAppIconView;
	TextView mAppLabelView;
	
	private String mAppLabel;
	private String mAppPackageName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		view = getBodyView();
		mAppSelectView = view.findViewById(R.id.frame);
		mAppIconView = (ImageView) view.findViewById(R.id.icon);
		mAppLabelView = (TextView) view.findViewById(R.id.text);

		mAppSelectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSelectDialog f = new AppPicker();
				// The target fragment is how the picker finds this dialog again in onDismiss to
				// write the choice back.
				f.setTargetFragment(KillActionInputDialog.this, 0);
				f.show(getFragmentManager(), "");
			}
		});
	}

	/**
	 * The app picker of this dialog, its target. A public static class, so that the framework can
	 * make it again when it restores the screen.
	 */
	public static class AppPicker extends AppSelectDialog {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// The cast relies on the target always being a KillActionInputDialog, as set in
			// onCreate.
			KillActionInputDialog owner = (KillActionInputDialog) getTargetFragment();
			Map<String, String> inputData = getInputData();
			// With no data the previous choice stays, and the views change only when both the
			// label and the package name are non-empty.
			if (inputData != null) {
				owner.mAppLabel = inputData.get("label");
				owner.mAppPackageName = inputData.get("packageName");
				if (!TextUtils.isEmpty(owner.mAppLabel)
						&& !TextUtils.isEmpty(owner.mAppPackageName)) {
					owner.mAppLabelView.setText(owner.mAppLabel);
					owner.mAppIconView.setImageDrawable(owner.getAppIcon(owner.mAppPackageName));
				}
			}
			// The parent's dismiss handling runs last, after the owner has been updated.
			super.onDismiss(dialog);
		}
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "[onCreateView]");

		// Placeholders are set first, so missing or partial arguments leave them in place.
		mAppIconView.setImageResource(R.drawable.ic_close_black_48dp);
		mAppLabelView.setText(R.string.label_kill_noselect);
		
		Bundle args = getArguments();
		if (args != null) {
			
			mAppLabel = args.getString("label");
			mAppPackageName = args.getString("packageName");

			if (!TextUtils.isEmpty(mAppLabel)
					&& !TextUtils.isEmpty(mAppPackageName)) {
				mAppLabelView.setText(mAppLabel);
				mAppIconView.setImageDrawable(getAppIcon(mAppPackageName));
			}
			
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Package-private so AppPicker can call it through the owner.
	 */
	Drawable getAppIcon(String packageName) {
		try {
			return getActivity().getPackageManager().getApplicationIcon(
					packageName);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is no longer installed has no icon; its saved label is still shown.
			return null;
		}
	}
	
	@Override
	public CalvetiaContent.Action.ActionType getActionType() {
		return CalvetiaContent.Action.ActionType.KILL;
	}

	@Override
	protected String getDialogTitle() {
		return getString(R.string.dialog_title_action_kill);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_icon_text;
	}

	@Override
	protected Bundle getInputData() {
		LogUtil.d(TAG, "[getInputData]");
		Bundle data = null;
		// Both values are needed; if either is empty, null is returned instead of a Bundle.
		if (!TextUtils.isEmpty(mAppLabel)
				&& !TextUtils.isEmpty(mAppPackageName)) {
			data = new  Bundle();
			data.putString("label", mAppLabel);
			data.putString("packageName", mAppPackageName);
		}
		return data;
	}
}
