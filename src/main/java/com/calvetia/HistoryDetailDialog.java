package com.calvetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one task execution log row: the arguments datetime, taskname, message and status (0 is
 * success, anything else failure, as in the log list).
 */
public class HistoryDetailDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_history_detail, null);
        TextView datetimeView = (TextView) view.findViewById(R.id.dialog_history_detail_datetime);
        ImageView statusView = (ImageView) view.findViewById(R.id.dialog_history_detail_status);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_history_detail_message);

        Bundle args = getArguments();
        datetimeView.setText(args.getString("datetime"));
        statusView.setImageResource(args.getInt("status") != 0
                ? R.drawable.ic_error_black_24dp : R.drawable.ic_check_circle_black_24dp);
        messageView.setText(args.getString("message"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("taskname"))
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
