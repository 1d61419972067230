/*
 * Displays a title and a message passed as intent extras under BUNDLE_KEY_TITLE and
 * BUNDLE_KEY_MESSAGE. onCreate reads both and puts the title into the task-name text view and the
 * message into the body text view of its layout. Beyond showing these two values, the activity
 * does nothing.
 */
package com.calvetia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.calvetia.util.LogUtil;

/**
 * 通知を表示するだけのActivity
 */
public class NotificationDialogActivity extends FragmentActivity {
    public static final String TAG = NotificationDialogActivity.class.getSimpleName();

    public static final String BUNDLE_KEY_TITLE = "title";
    public static final String BUNDLE_KEY_MESSAGE = "message";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_dialog);

        // Both extras are read once in onCreate, so a later intent delivered to this activity does
        // not update the views.
        final String title = getIntent().getStringExtra(BUNDLE_KEY_TITLE);
        final String message = getIntent().getStringExtra(BUNDLE_KEY_MESSAGE);
        TextView bodyView = (TextView) findViewById(R.id.activity_notification_dialog_message);
        TextView tasknameView = (TextView) findViewById(R.id.activity_notification_dialog_taskname);
        bodyView.setText(message);
        tasknameView.setText(title);
    }
}
