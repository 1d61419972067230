/*
 * Edits an SMS action: a destination number, a message and a display name for the recipient.
 * Values come from arguments or from a contact picked through the contacts app, where a contact
 * with several numbers gets a chooser. mCompDestPhoneNum remembers the number the shown name
 * belongs to; when the number field loses focus holding different text, the name is reset to the
 * default label. getInputData always returns a bundle, holding either the values or an error
 * message under BUNDLE_KEY_ERR_MSG.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.ContactUtil;
import com.calvetia.util.LogUtil;

import java.util.List;

public class SmsActionInputDialog extends ActionInputDialog {

    public static final String TAG = SmsActionInputDialog.class.getSimpleName();
    /**
     * Request code for the contact picker started from the number button.
     */
    private static final int CONTACT_REQUEST_TO_CODE = 20000;

    TextView mDisplayName;
    EditText mDestPhoneNum;
    ImageView mDestPhoneNumBtn;
    EditText mMessage;
    /**
     * Number that the displayed name was set for; while empty no name is tied to the field, so
     * edits leave the name alone.
     */
    String mCompDestPhoneNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getBodyView();
        mDisplayName = (TextView) view.findViewById(R.id.dialog_action_sms_dest_phone_num_name);
        mDestPhoneNum = (EditText) view.findViewById(R.id.dialog_action_sms_dest_phone_num);
        mMessage = (EditText) view.findViewById(R.id.dialog_action_sms_message);
        mDestPhoneNumBtn = (ImageView) view.findViewById(R.id.dialog_action_sms_dest_phone_num_btn);

        mDestPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only on focus loss and only when a tied number exists and differs from the
                // field; for example a picked 111 edited to 112 resets the name label, while
                // leaving 111 keeps it.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mCompDestPhoneNum)) {
                        if (!mCompDestPhoneNum.equals(mDestPhoneNum.getText().toString())) {
                            mDisplayName.setText(getResources().getString(R.string.label_sms_display_name));
                        }
                    }
                }
            }
        });
        mDestPhoneNumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACT_REQUEST_TO_CODE);
            }
        });
        view.findViewById(R.id.btn_var).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariablesPopupMenu(mMessage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");

        Bundle args = getArguments();
        if (args != null) {
            String displayName = args.getString("display_name");
            if (!TextUtils.isEmpty(displayName)) {
                mDisplayName.setText(displayName);
            }

            // The number is remembered as the comparison value even when empty, so an argument
            // without a number ties no name to the field.
            String destPhoneNum =args.getString("dest_phone_num", "");
            mDestPhoneNum.setText(destPhoneNum);
            mCompDestPhoneNum = destPhoneNum;

            mMessage.setText(args.getString("message", ""));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.SMS;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.action_name_sms);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_sms;
    }

    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");
        // Unlike the shortcut and Slack dialogs, this never returns null; missing input is
        // reported through the error key instead.
        Bundle data = new Bundle();

        String destPhoneNum = mDestPhoneNum.getText().toString();
        String message = mMessage.getText().toString();

        // Both number and message are required; for example a number with an empty message yields
        // a bundle holding only the error message.
        if (TextUtils.isEmpty(destPhoneNum) || TextUtils.isEmpty(message)) {
            data.putString(BUNDLE_KEY_ERR_MSG, getString(R.string.msg_warn_required_phonenumber_and_message));

        } else {
            data.putString("dest_phone_num", destPhoneNum);
            data.putString("message", message);

            // Whatever text the name label holds, a contact name or the text set on a reset, is
            // stored when non-empty.
            String displayName = mDisplayName.getText().toString();
            if (!TextUtils.isEmpty(displayName)) {
                data.putString("display_name", displayName);
            }

            LogUtil.d(TAG, "[getInputData] dest_phone_num:" + destPhoneNum);
            LogUtil.d(TAG, "[getInputData] message:" + message);
            LogUtil.d(TAG, "[getInputData] display_name:" + displayName);
        }

        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "[onActivityResult] requestCode=" + requestCode);

        if (requestCode == CONTACT_REQUEST_TO_CODE && resultCode == Activity.RESULT_OK) {
            // The picked contact's URI is queried with all columns; only the first row is read,
            // and the cursor is closed afterward.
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

                // The contact's _ID is used to look up its phone numbers; with none found, the
                // fields stay unchanged.
                final List<String> phoneNumbers = ContactUtil.getContactPhoneNumber(getActivity().getApplicationContext(), id);
                LogUtil.d(TAG, "phone number = " + phoneNumbers.toString());

                if (phoneNumbers.size() == 1) {
                    mDisplayName.setText(displayName);
                    mDestPhoneNum.setText(phoneNumbers.get(0));
                    mCompDestPhoneNum = phoneNumbers.get(0);

                } else if (phoneNumbers.size() > 1) {
                    // Several numbers open a plain chooser; the name and number are set only when
                    // one is tapped, from the final locals captured here.
                    String[] phoneNums = new String[phoneNumbers.size()];
                    phoneNumbers.toArray(phoneNums);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(phoneNums, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDisplayName.setText(displayName);
                            mDestPhoneNum.setText(phoneNumbers.get(which));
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
