/*
 * Shows the time, screen-lock and charge limit types as a list in an alert dialog and reports the
 * tapped type to the host activity. Battery is not offered here. onAttach keeps the activity as
 * the listener. onCreate builds the list view, which onCreateDialog then wraps. onItemClick puts
 * the chosen type's code into a Bundle, hands it to the listener and closes the dialog.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvetia.R;
import com.calvetia.adapter.LimitAdapter;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentOnItemClickListener;

public class LimitSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * onItemClick stores the string from getCode() under this key, so the receiver gets a code
     * string rather than the enum itself.
     */
    public static final String BUNDLE_KEY_LIMIT_TYPE = "limit_type";

    /** Debugging tag. */
    private static final String TAG = LimitSelectDialog.class.getSimpleName();

    /** Displayed list of item. */
    private ListView mItemListView;

    /**
     * Stays null when the host activity does not implement DialogFragmentOnItemClickListener.
     * onItemClick calls it without a check, so the host must implement that interface.
     */
    private DialogFragmentOnItemClickListener mListener;

    @Override
    public void onAttach(Activity activity) {
        LogUtil.d(TAG, "[onAttach]");

        super.onAttach(activity);

        if (activity instanceof DialogFragmentOnItemClickListener) {

            LogUtil.d(TAG, "[onAttach] activity implements DialogFragmentOnItemClickListener");

            mListener = (DialogFragmentOnItemClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreate]");

        super.onCreate(savedInstanceState);

        mItemListView = new ListView(getActivity());
        mItemListView.setOnItemClickListener(this);
        // setPadding takes raw pixels, so the visible gap changes with screen density.
        mItemListView.setPadding(24, 20, 24, 24);

        // The order of this array is the on-screen order, and it fixes which type each position
        // passed to onItemClick maps to.
        CalvetiaContent.Limit.LimitType[] values = new CalvetiaContent.Limit.LimitType[] {
                CalvetiaContent.Limit.LimitType.TIME,
                CalvetiaContent.Limit.LimitType.SCREEN_LOCK,
                CalvetiaContent.Limit.LimitType.CHARGE,
        };

        ListAdapter adapter = new LimitAdapter(getActivity(), values);
        mItemListView.setAdapter(adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateDialog]");

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_limit)
                .setView(mItemListView)
                .create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The type is read back from the adapter by position, so every adapter item must be a
        // LimitType for this cast to hold.
        CalvetiaContent.Limit.LimitType limitType = (CalvetiaContent.Limit.LimitType) mItemListView.getAdapter().getItem(position);

        Bundle data = new Bundle();
        data.putString(BUNDLE_KEY_LIMIT_TYPE, limitType.getCode());

        mListener.onItemClick(this, data);

        // Dismissing comes after the listener call, so the host has handled the choice before the
        // dialog closes.
        this.dismiss();
    }

}
