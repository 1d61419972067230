package com.calvetia.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.SettingsAction;

/**
 * List of the settings a settings action can change. A tap keeps the item and closes the dialog;
 * callers read it with getSelectedItem when the dialog is dismissed.
 */
public class SettingSelectDialog extends DialogFragment {

	/**
	 * Held only in this field; a recreated fragment starts again with null.
	 */
	private SettingsAction.Item mSelectedItem;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// One row per SettingsAction.Item constant in declaration order, so the tapped position
		// indexes the same array.
		final ItemAdapter adapter = new ItemAdapter(getActivity(), SettingsAction.Item.values());
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_setting_select)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list dialog closes itself after this, which reaches onDismiss.
						mSelectedItem = adapter.getItem(which);
					}
				})
				.create();
	}

	/**
	 * Null when the dialog was closed without a choice.
	 */
	public SettingsAction.Item getSelectedItem() {
		return mSelectedItem;
	}

	private static class ItemAdapter extends ArrayAdapter<SettingsAction.Item> {

		public ItemAdapter(Context context, SettingsAction.Item[] objects) {
			// Resource id -1 is never used because getView inflates the row layout itself.
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a new row is inflated; reused rows are fully rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_task_select, parent, false);
			}
			SettingsAction.Item item = getItem(position);
			((TextView) convertView.findViewById(R.id.text)).setText(item.getLabel(getContext()));
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIconResId());
			return convertView;
		}
	}
}
