package com.calvetia;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.content.Task;
import com.calvetia.fragment.dialog.MessageDisplayDialog_;
import com.calvetia.helper.UsageStatSendHelper;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.m2.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends IInAppBillingActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = BaseActivity.class.getSimpleName();

    private List<String> mAccessibleScopes = new ArrayList<String>();

    protected GoogleAccountCredential mCredential;

    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    protected static final int REQUEST_CHECK_INSTALLED_TTS = 30000;

    protected SharedPreferences mSharedPreferences;
    protected TaskManager mTaskManager;

    @Override
    protected void onPurchaseSuccess(String purchaseData) {
        LogUtil.d(TAG, "[onPurchaseSuccess] purchaseData: " + purchaseData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.d(TAG, "[onRequestPermissionsResult]");
        for(String p : permissions) {
            LogUtil.d(TAG, "[onRequestPermissionsResult] permission: " + p);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        LogUtil.d(TAG, "[onPermissionsGranted]");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        LogUtil.d(TAG, "[onPermissionsDenied]");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        mTaskManager = new TaskManager(getApplicationContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "[onActivityResult]");
        super.onActivityResult(requestCode, resultCode, data);
		// Each request code re-enters the token check only on RESULT_OK, so a cancelled consent or
		// Play Services prompt ends the flow here instead of looping back.
		switch(requestCode) {
            case REQUEST_AUTHORIZATION:
                LogUtil.d(TAG, "[onActivityResult] REQUEST_AUTHORIZATION");
                if(resultCode == RESULT_OK) {
                    checkGoogleApiToken();
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if(resultCode != RESULT_OK) {
                    MessageDisplayDialog_.builder().message(
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.")
                            .build().show(getFragmentManager(), "");
                } else {
                    checkGoogleApiToken();
                }
                break;
            case REQUEST_CHECK_INSTALLED_TTS:
                // A result other than CHECK_VOICE_DATA_PASS, including a cancelled check, is
                // recorded as TTS not installed.
                addAttributeTtsInstalled(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
                break;
        }
	}

	public boolean isAccessibleGoogleApi(String scope) {
        for(String s : mAccessibleScopes) {
            LogUtil.d(TAG, "[isAccessibleGoogleApi] scope: " + s);
        }
		return mAccessibleScopes.contains("oauth2: " + scope);
	}

	public void checkAccess2GmailReadOnly(String account) {
		String[] scopes = new String[] {"https://www.googleapis.com/auth/gmail.readonly"};
		// Replaces any earlier credential, so only the most recently requested scope is tracked by
		// the next token check.
		mCredential = getOAuth2Credential(scopes);
		mCredential.setSelectedAccountName(account);
		checkGoogleApiToken();
    }

	public void checkAccess2GmailSend(String account) {
		String[] scopes = new String[] {"https://www.googleapis.com/auth/gmail.send"};
		mCredential = getOAuth2Credential(scopes);
		mCredential.setSelectedAccountName(account);
		checkGoogleApiToken();
    }

	public GoogleAccountCredential getOAuth2Credential(String[] scopes) {
		// The exponential back-off lets token requests retry on transient failures instead of
		// failing on the first error.
		mCredential = GoogleAccountCredential.usingOAuth2(
				getApplicationContext(), Arrays.asList(scopes))
				.setBackOff(new ExponentialBackOff());
        return mCredential;
	}

	public void checkGoogleApiToken() {
        LogUtil.d(TAG, "[checkGoogleApiToken]");
        // Clearing first means a scope counts as accessible only after the check started here
        // succeeds; until the background task finishes, isAccessibleGoogleApi returns false.
        mAccessibleScopes.clear();
		if (!isGooglePlayServicesAvailable()) {
            LogUtil.d(TAG, "[checkGoogleApiToken] GooglePlayService is not available.");
			acquireGooglePlayServices();
		} else if (mCredential.getSelectedAccountName() == null) {
            throw new RuntimeException("AccountName was not selected.");
		} else if (!AndroidUtil.isNetworkConnected(this)) {
            LogUtil.d(TAG, "[checkGoogleApiToken] Network is unavailable.");
            MessageDisplayDialog_.builder()
                    .message(getString(R.string.msg_warn_disable_network))
                    .build().show(getFragmentManager(), "");
		} else {
			// getToken blocks and may prompt for consent, so it runs off the main thread; the
			// result is handled in the task callbacks.
			new GoogleApiTokenCheckTask(this, mCredential).execute();
		}
	}

	private boolean isGooglePlayServicesAvailable() {
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
		return connectionStatusCode == ConnectionResult.SUCCESS;
	}

	private void acquireGooglePlayServices() {
        LogUtil.d(TAG, "[acquireGooglePlayServices]");
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// When the error cannot be resolved by the user, nothing is shown and the token check
		// simply stops.
		if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
		}
	}

	void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        LogUtil.d(TAG, "[showGooglePlayServicesAvailabilityErrorDialog]");
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		Dialog dialog =
				apiAvailability.getErrorDialog(this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
		dialog.show();
	}

	/**
	 * EasyPermissions calls this again automatically once GET_ACCOUNTS is granted for
	 * REQUEST_PERMISSION_GET_ACCOUNTS.
	 */
	@AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
	protected void chooseAccount() {
        LogUtil.d(TAG, "[chooseAccount]");
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            LogUtil.d(TAG, "[chooseAccount] hasPermissions");
        } else {
            requestPermissions();
        }
	}

    public void requestPermissions() {
        LogUtil.d(TAG, "[requestPermisstions]");
        EasyPermissions.requestPermissions(
                this,
                "This app needs to access your Google account (via Contacts).",
                REQUEST_PERMISSION_GET_ACCOUNTS,
                Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Non-static inner class: it reads and writes the activity's mAccessibleScopes and starts
     * activities on it, so it holds a reference to the activity while it runs.
     */
    private class GoogleApiTokenCheckTask extends AsyncTask<Void, Void, Boolean> {
        private GoogleAccountCredential mCredential;
        private Exception mLastError;
        private ProgressDialog mProgress;

        public GoogleApiTokenCheckTask(Context context, GoogleAccountCredential credential) {
            LogUtil.d(TAG, "[MakeRequestTask]");
            // The progress dialog is shown from the constructor, which runs on the caller's
            // thread, and shown again in onPreExecute.
            mProgress = new ProgressDialog(context);
            mProgress.setMessage("Please wait...");
            mProgress.show();
            mCredential = credential;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogUtil.d(TAG, "[doInBackground]");
            try {
                mCredential.getToken();
                LogUtil.d(TAG, "[doInBackground] token acquired");
                return true;
            } catch (Exception e) {
                mLastError = e;
                // Cancelling routes the outcome to onCancelled rather than onPostExecute, where
                // mLastError is turned into a recovery action.
                cancel(true);
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            LogUtil.d(TAG, "[onPreExecute]");
            mProgress.show();
        }

        @Override
        protected void onPostExecute(Boolean output) {
            LogUtil.d(TAG, "[onPostExecute]");
            mProgress.hide();
            if(output) {
                LogUtil.d(TAG, "[onPostExecute] add accessible scope: " + mCredential.getScope());
                // Runs on the main thread, so mAccessibleScopes is only modified from the main
                // thread.
                mAccessibleScopes.add(mCredential.getScope());
            }
        }

        @Override
        protected void onCancelled() {
            LogUtil.d(TAG, "[onCanceld]");
            mProgress.hide();
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    LogUtil.d(TAG, "GooglePlayServicesAvailabilityIOException: " + mLastError.getMessage());
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthException) {
                    LogUtil.d(TAG, "UserRecoverableAuthException");
                    // The consent screen returns through onActivityResult with
                    // REQUEST_AUTHORIZATION, which retries the token check on RESULT_OK.
                    startActivityForResult(
                            ((UserRecoverableAuthException) mLastError).getIntent(),
                            BaseActivity.REQUEST_AUTHORIZATION);
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    LogUtil.d(TAG, "UserRecoverableAuthIOException");
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            BaseActivity.REQUEST_AUTHORIZATION);
                } else {
                    LogUtil.d(TAG, "The following error occurred: " +
                                    mLastError.getMessage());
                    mLastError.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "request cancelled");
            }
        }
    }

    protected void sendUsageStatAsync() {
        // Network, advertising ID and the send call block, so callers on the main thread use this
        // variant.
        Thread thread = new Thread() {
            @Override
            public void run() {
                sendUsageStat();
            }
        };
        thread.start();
    }

    protected void sendUsageStat() {
        LogUtil.d(TAG, "[sendUsageStat]");
        if(!AndroidUtil.isNetworkConnected(this)) {
            return;
        }

        String advertisingId = getAdvertisingId();
        // Null means the ID lookup failed and empty means ad tracking is limited; in both cases
        // nothing is sent.
        if(TextUtils.isEmpty(advertisingId)) {
            return;
        }

        boolean puchased = false;
        try {
            // A failed purchase lookup is logged and the report goes out with unlockFlg false.
            puchased = isPurchased(getUpgradeItemId(), "inapp");
        } catch (Exception e) {
            Log.e("Calvetia", e.getMessage(), e);
        }

        List<Task> tasks = mTaskManager.getTasks();
        UsageStatSendHelper usageStatSendHelper = new UsageStatSendHelper(this);

        UsageStat usageStat = new UsageStat();
        usageStat.apiKey = getString(R.string.usagestat_api_key);
        usageStat.deviceId = advertisingId;
        usageStat.deviceName = Build.MODEL;
        usageStat.osVersion = Build.VERSION.RELEASE;
        usageStat.versionCode = 47;
        usageStat.unlockFlg = puchased;
        usageStat.splashFlg = mSharedPreferences.getBoolean(getString(R.string.pref_key_splash), true);
        usageStat.tasks = usageStatSendHelper.convertTask4UsageStat(tasks);
        usageStat.widgetTaskSize = mTaskManager.getWidgetTasks().size();
        try {
            usageStatSendHelper.send(usageStat);
        } catch (IOException e) {
            Log.e("Calvetia", e.getMessage(), e);
        }
    }

    protected String getAdvertisingId() {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(this);
        } catch (Exception e) {
            Log.e("Calvetia", e.getMessage(), e);
            return null;
        }

        String advertisingId = "";
        // When the user limits ad tracking, the ID is left empty so sendUsageStat skips reporting.
        if (info.isLimitAdTrackingEnabled()) {
            Log.i("Calvetia", "Does not send usage statistics because limitAdTrackingEnabled is 'false'.");
        } else {
            advertisingId = info.getId();
            Log.i(TAG, "advertifingId: " + advertisingId);
        }
        return advertisingId;
    }

    protected void checkInstalledTTS() {
        LogUtil.d(TAG, "[checkInstalledTTS]");

        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        try {
            // Devices with no TTS engine have no activity for this action; that case is recorded
            // as not installed instead of crashing.
            startActivityForResult(intent, REQUEST_CHECK_INSTALLED_TTS);
        } catch(ActivityNotFoundException e) {
            Log.w("Calvetia", e);
            addAttributeTtsInstalled(false);
        }
    }

    protected void addAttributeTtsInstalled(boolean ttsInstalled) {
        CalvetiaApplication application = (CalvetiaApplication) getApplication();
        application.addAttribute(
                "ttsInstalled", ttsInstalled);
    }


    public boolean needsUpgradeBeforeOperation() {
        boolean purchased = false;
        try {
            // Unlike isPurchasedUpgradeItem, a billing failure here is rethrown rather than
            // treated as not purchased.
            purchased = isPurchased(getUpgradeItemId(), "inapp");
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        // Free edition allows up to 5 tasks
        return !purchased && mTaskManager.getTaskCount() >= 5;
    }

    protected void startAppInvitesActivity() {
        String mailTitle = getString(R.string.app_invites_mail_title);
        String mailLink = getString(R.string.app_invites_mail_link);

        Intent intent = new AppInviteInvitation.IntentBuilder(
                getString(R.string.app_invites_title))
                .setMessage(getString(R.string.app_invites_message_body))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setGoogleAnalyticsTrackingId("UA-XXXXXXXX-X")
                .setEmailHtmlContent(
                        "<html><body><h1>" + mailTitle + "</h1>" +
                                "<a href=\"%%APPINVITE_LINK_PLACEHOLDER%%\">" + mailLink + "</a>" +
                                "<body></html>")
                .setEmailSubject(getString(R.string.app_invites_message_subject))
                .build();
        // Request code 0 is not handled in onActivityResult, so the invite result is ignored.
        startActivityForResult(intent, 0);
    }

    protected String getVersionString() {
        StringBuilder builder = new StringBuilder()
                .append(isPurchasedUpgradeItem() ? "Premium Edition" : "Free Edition" )
                .append(", version ")
                .append(AndroidUtil.getVersionName(this));
        return builder.toString();
    }

    protected boolean isPurchasedUpgradeItem() {
        boolean ret;
        try {
            // A billing RemoteException counts as not purchased, so callers show the free edition.
            ret = isPurchased(getUpgradeItemId(), "inapp");
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
            ret = false;
        }
        return ret;
    }
}
