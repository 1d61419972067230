/*
 * Edits a SLACK action made of a URL and a message text, filled from the "url" and "text"
 * arguments and read back from the two text fields. The variables button opens its menu for the
 * message field only, and input is returned only when both fields are non-empty.
 */
package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.annotation.TaskActionInputDialog;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;

/**
 * Action type, layout and title appear here in the annotation; unlike the shortcut dialog, the
 * class overrides neither the title nor the layout method.
 */
@TaskActionInputDialog(actionType = CalvetiaContent.Action.ActionType.SLACK, layout = R.layout.dialog_action_input_slack, title = R.string.dialog_title_action_slack)
public class SlackActionInputDialog extends ActionInputDialog {

    private static final String TAG = SlackActionInputDialog.class.getSimpleName();

    TextView mUrl;
    TextView mText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        // Views are looked up in onCreate so that onCreateView can fill them from the arguments.
        view = getBodyView();

        mUrl = (TextView) view.findViewById(R.id.dialog_action_slack_url);
        mText = (TextView) view.findViewById(R.id.dialog_action_slack_text);

        view.findViewById(R.id.btn_var).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariablesPopupMenu(mText);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");

        // set data
        Bundle args = getArguments();
        if (args != null) {
            String url = args.getString("url");
            String text = args.getString("text");

            mUrl.setText(url);
            mText.setText(text);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.SLACK;
    }

    @Override
    protected Bundle getInputData() {
        String url = mUrl.getText().toString();
        String text = mText.getText().toString();

        Bundle data = null;
        // Returns null unless both are filled; for example a URL with an empty text yields null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(text)) {
            data = new Bundle();
            data.putString("url", url);
            data.putString("text", text);
        }
        return data;
    }
}
