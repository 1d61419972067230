/*
 * Shows a titled list of strings in an alert dialog and reports the tapped row to the hosting
 * activity. The caller sets the title and either a list of items or a ready adapter before showing
 * it; a given adapter wins over the items. A tap sends a bundle with the row's index and text to
 * the activity if it implements DialogFragmentOnItemClickListener, then closes the dialog.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvetia.R;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentOnItemClickListener;

import java.util.List;

public class SimpleItemSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = SimpleItemSelectDialog.class.getSimpleName();

    protected String mTitle;
    protected List<String> mItems;
    protected ArrayAdapter mAdapter;
    /**
     * Stays null when the host activity does not implement the listener, in which case taps only
     * close the dialog.
     */
    protected DialogFragmentOnItemClickListener mListener;
    protected ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateDialog]");
        super.onCreate(savedInstanceState);

        mListView = new ListView(getActivity());
        mListView.setOnItemClickListener(this);
        mListView.setPadding(24, 20, 24, 24);
        // Recreated by the system, the dialog no longer has the items or adapter its setters
        // gave, so it closes instead of showing a list it cannot fill.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.d(TAG, "[onAttach]");
        super.onAttach(activity);
        if (activity instanceof DialogFragmentOnItemClickListener) {
            mListener = (DialogFragmentOnItemClickListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The items list is wrapped only when no adapter was set through setAdapter.
        if (mAdapter == null) {
            mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.select_dialog_item_material, mItems);
        }
        mListView.setAdapter(mAdapter);

        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(mListView)
                .create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "[onItemClick]");

        if (mListener != null) {
            Bundle data = new Bundle();
            // For items "A" and "B", tapping the second sends index 1 and value "B".
            data.putInt("index", position);
            data.putString("value", parent.getItemAtPosition(position).toString());
            mListener.onItemClick(this, data);
        }

        // The dialog closes on every tap, whether or not a listener received it.
        dismiss();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setItems(List<String> items) {
        this.mItems = items;
    }

    public void setAdapter(ArrayAdapter adapter) {
        mAdapter = adapter;
    }
}
