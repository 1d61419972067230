/*
 * Edits an SMS trigger, returned as a TriggerSms: the sender number, a body and a display name for
 * the sender. The whole dialog is built in onCreateDialog, which inflates the layout, wires the
 * listeners, fills fields from arguments and hands the view to createDialog. A contacts-app pick
 * fills the number and name, with a chooser when the contact has several numbers.
 * mCompDestPhoneNum ties the name to the number, so editing the number away from it resets the
 * name. No input is rejected.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerSms;
import com.calvetia.util.ContactUtil;
import com.calvetia.util.LogUtil;

import java.util.List;

@TaskTrigger(triggerType = CalvetiaContent.Tasks.TriggerType.SMS)
public class SmsTriggerDialog extends TriggerInputDialog {

    private static final String TAG = SmsTriggerDialog.class.getSimpleName();
    private static final int CONTACT_REQUEST_TO_CODE = 20000;
    private EditText fromPhoneNumber;
    private EditText body;
    private ImageView fromPhoneNumberBtn;
    private TextView mDisplayName;
    /**
     * Number the shown name belongs to; it stays null until an argument or a pick sets it, and
     * while empty the focus listener does nothing.
     */
    String mCompDestPhoneNum;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_sms, null);
        mDisplayName = (TextView) view.findViewById(R.id.dialog_trigger_sms_from_phone_number_name);
        fromPhoneNumber = (EditText) view.findViewById(R.id.dialog_trigger_sms_from_phone_number);
        fromPhoneNumberBtn = (ImageView) view.findViewById(R.id.dialog_trigger_sms_from_phone_number_btn);
        body = (EditText) view.findViewById(R.id.dialog_trigger_sms_body);

        fromPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mCompDestPhoneNum)) {
                        // For example a picked number 111 edited to 112 resets the name when focus
                        // leaves the field; edits that keep 111 keep the name.
                        if (!mCompDestPhoneNum.equals(fromPhoneNumber.getText().toString())) {
                            mDisplayName.setText(getResources().getString(R.string.label_sms_display_name));
                        }
                    }
                }
            }
        });

        fromPhoneNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACT_REQUEST_TO_CODE);
            }
        });

        Bundle args = getArguments();
        // Each argument fills its field only when non-empty, so otherwise the layout's own text
        // stays; the name is read under the key "dispaly_name".
        if (args != null) {
            String fromStr = args.getString("from_phone_number");
            if (!TextUtils.isEmpty(fromStr)) {
                fromPhoneNumber.setText(fromStr);
                mCompDestPhoneNum = fromStr;
            }

            String bodyStr = args.getString("body");
            if (!TextUtils.isEmpty(bodyStr)) {
                body.setText(bodyStr);
            }

            String displayName = args.getString("dispaly_name");
            if (!TextUtils.isEmpty(displayName)) {
                mDisplayName.setText(displayName);
            }
        }


        return createDialog(R.string.dialog_title_trigger_sms, view);
    }

    @Override
    public String getInputErrorMessage() {
        // Returning null means there is never an input error, so empty fields are accepted.
        return null;
    }

    @Override
    public Trigger getTrigger() {
        // Copies all three fields as they stand, so empty strings and the name label text,
        // including text set on a reset, go into the trigger.
        TriggerSms trigger = new TriggerSms();
        trigger.fromPhoneNumber = fromPhoneNumber.getText().toString();
        trigger.body = body.getText().toString();
        trigger.displayName = mDisplayName.getText().toString();
        return trigger;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "[onActivityResult] requestCode=" + requestCode);

        if (requestCode == CONTACT_REQUEST_TO_CODE && resultCode == Activity.RESULT_OK) {
            // The picked contact's first row gives its name and _ID, its numbers come from
            // ContactUtil, and none found leaves the fields unchanged; the cursor is closed
            // afterward.
            Cursor cur = getActivity().getContentResolver().query(
                    data.getData(), null, null, null, null);
            if (cur.moveToFirst()) {
                // displayname
                final String displayName = cur.getString(
                        cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                LogUtil.d(TAG, "contact displayName = " + displayName);

                // get phone number
                final String id = cur.getString(cur.getColumnIndex(ContactsContract.Data._ID));
                LogUtil.d(TAG, "contact id = " + id);

                final List<String> phoneNumbers = ContactUtil.getContactPhoneNumber(getActivity().getApplicationContext(), id);
                LogUtil.d(TAG, "phone number = " + phoneNumbers.toString());

                if (phoneNumbers.size() == 1) {
                    mDisplayName.setText(displayName);
                    fromPhoneNumber.setText(phoneNumbers.get(0));
                    mCompDestPhoneNum = phoneNumbers.get(0);

                } else if (phoneNumbers.size() > 1) {
                    // With several numbers, the name and number are set only once the user taps
                    // one in the chooser.
                    String[] phoneNums = new String[phoneNumbers.size()];
                    phoneNumbers.toArray(phoneNums);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(phoneNums, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDisplayName.setText(displayName);
                            fromPhoneNumber.setText(phoneNumbers.get(which));
                            mCompDestPhoneNum = phoneNumbers.get(which);
                        }
                    });
                    builder.show();
                }
            }
            cur.close();
        }
    }
}
