/*
 * Action input dialog for starting an app: its body shows the selected app's icon and name,
 * tapping the frame opens an AppPicker, and getInputData returns the picked label and package
 * name. onCreate takes the body from getBodyView and finds its views, and it must run before
 * onCreateView uses them. onCreateView sets default icon and text, applies the "label" and
 * "packageName" arguments, then hands over to the parent class. The picker writes straight into
 * mAppLabel, mAppPackageName and the views of its target, the same state getInputData reads.
 */
package com.calvetia.fragment.dialog;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;

import java.util.Map;

public class AppsActionInputDialog extends ActionInputDialog {

    public static final String TAG = AppsActionInputDialog.class.getSimpleName();
    ImageView mSelectedAppIconView;
    TextView mSelectedAppNameView;
    PackageManager mPackageManager;
    private String mAppLabel;
    private String mAppPackageName;

    /**
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");

        super.onCreate(savedInstanceState);

        // view is a field inherited from ActionInputDialog, not declared here.
        view = getBodyView();
        mSelectedAppIconView = view.findViewById(R.id.icon);
        mSelectedAppNameView = view.findViewById(R.id.text);
        // Kept for getAppIcon, which AppPicker also calls on its owner.
        mPackageManager = getActivity().getPackageManager();
    }

    /**
     * Create Dialog View
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        LogUtil.d(TAG, "[onCreateView]");

        // Defaults go first, so they remain when arguments are missing or the icon cannot be
        // found.
        mSelectedAppIconView.setImageResource(R.drawable.ic_android_black_48dp);
        mSelectedAppNameView.setText(R.string.label_apps_noselect);

        Bundle args = getArguments();

        if (args != null) {
            // Fields are set before the icon check, so an uninstalled package keeps the default
            // views yet getInputData still returns its label and package.
            mAppLabel = args.getString("label");
            mAppPackageName = args.getString("packageName");

            if (!TextUtils.isEmpty(mAppLabel) && !TextUtils.isEmpty(mAppPackageName)) {
                Drawable appIcon = getAppIcon(mAppPackageName);

                if (appIcon != null) {
                    mSelectedAppNameView.setText(mAppLabel);
                    mSelectedAppIconView.setImageDrawable(appIcon);
                }
            }
        }

        // The app picker is attached to the frame view, not to the icon or text views.
        View appSelectView = view.findViewById(R.id.frame);
        appSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSelectDialog f = new AppPicker();
                f.setTargetFragment(AppsActionInputDialog.this, 0);

                f.show(AppsActionInputDialog.this.getFragmentManager(), "");
            }
        });

        // The body is fully configured before the parent class builds the dialog view from it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The app picker of this dialog, its target. A public static class, so that the framework can
     * make it again when it restores the screen.
     */
    public static class AppPicker extends AppSelectDialog {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast relies on the click handler above, which sets this dialog as the target.
            AppsActionInputDialog owner = (AppsActionInputDialog) getTargetFragment();
            Map<String, String> inputData = getInputData();

            if (inputData != null) {
                String label = inputData.get("label");
                String packageName = inputData.get("packageName");

                // An empty label or package name leaves the owner's selection unchanged.
                if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(packageName)) {
                    owner.mAppLabel = label;
                    owner.mAppPackageName = packageName;
                    owner.mSelectedAppNameView.setText(label);
                    // getAppIcon returns null for an unknown package, and setImageDrawable(null)
                    // leaves the image empty.
                    owner.mSelectedAppIconView.setImageDrawable(
                            owner.getAppIcon(packageName));
                }
            }

            // The owner is updated before the picker's own dismiss handling runs.
            super.onDismiss(dialog);
        }
    }

    /**
     * Called by Activity
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Get App Icon.
     *
     * @param packageName String
     * @return Drawable
     */
    Drawable getAppIcon(String packageName) {
        // Stays null when the package is not installed, so callers must accept a null drawable.
        Drawable drawable = null;

        try {
            drawable = mPackageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {

            // ignore it.
        }

        return drawable;
    }

    /**
     *
     * @return ActionType
     */
    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.APPS;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_action_apps);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_icon_text;
    }

    /**
     *
     * @return Bundle
     */
    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");

        Bundle bundle = null;

        // A Bundle is made only when both values are non-empty; label "Maps" with an empty package
        // gives null.
        if (!TextUtils.isEmpty(mAppLabel) && !TextUtils.isEmpty(mAppPackageName)) {
            bundle = new Bundle();
            bundle.putString("label", mAppLabel);
            bundle.putString("packageName", mAppPackageName);
        }

        return bundle;
    }
}
