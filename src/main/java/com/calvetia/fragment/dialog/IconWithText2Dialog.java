/*
 * Shows a list of IconWithText2Item values in an AlertDialog and reports the tapped item to the
 * hosting activity. Callers set the title, the items and optionally an adapter before showing it.
 * onCreateDialog builds a plain ArrayAdapter over the items only when no adapter was given.
 * onAttach keeps the activity as the listener if it implements DialogFragmentOnItemClickListener.
 * onItemClick sends that listener the tapped position and item text, then closes the dialog.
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
import com.calvetia.adapter.IconWithText2Item;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentOnItemClickListener;

import java.util.List;

/**
 * A dialog to display a list of items with icon and text.
 * 
 */
public class IconWithText2Dialog extends DialogFragment implements AdapterView.OnItemClickListener {
	
	private static final String TAG = IconWithText2Dialog.class.getSimpleName();

	protected ListView mListView;
	protected String mTitle;
	protected DialogFragmentOnItemClickListener mListener;
	protected ArrayAdapter mAdapter;
	protected List<IconWithText2Item> mItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "[onCreateDialog]");
		super.onCreate(savedInstanceState);
		mListView = new ListView(getActivity());
		mListView.setOnItemClickListener(this);
		// setPadding takes pixel values, so the spacing is not scaled for screen density.
		mListView.setPadding(24, 20, 24, 24);
		// Recreated by the system, the dialog no longer has the items or adapter its setters gave,
		// so it closes instead of showing a list it cannot fill.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.d(TAG, "[onAttach]");
		super.onAttach(activity);
		
		// If the activity does not implement the interface, mListener stays null and a tap only
		// closes the dialog.
		if (activity instanceof DialogFragmentOnItemClickListener) {
			mListener = (DialogFragmentOnItemClickListener)activity;
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mAdapter == null) {
			// A plain ArrayAdapter shows each item's toString text in the layout's text view.
			mAdapter = new ArrayAdapter<IconWithText2Item>(getActivity(), R.layout.select_dialog_item_material, mItems);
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
			// The listener receives the position under "index" and the item's toString under
			// "value".
			data.putInt("index", position);
			data.putString("value", parent.getItemAtPosition(position).toString());
			mListener.onItemClick(IconWithText2Dialog.this, data);
		}
		// The dialog closes whether or not a listener received the tap.
		dismiss();
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setItems(List<IconWithText2Item> items) {
		mItems = items;
	}
	
	/**
	 * An adapter given here takes precedence over setItems, because onCreateDialog builds its own
	 * adapter only when this is null.
	 */
	public void setAdapter(ArrayAdapter adapter) {
		mAdapter = adapter;
	}
}
