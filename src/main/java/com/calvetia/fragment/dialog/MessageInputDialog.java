/*
 * Shows one text field for a notification message, filled in from the "message" argument. On OK it
 * stores the text in a one-entry map, which getInputData returns.
 */
package com.calvetia.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.calvetia.R;

import java.util.HashMap;
import java.util.Map;

public class MessageInputDialog extends DialogFragment {
    public final static String TAG = MessageInputDialog.class.getSimpleName();
    /**
     * Null until OK is pressed. Each OK press replaces it with a new map holding only the
     * "message" key.
     */
    Map<String, String> data;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String argsMessage = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            argsMessage = arguments.getString("message");
        }

        final EditText messageInputView = new EditText(getActivity());
        // A missing or empty argument leaves the field blank.
        if (!TextUtils.isEmpty(argsMessage)) {
            messageInputView.setText(argsMessage);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_action_notification_message);
        builder.setView(messageInputView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String message = messageInputView.getText().toString();
                data = new HashMap<String, String>();
                data.put("message", message);
            }
        });

        return builder.create();
    }

    /**
     * Returns null when OK has never been pressed, for example after a cancel.
     */
    public Map<String, String> getInputData() {
        return data;
    }
}
