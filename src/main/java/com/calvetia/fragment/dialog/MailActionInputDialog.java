/*
 * Collects the settings of a mail action: sender account, To and Cc addresses, subject and body.
 * onCreate gets the body view, fills the sender spinner with a prompt followed by the device's
 * account names, and wires the two contact-picker buttons. onCreateView then restores saved values
 * from the arguments. Picking a contact starts a Contacts query in onActivityResult, and the
 * contact's address goes into the To or Cc field depending on the request code. getInputData
 * returns the form as a Bundle only when the Gmail send scope is granted and both a sender and a
 * To address are present.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.calvetia.BaseActivity;
import com.calvetia.R;
import com.calvetia.annotation.TaskActionInputDialog;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.Accounts;
import com.calvetia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@TaskActionInputDialog(layout = com.calvetia.R.layout.dialog_action_input_mail, title = com.calvetia.R.string.dialog_title_action_mail, actionType = CalvetiaContent.Action.ActionType.MAIL)
public class MailActionInputDialog extends ActionInputDialog {

    /** debug */
    public final static String TAG = MailActionInputDialog.class.getSimpleName();
    /**
     * The two request codes let onActivityResult and setEmailAddressText tell whether a picked
     * address belongs in To or in Cc.
     */
    private static final int CONTACT_REQUEST_TO_CODE = 20000;
    private static final int CONTACT_REQUEST_CC_CODE = 20001;
    Spinner sendFrom;
    EditText sendTo;
    EditText sendCc;
    EditText subject;
    EditText body;
    ImageView contactBtn;
    ImageView contactCcBtn;
    /**
     * Index 0 holds the prompt string, so spinner position n greater than 0 is account n-1 from
     * Accounts.getAccountNames. Both the selection listener and getInputData rely on this offset.
     */
    ArrayList<String> accounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // view is an inherited field. setEmailAddressText also finds the address fields through
        // it.
        view = getBodyView();

        sendFrom = (Spinner) view.findViewById(R.id.dialog_action_mail_from);
        sendTo = (EditText) view.findViewById(R.id.dialog_action_mail_to);
        sendCc = (EditText) view.findViewById(R.id.dialog_action_mail_cc);
        subject = (EditText) view.findViewById(R.id.dialog_action_mail_subject);
        body = (EditText) view.findViewById(R.id.dialog_action_mail_body);
        contactBtn = (ImageView) view.findViewById(R.id.dialog_action_mail_to_contact);
        contactCcBtn = (ImageView) view.findViewById(R.id.dialog_action_mail_cc_contact);
        // The default body is the signature string. onCreateView replaces it when the saved
        // arguments carry a non-empty body.
        body.setText(getSign());

        accounts = new ArrayList<String>();
        accounts.add(getString(R.string.msg_warn_required_account));
        accounts.addAll(Accounts.getAccountNames(getActivity()));
        SpinnerAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, accounts);
        sendFrom.setAdapter(adapter);

        contactBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACT_REQUEST_TO_CODE);
            }
        });

        contactCcBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACT_REQUEST_CC_CODE);
            }
        });

        // 変数呼び出しボタンのイベント処理
        view.findViewById(R.id.btn_var).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Variable insertion is wired to the subject field only; the body does not get it.
                showVariablesPopupMenu(subject);
            }
        });

        sendFrom.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No selection.
                if (position == 0) {
                    return;
                }
                String account = sendFrom.getSelectedItem().toString();
                LogUtil.d(TAG, "[onItemSelected] selected account -> " + account);
                // このアカウントのアクセス許可探し、なければ、ここで取得
                BaseActivity baseActivity = (BaseActivity) getActivity();
                // The cast requires the host activity to be a BaseActivity; any other host throws
                // ClassCastException here.
                baseActivity.checkAccess2GmailSend(account);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");
        // This runs after onCreate, so accounts and all widgets already exist when the saved
        // values are applied.
        Bundle args = getArguments();

        if (args != null) {
            String sendFromVal = args.getString("send_from");
            String sendToVal = args.getString("send_to");
            String sendCcVal = args.getString("send_cc");
            String subjectVal = args.getString("subject");
            String bodyVal = args.getString("body");

            // A saved sender that is no longer among the device accounts leaves the spinner on the
            // prompt. getInputData then returns null until an account is chosen.
            if (!TextUtils.isEmpty(sendFromVal) && accounts.contains(sendFromVal)) {
                int position = accounts.indexOf(sendFromVal);
                sendFrom.setSelection(position);
            }

            // Empty saved values keep what onCreate set, such as the signature in the body.
            if (!TextUtils.isEmpty(sendToVal)) {
                sendTo.setText(sendToVal);
            }

            if (!TextUtils.isEmpty(sendCcVal)) {
                sendCc.setText(sendCcVal);
            }

            if (!TextUtils.isEmpty(subjectVal)) {
                subject.setText(subjectVal);
            }

            if (!TextUtils.isEmpty(bodyVal)) {
                body.setText(bodyVal);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "[onActivityResult] requestCode=" + requestCode);
        if ((requestCode == CONTACT_REQUEST_TO_CODE || requestCode == CONTACT_REQUEST_CC_CODE) && resultCode == Activity.RESULT_OK) {
            // A null cursor would throw here.
            Cursor cur = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
            if (cur.moveToFirst()) {
                // Takes the _ID column of the first row of the picked contact's URI and uses it as
                // the key for the email lookup.
                String id = cur.getString(cur.getColumnIndex(Contacts._ID));
                LogUtil.d(TAG, "contact id = " + id);
                // メールアドレスを取得する。
                final List<String> mailAddresses = fetchContactEmail(id);
                for (String mailAddress : mailAddresses) {
                    LogUtil.d(TAG, "email = " + mailAddress);
                }
                // A contact with no email addresses changes nothing. One address is filled in
                // directly. Several addresses open a chooser list.
                if (mailAddresses.size() == 1) {
                    setEmailAddressText(mailAddresses.get(0), requestCode);
                } else if (mailAddresses.size() > 1) {
                    // 複数ある場合にはリストから選択させる。
                    final String[] mailAddressArray = new String[mailAddresses.size()];
                    mailAddresses.toArray(mailAddressArray);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(mailAddressArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index tapped in the chooser. It matches mailAddresses
                            // because the array was copied from that list in the same order.
                            setEmailAddressText(mailAddresses.get(which), requestCode);
                        }
                    });
                    builder.show();
                }
            }
            // The cursor is closed whether or not a row was found.
            cur.close();
        }
    }

    private List<String> fetchContactEmail(String id) {
        List<String> mailAddresses = new ArrayList<String>();
        // The placeholder is bound to the contact id through selectionArgs, so only that contact's
        // email rows are returned.
        String selection = Email.CONTACT_ID + "=?";
        String[] selectionArgs = new String[] {id};
        Cursor cur = getActivity().getContentResolver().query(Email.CONTENT_URI, null, selection, selectionArgs, null);
        LogUtil.d(TAG, "fetch email count: " + cur.getCount());

        try {
            while (cur.moveToNext()) {
                // For Email rows, DATA1 holds the address itself.
                String mailAddress = cur.getString(cur.getColumnIndex(Email.DATA1));
                mailAddresses.add(mailAddress);
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            if (!cur.isClosed()) {
                cur.close();
            }
        }
        return mailAddresses;
    }

    void setEmailAddressText(String text, int requestCode) {
        // Finds the fields by id through view. They are the same widgets as sendTo and sendCc. Any
        // other request code is ignored.
        switch (requestCode) {
            case CONTACT_REQUEST_TO_CODE:
                ((EditText) view.findViewById(R.id.dialog_action_mail_to)).setText(text);
                break;
            case CONTACT_REQUEST_CC_CODE:
                ((EditText) view.findViewById(R.id.dialog_action_mail_cc)).setText(text);
                break;
            default:
                break;
        }
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.MAIL;
    }

    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");
        // A null result means nothing is saved. That happens when access is missing, or silently
        // when no sender or no To address is given.
        Bundle data = null;

        BaseActivity activity = (BaseActivity) getActivity();
        // Without Gmail send access a message is shown and null is returned, so no data is saved.
        // Position 0 of the sender spinner is the placeholder prompt, not an account.
        if (!activity.isAccessibleGoogleApi("https://www.googleapis.com/auth/gmail.send")) {
            MessageDisplayDialog_.builder().message(getString(R.string.msg_warn_required_accessible_api)).build().show(
                getFragmentManager(), "");
        } else if (sendFrom.getSelectedItemPosition() > 0 && !TextUtils
            .isEmpty(sendTo.getText().toString())) {
            data = new Bundle();
            // These keys match the ones onCreateView reads, so saved data fills the form again.
            // Cc, subject and body may be empty.
            data.putString("send_from", sendFrom.getSelectedItem().toString());
            data.putString("send_to", sendTo.getText().toString());
            data.putString("send_cc", sendCc.getText().toString());
            data.putString("subject", subject.getText().toString());
            data.putString("body", body.getText().toString());
        }
        return data;
    }

    private String getSign() {
        return getString(R.string.mail_sign);
    }
}
