/*
 * Shows the app's settings screen, which holds a nested preference fragment and keeps a
 * GoogleApiClient for the Plus API connected between onStart and onStop. The fragment reads the
 * purchase flag from the default shared preferences on every resume and uses it to set the lock
 * title, icon and version summary. Tapping the info entry while the flag is false opens
 * PurchaseDialog, whose positive button calls purchase() on the host activity. Tapping the
 * usage-stats entry opens the system usage-access screen on Lollipop and later, or shows a message
 * on older releases. The client callbacks only log.
 */
package com.calvetia;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.calvetia.fragment.dialog.MessageDisplayDialog_;
import com.calvetia.util.LogUtil;
import com.calvetia.view.PlusOnePreference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.m2.util.AndroidUtil;

public class SettingsActivity extends BaseActivity implements ConnectionCallbacks,
        OnConnectionFailedListener {
    private final static String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; this activity is both
     * its connection and its failure listener.
     */
    private GoogleApiClient mClient;
    private PrefsFragment mFragment;
    private Toolbar mToolbar;

    /*
     * A Preference Fragment which is nested in this activity.
     */
    public static class PrefsFragment extends PreferenceFragment implements
            OnPreferenceClickListener {
        private SharedPreferences pref;
        private Preference mInfo;
        private Preference mUsageStats;
        /**
         * Created once per fragment instance in onCreate, and its click listener is set there
         * before it can ever be shown.
         */
        private PurchaseDialog purchaseDialog;
        /**
         * Cached by onResume. getVersionString reads it, so it must be assigned before the summary
         * is built.
         */
        private boolean mPurchased;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            purchaseDialog = new PurchaseDialog();
            // The listener must be set before show(), because onCreateDialog hands mListener
            // straight to the positive button.
            purchaseDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.d(TAG, "[onClick]");
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ((IInAppBillingActivity) getActivity()).purchase();
                    }
                }
            });

            // Both keys must exist in R.xml.preferences; findPreference returns null otherwise and
            // the listener call on the next line fails.
            mInfo = findPreference(getString(R.string.pref_key_info));
            mInfo.setOnPreferenceClickListener(this);

            mUsageStats = findPreference(getString(R.string.pref_key_usagestats));
            mUsageStats.setOnPreferenceClickListener(this);
        }

        @Override
        public void onDestroy() {
            LogUtil.d(TAG, "[onDestroy]");
            super.onDestroy();
        }

        @Override
        public void onResume() {
            LogUtil.d(TAG, "[onResume]");
            super.onResume();
            // Runs on every resume, not only once, so the +1 button is set up again each time the
            // screen returns.
            initPlusButton();

            // check state
            mPurchased = isPurchasedUpgradeItem();
            Log.i("Calvetia", "upgrade item purchased: " + mPurchased);
            mInfo.setTitle(mPurchased ? "Unlocked" : "Locked");
            mInfo.setIcon(mPurchased ? R.drawable.ic_lock_open_black_48dp :
                    R.drawable.ic_lock_outline_black_48dp);
            // Comes after mPurchased is set, because the summary's "Limited" or "Unlimited" word
            // depends on it.
            mInfo.setSummary(getVersionString());
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String prefKey = preference.getKey();
            LogUtil.d(TAG, "[onPreferenceClick] key=" + prefKey);

            // Keys are compared through the same string resources used to look the preferences up
            // in onCreate.
            if (prefKey.equals(getString(R.string.pref_key_info))) {
                // Reads the preference at click time rather than the cached mPurchased. When it is
                // true the click does nothing, but it is still reported as handled.
                if (!isPurchasedUpgradeItem()) {
                    purchaseDialog.show(getFragmentManager(), getString(R.string.pref_key_info));
                }

            } else if (prefKey.equals(getString(R.string.pref_key_usagestats))) {
                // ACTION_USAGE_ACCESS_SETTINGS is opened only on API 21 (Lollipop) and later;
                // older versions get an explanatory message instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    MessageDisplayDialog_.builder()
                            .message(getString(R.string.msg_info_not_need_use_version))
                            .build()
                            .show(getFragmentManager(), getString(R.string.pref_key_usagestats));

                } else {
                    Intent requestUsageSettingIntent =
                            new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(requestUsageSettingIntent);
                }
            }

            // Every click is reported as handled, including keys that match neither branch.
            return true;
        }

        private boolean isPurchasedUpgradeItem() {
            // A missing key reads as false, so a fresh install counts as locked.
            return pref.getBoolean("item_purchased_001", false);
        }

        private void initPlusButton() {
            PlusOnePreference plusOne = (PlusOnePreference)
                    findPreference(getString(R.string.pref_key_plusone));
            plusOne.initPlusOneButton();
        }


        /**
         * Example: app name "Calvetia", version "1.2", not purchased gives "Calvetia-1.2, Limited
         * version.".
         */
        private String getVersionString() {
            StringBuilder builder = new StringBuilder()
                    .append(getString(R.string.app_name))
                    .append("-")
                    .append(AndroidUtil.getVersionName(getActivity()))
                    .append(", ")
                    .append(mPurchased ? "Unlimited" : "Limited")
                    .append(" version.");
            return builder.toString();
        }

    } // end: PrefsFragment


    /**
     * A confirmation dialog. Its positive button forwards to whatever listener was set, and its
     * cancel button has no listener, so it only dismisses.
     */
    public static class PurchaseDialog extends DialogFragment {
        private DialogInterface.OnClickListener mListener;

        public void setOnClickListener(DialogInterface.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // If setOnClickListener was never called, mListener is null and the unlock button just
            // dismisses the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_unlock)
                    .setMessage(R.string.dialog_message_unlock_2)
                    .setPositiveButton(R.string.dialog_button_unlock, mListener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }


    /*
     * Activity Methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set up the action bar.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Valid only after setSupportActionBar on the line above; before that the support action
        // bar is null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // G+ API client
        mClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        mFragment = new PrefsFragment();
        // Puts the fragment into the R.id.content container, replacing anything already there.
        getFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "[onStop]");
        super.onStop();
        // Each stop drops the connection, so a later onStart connects again from scratch.
        mClient.disconnect();
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "[onStart]");
        super.onStart();
        mClient.connect();
    }

    @Override
    protected void onPurchaseSuccess(String profilePurchased) {
    }

    /*
     * GooglePlusClient Methods.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        LogUtil.d(TAG, "[onConnected]");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtil.d(TAG, "[onConnectionSuspended]");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.d(TAG, "[onConnectionFailed]");
    }

}
