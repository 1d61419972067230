/*
 * Edits a phone-call action made of a contact name, a number and a checkbox that is stored as
 * "no_call". onCreate binds the widgets and makes the contact button launch the system contact
 * picker. onActivityResult reads the picked contact and fills in the name and number, asking the
 * user to choose when the contact has several numbers. onCreateView restores the three values from
 * the arguments. getInputData writes them back, or writes only an error message when the number is
 * empty.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.ContactUtil;
import com.calvetia.util.LogUtil;

import java.util.List;

/**
 * 通話アクションの設定ダイアログ
 */
public class TelephoneActionInputDialog extends ActionInputDialog {

    public static final String TAG = TelephoneActionInputDialog.class.getSimpleName();

    /**
     * Marks the picker's result so that onActivityResult handles it; results with any other code
     * are ignored.
     */
    private static final int CONTACT_REQUEST_TO_CODE = 20000; //電話帳ランチャーからの返事

    private TextView mContactName;   //コンタクト名
    private EditText mPhoneNumber;   //電話番号
    private CheckBox mCallCheckbox;  //自動通話する/しない
    private ImageView mContactBtn;    //電話帳ボタン

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = getBodyView();

        mContactName = (TextView) view.findViewById(R.id.dialog_action_telephone_name);
        mPhoneNumber = (EditText) view.findViewById(R.id.dialog_action_telephone_number);
        mCallCheckbox = (CheckBox) view.findViewById(R.id.dialog_action_telephone_call);
        mContactBtn = (ImageView) view.findViewById(R.id.dialog_action_telephone_contact);

        mContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI
                );
                // Started from the fragment, so the result comes to this fragment's
                // onActivityResult.
                startActivityForResult(intent, CONTACT_REQUEST_TO_CODE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");

        Bundle args = getArguments();

        if (args != null) {

            String contactName = args.getString("contact_name");
            String phoneNumber = args.getString("phone_number");
            // A checked box means no_call is true, and the same value is written back in
            // getInputData.
            boolean noCall = args.getBoolean("no_call", false);

            // An empty or missing name leaves the label's current text unchanged.
            if (!TextUtils.isEmpty(contactName)) {
                mContactName.setText(contactName);
            }
            mPhoneNumber.setText(phoneNumber);
            mCallCheckbox.setChecked(noCall);

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.TELEPHONE;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.action_name_telephone);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_telephone;
    }

    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");

        Bundle data = new Bundle();

        String phoneNumber = mPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            data.putString(BUNDLE_KEY_ERR_MSG, getString(R.string.msg_warn_required_phone_number));
        } else {
            // The name is read from the label even when the number was typed by hand, so it holds
            // whatever the label last showed.
            data.putString("contact_name", mContactName.getText().toString());
            data.putString("phone_number", phoneNumber);
            data.putBoolean("no_call", mCallCheckbox.isChecked());
            LogUtil.d(TAG, "[getInputData] phone_number: " + phoneNumber);
        }

        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d(TAG, "[onActivityResult] requestCode=" + requestCode);

        switch (requestCode) {
            case CONTACT_REQUEST_TO_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    // A null projection returns all columns of the picked contact's row.
                    Cursor cur = getActivity().getContentResolver().query(data.getData(), null, null, null, null);

                    if (cur.moveToFirst()) {
                        final String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        LogUtil.d(TAG, "contact displayName = " + displayName);

                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                        LogUtil.d(TAG, "contact id = " + id);

                        // Looks up the numbers by the contact's _ID, passed as a string.
                        final List<String> phoneNumbers = ContactUtil.getContactPhoneNumber(getActivity().getApplicationContext(), id);

                        LogUtil.d(TAG, "phone number = " + phoneNumbers.toString());

                        // Exactly one number fills both fields, while zero numbers change nothing.
                        // With two numbers a chooser lists both, and picking index 1 fills in the
                        // second number.
                        if (phoneNumbers.size() == 1) {
                            mContactName.setText(displayName);
                            mPhoneNumber.setText(phoneNumbers.get(0));
                        } else if (phoneNumbers.size() > 1) {
                            String[] phoneNums = new String[phoneNumbers.size()];
                            phoneNumbers.toArray(phoneNums);

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setItems(phoneNums, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mContactName.setText(displayName);
                                    mPhoneNumber.setText(phoneNumbers.get(which));
                                }
                            });

                            builder.show();

                        }
                    }
                    // Closing the cursor here is fine, because the chooser's listener uses the
                    // captured displayName and list rather than the cursor.
                    cur.close();
                }
        }

    }

}
