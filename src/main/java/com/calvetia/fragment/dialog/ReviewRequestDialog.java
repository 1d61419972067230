package com.calvetia.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.calvetia.R;
import com.calvetia.enums.AnswerOfReviewRequest;
import com.calvetia.util.LogUtil;

/**
 * Asks for a review. The answer is kept as an AnswerOfReviewRequest code, which HomeActivity reads
 * to decide when to ask again; YES also opens the store page.
 *
 * <p>The buttons are handled here and not reported to the host, whose positive callback would
 * take them for a delete confirmation.</p>
 */
public class ReviewRequestDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = ReviewRequestDialog.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_review_request)
				.setMessage(R.string.dialog_message_review_request)
				.setPositiveButton(R.string.dialog_button_review_yes, this)
				.setNeutralButton(R.string.dialog_button_review_later, this)
				.setNegativeButton(R.string.dialog_button_review_no, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AnswerOfReviewRequest answer;
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				answer = AnswerOfReviewRequest.YES;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				answer = AnswerOfReviewRequest.NO;
				break;
			// Of the buttons set above only the neutral one reaches this branch; it is also the
			// fallback for any other code.
			default:
				answer = AnswerOfReviewRequest.LATER;
				break;
		}
		LogUtil.d(TAG, "[onClick] answer: " + answer);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// commit writes synchronously, so the answer is stored before the store page is opened
		// below.
		pref.edit().putString(getString(R.string.pref_key_review_request_answer), answer.code()).commit();

		if (answer == AnswerOfReviewRequest.YES) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// This needs an app that handles the market scheme; startActivity throws
			// ActivityNotFoundException when none is installed.
			intent.setData(Uri.parse("market://details?id=com.calvetia"));
			startActivity(intent);
		}
	}
}
