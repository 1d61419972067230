/*
 * Lets the user set up a home screen widget by naming a task and filling up to three action slots,
 * then saves the task and binds it to the widget. Tapping a slot stores its index in actionIndex
 * and opens an action-type picker. The picked type opens an input dialog, and that dialog's
 * positive button fills the slot's icon, label, delete button and Action field. A separate
 * variable picker inserts "{name}" tokens into the text view passed to showVariablesPopupMenu.
 * Saving checks the input, stores a WidgetTask through TaskManager, pushes the widget layout with
 * a click broadcast and returns the widget id to the host.
 */
package com.calvetia;

import android.app.DialogFragment;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calvetia.adapter.IconWithText2Adapter;
import com.calvetia.adapter.IconWithText2Item;
import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.WidgetTask;
import com.calvetia.fragment.dialog.ActionInputDialog;
import com.calvetia.fragment.dialog.ActionSelectDialog;
import com.calvetia.fragment.dialog.IconWithText2Dialog;
import com.calvetia.fragment.dialog.MessageDisplayDialog_;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentListener;
import com.m2.dialog.DialogFragmentOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigActivity extends BaseActivity
        implements DialogFragmentOnItemClickListener, DialogFragmentListener,
        View.OnClickListener {

    private static final String TAG = WidgetConfigActivity.class.getSimpleName();
    Toolbar mToolbar;
    View action1;
    ImageView mActionIcon1;
    TextView mActionName1;
    ImageButton mDelBtn1;
    View action2;
    ImageView mActionIcon2;
    TextView mActionName2;
    ImageButton mDelBtn2;
    View action3;
    ImageView mActionIcon3;
    TextView mActionName3;
    ImageButton mDelBtn3;
    TextView mTaskName;
    /**
     * Slot (0, 1 or 2) that the current select-then-input dialog chain targets. It is written in
     * onClickActionSelect and copied into the input dialog's "position" argument in onItemClick.
     */
    int actionIndex = 0;
    /**
     * Target view for the variable picker, set by showVariablesPopupMenu and read when a
     * "variables" row is clicked. It must be an EditText, or the cast in onItemClick fails.
     */
    private TextView mVarInputTempTextView;
    /**
     * Variable names in the same order as the picker rows, so a clicked row index maps straight to
     * its name.
     */
    private List<String> mVarNames;
    /**
     * Id of the widget being configured, read from the launching intent and handed back in the
     * result intent.
     */
    int mAppWidgetId;
    /**
     * Chosen action for each slot; null means the slot is empty and is skipped on save.
     */
    Action mAction1;
    Action mAction2;
    Action mAction3;

    TaskManager mTaskManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_add);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        action1 = findViewById(R.id.action1);
        mActionIcon1 = (ImageView) action1.findViewById(R.id.card_actrigger_icon);
        mActionName1 = (TextView) action1.findViewById(R.id.card_actrigger_name);
        mDelBtn1 = (ImageButton) action1.findViewById(R.id.card_actrigger_del);
        action2 = findViewById(R.id.action2);
        mActionIcon2 = (ImageView) action2.findViewById(R.id.card_actrigger_icon);
        mActionName2 = (TextView) action2.findViewById(R.id.card_actrigger_name);
        mDelBtn2 = (ImageButton) action2.findViewById(R.id.card_actrigger_del);
        action3 = findViewById(R.id.action3);
        mActionIcon3 = (ImageView) action3.findViewById(R.id.card_actrigger_icon);
        mActionName3 = (TextView) action3.findViewById(R.id.card_actrigger_name);
        mDelBtn3 = (ImageButton) action3.findViewById(R.id.card_actrigger_del);

        action1.setOnClickListener(this);
        action2.setOnClickListener(this);
        action3.setOnClickListener(this);

        mTaskManager = new TaskManager(getApplicationContext());

        mTaskName = (TextView) findViewById(R.id.activity_widget_add_name);

        // Each delete button returns its slot to the empty state: hidden button, add icon, "not
        // selected" label and a null action, so saving ignores that slot.
        mDelBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelBtn1.setVisibility(View.INVISIBLE);
                mActionIcon1.setImageResource(R.drawable.ic_add_black_48dp);
                mActionName1.setText(getString(R.string.label_noselected));
                mAction1 = null;
            }
        });
        mDelBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelBtn2.setVisibility(View.INVISIBLE);
                mActionIcon2.setImageResource(R.drawable.ic_add_black_48dp);
                mActionName2.setText(getString(R.string.label_noselected));
                mAction2 = null;
            }
        });
        mDelBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDelBtn3.setVisibility(View.INVISIBLE);
                mActionIcon3.setImageResource(R.drawable.ic_add_black_48dp);
                mActionName3.setText(getString(R.string.label_noselected));
                mAction3 = null;
            }
        });

        // If they gave us an intent without the widget id, just bail.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_widget_add, menu);
        return true;
    }

    /**
     * The checks run in order: an empty task name is reported first, then a task with no actions,
     * and the task is built only when both pass. Filled slots are added in slot order and empty
     * ones are dropped, so with only slots 2 and 3 set the task's list is [mAction2, mAction3].
     * The task is stored before the widget is bound and the activity finishes.
     */
    public void onClickMenuSave(MenuItem item) {
        LogUtil.d(TAG, "[onClickMenuSave]");

        String taskName = mTaskName.getText().toString();
        if (TextUtils.isEmpty(taskName)) {
            showMessageDialog(R.string.dialog_message_required_taskname);
        } else if (mAction1 == null && mAction2 == null && mAction3 == null) {
            showMessageDialog(R.string.dialog_message_required_action);
        } else {
            WidgetTask task = new WidgetTask();
            task.appWidgetId = mAppWidgetId;
            task.name = taskName;
            if (mAction1 != null) task.actions.add(mAction1);
            if (mAction2 != null) task.actions.add(mAction2);
            if (mAction3 != null) task.actions.add(mAction3);
            mTaskManager.addWidgetTask(task);
            finishConfigure(task);
        }
    }

    /**
     * Maps the tapped slot view to actionIndex before the type picker opens, so the later dialog
     * callbacks know which slot to fill. Any other view id throws, so only the three slot views
     * may be passed in.
     */
    public void onClickActionSelect(View v) {

        LogUtil.d(TAG, "[onClickActionSelect] id = " + v.getId());
        switch (v.getId()) {
            case R.id.action1:
                actionIndex = 0;
                break;
            case R.id.action2:
                actionIndex = 1;
                break;
            case R.id.action3:
                actionIndex = 2;
                break;
            default:
                throw new IllegalStateException("hoge");
        }

        ActionSelectDialog dialog = new ActionSelectDialog();
        dialog.show(getFragmentManager(), "");

    }

    /**
     * Sets the widget's label and click behaviour, then reports success to the host.
     */
    private void finishConfigure(WidgetTask task) {

        LogUtil.d(TAG, "[finishConfigure] appWidgetId: " + task.appWidgetId);

        // Tapping the widget button sends an "UPDATE_WIDGET" broadcast that carries the widget id
        // under "app_widget_id". With FLAG_UPDATE_CURRENT, configuring the same widget again
        // reuses its PendingIntent but replaces its extras.
        Intent actIntent = new Intent();
        actIntent.setAction("UPDATE_WIDGET");
        actIntent.putExtra("app_widget_id", task.appWidgetId);
        // One request code per widget so each widget keeps its own extras
        PendingIntent pi = PendingIntent.getBroadcast(
                getApplicationContext(), task.appWidgetId, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget);
        rv.setOnClickPendingIntent(R.id.widget_btn, pi);
        rv.setTextViewText(R.id.widget_text, task.name);
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        manager.updateAppWidget(mAppWidgetId, rv);

        // The host keeps a newly placed widget only when its configuration activity finishes with
        // RESULT_OK and the widget id in the result intent.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onItemClick(DialogFragment f, Bundle args) {
        LogUtil.d(TAG, "[onItemClick]");

        // Second step of the slot chain: the type chosen in ActionSelectDialog arrives as
        // "actionTypeCode" and opens an ActionInputDialog for that type, with the slot index
        // passed as "position".
        if (f instanceof ActionSelectDialog) {
            int actTypeCode = args.getInt("actionTypeCode");
            CalvetiaContent.Action.ActionType actionType = CalvetiaContent.Action.ActionType
                    .fromCode(actTypeCode);
            Bundle bundle = new Bundle();
            bundle.putInt("position", actionIndex);
            ActionInputDialog dialog = ActionInputDialog.newInstance(actionType);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "actionInputDialog");
        } else if (f.getTag().equals("variables")) {
            int index = args.getInt("index");
            String varName = "{" + mVarNames.get(index) + "}";
            final EditText editText = (EditText) mVarInputTempTextView;
            editText.getText().replace(editText.getSelectionStart(), editText.getSelectionEnd(), varName);
        }
    }

    @Override
    public void onClickPositiveButton(DialogFragment f, Bundle args) {

        // Last step of the slot chain: "position" in the returned bundle picks the slot. That
        // slot's icon and label show the action type, its Action is built from the same bundle,
        // and its delete button becomes visible. A position outside 0 to 2 changes nothing.
        if (f instanceof ActionInputDialog) {
            CalvetiaContent.Action.ActionType actionType =
                    ((ActionInputDialog) f).getActionType();
            int index = args.getInt("position");
            switch (index) {
                case 0:
                    mActionIcon1.setImageResource(actionType.getIcon());
                    mActionName1.setText(actionType.getDisplayName());
                    mAction1 = Action.newInstanceFromBundle(args, actionType);
                    mDelBtn1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mActionIcon2.setImageResource(actionType.getIcon());
                    mActionName2.setText(actionType.getDisplayName());
                    mAction2 = Action.newInstanceFromBundle(args, actionType);
                    mDelBtn2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mActionIcon3.setImageResource(actionType.getIcon());
                    mActionName3.setText(actionType.getDisplayName());
                    mAction3 = Action.newInstanceFromBundle(args, actionType);
                    mDelBtn3.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * Cancelling a dialog leaves every slot as it was.
     */
    @Override
    public void onClickNegativeButton(DialogFragment f, Bundle args) {

    }

    /**
     * Shows the text of a string resource in a message dialog; the save checks use it for their
     * errors.
     */
    private void showMessageDialog(int resourceId) {
        MessageDisplayDialog_
                .builder()
                .message(getString(resourceId))
                .build()
                .show(getFragmentManager(), "");
    }

    /**
     * Click handler registered on the three slot views in onCreate; it ignores all other ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action1:
            case R.id.action2:
            case R.id.action3:
                onClickActionSelect(v);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a picker listing every built-in variable for the given text view. mVarNames is rebuilt
     * on each call in the same order as the rows, so row indexes from onItemClick match the names.
     * The "variables" tag is what onItemClick checks to send the click back to this picker's
     * logic.
     */
    public void showVariablesPopupMenu(TextView inputTextView) {
        LogUtil.d(TAG, "[showVariablesPopupMenu]");
        mVarInputTempTextView = inputTextView;

        List<IconWithText2Item> items = new ArrayList<IconWithText2Item>();
        mVarNames = new ArrayList<>();
        for (BuiltinVariable builtinVar : BuiltinVariable.values()) {

            IconWithText2Item item = new IconWithText2Item();
            // All variable rows share one icon; the name and description come from the
            // BuiltinVariable entry.
            item.icon = R.drawable.ic_build_black_48dp;
            item.name = builtinVar.getVarName();
            item.description = getString(builtinVar.getDescResId());
            items.add(item);
            mVarNames.add(item.name);
        }

        IconWithText2Dialog dialog = new IconWithText2Dialog();
        dialog.setTitle(getString(R.string.dialog_title_variable));
        dialog.setAdapter(new IconWithText2Adapter(this, items));
        dialog.show(getFragmentManager(), "variables");
    }
}
