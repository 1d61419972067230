/*
 * Edits an app trigger: the dialog shows the chosen app's label and icon, opens an AppPicker when
 * that row is tapped, and builds a TriggerApp from the stored label and package name. Initial
 * values come from the "label" and "package_name" arguments. The picker writes its choice into
 * mLabel, mPackageName and the two views of this dialog when it closes. The dialog itself is built
 * by the inherited createDialog, and the trigger type, error check and trigger come from the
 * TriggerInputDialog methods overridden here.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerApp;

import java.util.Map;

public class AppTriggerDialog extends TriggerInputDialog {

    /**
     * Set from arguments or by AppPicker and read by getTrigger; both stay null until then.
     */
    String mLabel;
    String mPackageName;
    private View mLayout;
    private ImageView mIconView;
    private TextView mLabelView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_apps, null);

        // Kept in fields so AppPicker can update the views of this dialog.
        mLayout = view.findViewById(R.id.dialog_trigger_app);
        mIconView = view.findViewById(R.id.dialog_trigger_app_icon);
        mLabelView = view.findViewById(R.id.dialog_trigger_app_label);

        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reaches this dialog as its target, which the system keeps when it
                // recreates both.
                AppSelectDialog f = new AppPicker();
                f.setTargetFragment(AppTriggerDialog.this, 0);

                f.show(AppTriggerDialog.this.getFragmentManager(), "");
            }
        });

        // With arguments present but an empty label or package name, the views keep what the
        // layout gives them.
        Bundle args = getArguments();

        if (args != null) {
            String argLabel = args.getString("label");
            String argPackageName = args.getString("package_name");

            if (!TextUtils.isEmpty(argLabel) && !TextUtils.isEmpty(argPackageName)) {
                this.mLabel = argLabel;
                this.mPackageName = argPackageName;
                this.mLabelView.setText(mLabel);

                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    // The icon is looked up by package name when the dialog is built, so it shows
                    // the app's current icon.
                    mIconView.setImageDrawable(packageManager.getApplicationIcon(mPackageName));
                } catch (PackageManager.NameNotFoundException e) {
                    // An app uninstalled since it was chosen shows the default icon.
                    mIconView.setImageResource(TriggerType.APP.getIcon());
                }
            }
        } else {
            mIconView.setImageResource(TriggerType.APP.getIcon());
            mLabelView.setText(R.string.label_apps_noselect);
        }

        return createDialog(R.string.dialog_title_trigger_app, view);
    }

    @Override
    public TriggerType getTriggerType() {
        return TriggerType.APP;
    }

    /**
     * No selection is rejected, even an empty one.
     */
    @Override
    public String getInputErrorMessage() {
        return null;
    }

    @Override
    public Trigger getTrigger() {
        // With nothing picked, label and packageName are both null.
        TriggerApp trigger = new TriggerApp();
        trigger.label = mLabel;
        trigger.packageName = mPackageName;

        return trigger;
    }

    /**
     * The app picker. A named static class, so the system can recreate it; the picked app is read
     * back into the target AppTriggerDialog when the picker closes, before its own dismiss
     * handling runs.
     */
    public static class AppPicker extends AppSelectDialog {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast relies on the click handler in onCreateDialog, which sets this dialog as
            // the target.
            AppTriggerDialog owner = (AppTriggerDialog) getTargetFragment();
            Map<String, String> inputData = getInputData();

            // Missing data, or an empty label or package name, leaves the owner's selection
            // unchanged.
            if (inputData != null) {
                String label = inputData.get("label");
                String packageName = inputData.get("packageName");

                if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(packageName)) {
                    owner.mLabel = label;
                    owner.mPackageName = packageName;
                    owner.mLabelView.setText(label);

                    try {
                        PackageManager packageManager = getActivity().getPackageManager();
                        owner.mIconView.setImageDrawable(
                                packageManager.getApplicationIcon(packageName));
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package missing from PackageManager shows the default icon.
                        owner.mIconView.setImageResource(TriggerType.APP.getIcon());
                    }
                }
            }

            // Called after the owner is updated, so the owner holds the new choice before the
            // picker's own dismiss handling runs.
            super.onDismiss(dialog);
        }
    }
}
