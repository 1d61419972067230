/*
 * Builds the edit dialog for a Gmail trigger. onCreateDialog inflates the form and fills the
 * account spinner with a placeholder prompt followed by the device's account names. It then
 * restores the account, sender and subject match from the arguments Bundle. Choosing a real
 * account asks the hosting BaseActivity to check read-only Gmail access for that account.
 * getInputErrorMessage validates the form and getTrigger turns it into a TriggerGmail; both read
 * the view fields set in onCreateDialog, so they rely on it having run first.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvetia.BaseActivity;
import com.calvetia.R;
import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerGmail;
import com.calvetia.util.Accounts;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog to edit gmail trigger.<br>
 *
 */
@TaskTrigger(triggerType = CalvetiaContent.Tasks.TriggerType.GMAIL)
public class GmailTriggerDialog extends TriggerInputDialog {
	
	private final static String TAG = GmailTriggerDialog.class.getSimpleName(); 
	
	private Spinner mAccount;
	private EditText mFrom;
	private EditText mSubject;
	private Spinner mSubjectComparison;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_gmail, null);
		mAccount = (Spinner)view.findViewById(R.id.dialog_trigger_gmail_account);
		mSubject = (EditText)view.findViewById(R.id.dialog_trigger_gmail_subject);
		mSubjectComparison = (Spinner)view.findViewById(R.id.dialog_trigger_gmail_subject_comparison);
		mFrom = (EditText)view.findViewById(R.id.dialog_trigger_gmail_from);

		// Position 0 holds the warning text as a placeholder, so real accounts start at position
		// 1, and getInputErrorMessage treats position 0 as "no account chosen".
		List<String> accountNames = new ArrayList<String>();
		accountNames.add(getString(R.string.msg_warn_required_account));
		accountNames.addAll(Accounts.getAccountNames(getActivity()));
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, accountNames);
		mAccount.setAdapter(adapter);
		
		Bundle args = getArguments();
		if (args != null) {
			String account = args.getString("account");
			String from = args.getString("from");
			String subject = args.getString("subject");
			String sbjCompMethod = args.getString("subject_comparison_method");
			
			// The loop does not stop at the first match, so the last matching name is selected; if
			// the saved account is not on the device, the spinner stays on the placeholder at 0.
			if (!TextUtils.isEmpty(account)) {
				for (int i = 0; i < adapter.getCount(); i++) {
					String item = adapter.getItem(i);
					if (item.equals(account)) {
						mAccount.setSelection(i);
					}
				}
			}
			
			if (!TextUtils.isEmpty(from)) {
				mFrom.setText(from);
			}

			// Subject and comparison method are restored only together; valueOf throws
			// IllegalArgumentException for a name that is not a ComparisonMethod constant.
			if (!TextUtils.isEmpty(subject) && sbjCompMethod != null) {
				mSubject.setText(subject);
				TriggerGmail.ComparisonMethod comparisonMethod = TriggerGmail.ComparisonMethod.valueOf(sbjCompMethod);
				
				// Spinner positions follow the order MATCH_ALL, INCLUDE, FORWARD_MATCH,
				// BACKWARD_MATCH, the same mapping getTrigger uses in reverse.
				switch (comparisonMethod) {
				case MATCH_ALL:
					mSubjectComparison.setSelection(0);
					break;
				case INCLUDE:
					mSubjectComparison.setSelection(1);
					break;
				case FORWARD_MATCH:
					mSubjectComparison.setSelection(2);
					break;
				case BACKWARD_MATCH:
					mSubjectComparison.setSelection(3);
					break;
				default:
					break;
				
				}
			}
		}
		
		mAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder, so only a real account name triggers the access
				// check.
				if (position != 0) {
					checkAvailableAccess2Gmail(parent.getSelectedItem().toString());
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		return createDialog(R.string.dialog_title_trigger_gmail, view);
	}

	@Override
	public String getInputErrorMessage() {
		
		// Checks run in order and the first failure's message is returned; null means the input is
		// valid.
		if (mAccount.getSelectedItemPosition() == 0) {
			return getString(R.string.msg_warn_required_account);
		} else if (!TextUtils.isEmpty(mFrom.getText().toString()) && !mFrom.getText()
				.toString().matches("^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+(\\.[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+)*+(.*)@[a-zA-Z0-9][a-zA-Z0-9\\-]*(\\.[a-zA-Z0-9\\-]+)+$")) {
			return getString(R.string.msg_warn_illegal_mailaddress);
		} else if (!((BaseActivity)getActivity()).isAccessibleGoogleApi("https://www.googleapis.com/auth/gmail.readonly")) {
			return getString(R.string.msg_warn_required_accessible_api);
		}
		return null;
	}

	@Override
	public Trigger getTrigger() {
		TriggerGmail trigger = new TriggerGmail();
		// This stores the displayed account name, which getInputErrorMessage has already checked
		// is not the placeholder.
		trigger.account = mAccount.getSelectedItem().toString();
		trigger.from = mFrom.getText().toString();
		trigger.subject = mSubject.getText().toString();
		// An empty subject leaves subjectComparisonMethod unset, matching onCreateDialog, which
		// restores the method only together with a subject.
		if (!TextUtils.isEmpty(trigger.subject)) {
			int position = mSubjectComparison.getSelectedItemPosition();
			switch (position) {
			case 0:
				trigger.subjectComparisonMethod = TriggerGmail.ComparisonMethod.MATCH_ALL.name();
				break;
			case 1:
				trigger.subjectComparisonMethod = TriggerGmail.ComparisonMethod.INCLUDE.name();
				break;
			case 2:
				trigger.subjectComparisonMethod = TriggerGmail.ComparisonMethod.FORWARD_MATCH.name();
				break;
			case 3:
				trigger.subjectComparisonMethod = TriggerGmail.ComparisonMethod.BACKWARD_MATCH.name();
				break;
			default:
				throw new IllegalStateException("Not supported position: " + position);
			}
		}
		
		return trigger;
	}

	/**
	 * Package-private so the anonymous spinner listener can call it; the check itself is left to
	 * the host activity.
	 */
	void checkAvailableAccess2Gmail(String account) {

		BaseActivity baseActivity = (BaseActivity)getActivity();
		baseActivity.checkAccess2GmailReadOnly(account);
	}
}
