package com.calvetia;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calvetia.adapter.IconWithText2Adapter;
import com.calvetia.adapter.IconWithText2Item;
import com.calvetia.adapter.LimitAdapter;
import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.CalvetiaContent.Tasks.State;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.content.Limit;
import com.calvetia.content.Task;
import com.calvetia.content.Trigger;
import com.calvetia.fragment.dialog.ActionInputDialog;
import com.calvetia.fragment.dialog.ActionSelectDialog;
import com.calvetia.fragment.dialog.IconWithText2Dialog;
import com.calvetia.fragment.dialog.LimitDialog;
import com.calvetia.fragment.dialog.LimitSelectDialog;
import com.calvetia.fragment.dialog.MessageDisplayDialog_;
import com.calvetia.fragment.dialog.TriggerInputDialog;
import com.calvetia.fragment.dialog.TriggerSelectDialog;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentListener;
import com.m2.dialog.DialogFragmentOnItemClickListener;
import com.m2.enums.Flg;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Task editor: the user names a task, picks its trigger, fills up to three action slots, adds
 * limits and sets the repeat flag. A task id extra opens an existing task for editing; without it
 * a new task is made, optionally prefilled from the other extras.
 */
@EActivity(R.layout.activity_task_add)
public class TaskAddActivity extends BaseActivity
        implements DialogFragmentOnItemClickListener, DialogFragmentListener {

    private static final String TAG = TaskAddActivity.class.getSimpleName();

    /** Id of the task to edit; 0 (no extra) means a new task. */
    @Extra
    long taskId;
    @Extra
    String name;
    @Extra
    String description;
    /** Trigger JSON prefilling a new task. */
    @Extra
    String trigger;
    /** Action JSON prefilling the first slot of a new task. */
    @Extra
    String actionOne;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.activity_task_add_name)
    EditText mTaskName;
    @ViewById(R.id.activity_task_add_description)
    EditText mTaskDescription;
    @ViewById(R.id.trigger)
    View mTriggerView;
    @ViewById(R.id.activity_task_add_limits)
    LinearLayout mLimitList;
    @ViewById(R.id.activity_task_add_limit_add)
    View mLimitAddView;
    @ViewById(R.id.activity_task_add_repeat)
    Switch mRepeat;

    ImageView mTriggerIcon;
    TextView mTriggerName;
    ImageView[] mActionIcons = new ImageView[3];
    TextView[] mActionNames = new TextView[3];
    ImageButton[] mDelBtns = new ImageButton[3];

    /**
     * A null action means the slot is empty; save skips nulls, so the stored list keeps slot order
     * without gaps.
     */
    Action[] mActions = new Action[3];
    Trigger mTrigger;
    List<Limit> mLimits = new ArrayList<>();
    /** The task being edited, or null for a new task. */
    Task mTask;

    /**
     * Slot (0 to 2) whose card was tapped last; it travels to the input dialog as "position" so
     * the result lands in the same slot.
     */
    int actionIndex = 0;
    /** Index in mLimits the limit dialog fills; mLimits.size() adds a new limit. */
    int limitIndex = 0;
    private TextView mVarInputTempTextView;
    private List<String> mVarNames;

    @AfterViews
    void initViews() {
        LogUtil.d(TAG, "[initViews] taskId: " + taskId);
        setSupportActionBar(mToolbar);

        mTriggerIcon = (ImageView) mTriggerView.findViewById(R.id.card_actrigger_icon);
        mTriggerName = (TextView) mTriggerView.findViewById(R.id.card_actrigger_name);
        mTriggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TriggerSelectDialog().show(getFragmentManager(), "");
            }
        });

        int[] actionViewIds = {R.id.action1, R.id.action2, R.id.action3};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            View action = findViewById(actionViewIds[i]);
            mActionIcons[i] = (ImageView) action.findViewById(R.id.card_actrigger_icon);
            mActionNames[i] = (TextView) action.findViewById(R.id.card_actrigger_name);
            mDelBtns[i] = (ImageButton) action.findViewById(R.id.card_actrigger_del);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionIndex = index;
                    new ActionSelectDialog().show(getFragmentManager(), "");
                }
            });
            // Reset the slot to its empty look and clear its action, so save no longer includes it.
            mDelBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAction(index, null);
                }
            });
        }

        mLimitAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLimitSelectDialog(mLimits.size());
            }
        });

        if (taskId > 0) {
            mTask = mTaskManager.getTask(taskId);
            mTaskName.setText(mTask.name);
            mTaskDescription.setText(mTask.description);
            setTrigger(mTask.trigger);
            // The stored actions are already in slot order, at most three.
            for (int i = 0; i < mTask.actions.size() && i < 3; i++) {
                setAction(i, mTask.actions.get(i));
            }
            mLimits.addAll(mTask.limits);
            mRepeat.setChecked(mTask.repeat == Flg.ON);
        } else {
            mTaskName.setText(name);
            mTaskDescription.setText(description);
            if (!TextUtils.isEmpty(trigger)) {
                setTrigger(Trigger.fromJson(trigger));
            }
            if (!TextUtils.isEmpty(actionOne)) {
                setAction(0, Action.fromJson(actionOne));
            }
        }
        refreshLimitList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_task_add, menu);
        return true;
    }

    /**
     * Requires a non-empty task name, a trigger and at least one filled slot; otherwise a message
     * dialog is shown and nothing is saved. A new task is added and started; an edited task is
     * updated and, if it was running, restarted with its new settings.
     */
    public void onClickMenuSave(MenuItem item) {
        LogUtil.d(TAG, "[onClickMenuSave]");

        String taskName = mTaskName.getText().toString();
        if (TextUtils.isEmpty(taskName)) {
            showMessageDialog(getString(R.string.dialog_message_required_taskname));
        } else if (mTrigger == null) {
            showMessageDialog(getString(R.string.dialog_message_required_trigger));
        } else if (mActions[0] == null && mActions[1] == null && mActions[2] == null) {
            showMessageDialog(getString(R.string.dialog_message_required_action));
        } else {
            Task task = new Task();
            task.name = taskName;
            task.description = mTaskDescription.getText().toString();
            task.trigger = mTrigger;
            task.triggerType = mTrigger.getTriggerType();
            task.repeat = mRepeat.isChecked() ? Flg.ON : Flg.OFF;
            for (Action action : mActions) {
                if (action != null) task.actions.add(action);
            }
            task.limits.addAll(mLimits);

            if (mTask == null) {
                task.state = State.STOP;
                long newTaskId = mTaskManager.addTask(task);
                mTaskManager.start(newTaskId);
            } else {
                task.taskId = mTask.taskId;
                // updateTask inserts the children as they are, so they must carry the task id.
                for (Action action : task.actions) action.taskId = task.taskId;
                for (Limit limit : task.limits) limit.taskId = task.taskId;
                // A running task is stopped under its old trigger first, so that trigger's
                // service or geofence is released, then started again with the new settings.
                boolean running = mTaskManager.isRunningTask(task.taskId);
                if (running) {
                    mTaskManager.stop(task.taskId);
                }
                task.state = running ? State.STOP : mTask.state;
                mTaskManager.updateTask(task);
                if (running) {
                    mTaskManager.start(task.taskId);
                }
            }
            finish();
        }
    }

    private void setTrigger(Trigger trigger) {
        mTrigger = trigger;
        TriggerType type = trigger.getTriggerType();
        mTriggerIcon.setImageResource(type.getIcon());
        mTriggerName.setText(type.getDisplayName());
    }

    /**
     * Shows the action in the slot, or the empty look for null.
     */
    private void setAction(int index, Action action) {
        mActions[index] = action;
        if (action == null) {
            mDelBtns[index].setVisibility(View.INVISIBLE);
            mActionIcons[index].setImageResource(R.drawable.ic_add_black_48dp);
            mActionNames[index].setText(getString(R.string.label_noselected));
        } else {
            mDelBtns[index].setVisibility(View.VISIBLE);
            mActionIcons[index].setImageResource(action.getType().getIcon());
            mActionNames[index].setText(action.getType().getDisplayName());
        }
    }

    /**
     * Rebuilds the limit rows: a tap changes that limit, a long tap removes it.
     */
    private void refreshLimitList() {
        mLimitList.removeAllViews();
        CalvetiaContent.Limit.LimitType[] types = new CalvetiaContent.Limit.LimitType[mLimits.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = mLimits.get(i).getType();
        }
        LimitAdapter adapter = new LimitAdapter(this, types);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View row = adapter.getView(i, null, mLimitList);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLimitSelectDialog(index);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLimits.remove(index);
                    refreshLimitList();
                    return true;
                }
            });
            mLimitList.addView(row);
        }
    }

    private void showLimitSelectDialog(int index) {
        limitIndex = index;
        new LimitSelectDialog().show(getFragmentManager(), "");
    }

    @Override
    public void onItemClick(DialogFragment f, Bundle args) {
        LogUtil.d(TAG, "[onItemClick]");

        if (f instanceof TriggerSelectDialog) {
            TriggerType triggerType = TriggerType.fromCode(args.getInt("triggerTypeCode"));
            TriggerInputDialog dialog = TriggerInputDialog.newInstance(triggerType);
            if (dialog == null) {
                // This trigger takes no input.
                setTrigger(triggerType.newInstance());
            } else {
                // The current settings prefill the dialog when the same trigger type is chosen.
                if (mTrigger != null && mTrigger.getTriggerType() == triggerType) {
                    dialog.setArguments(mTrigger.getBundle());
                }
                dialog.show(getFragmentManager(), "triggerInputDialog");
            }
        } else if (f instanceof ActionSelectDialog) {
            CalvetiaContent.Action.ActionType actionType = CalvetiaContent.Action.ActionType
                    .fromCode(args.getInt("actionTypeCode"));
            Action current = mActions[actionIndex];
            Bundle bundle = (current != null && current.getType() == actionType)
                    ? current.getBundle2() : new Bundle();
            bundle.putInt(ActionInputDialog.ARGS_KEY_ACTION_INDEX, actionIndex);
            ActionInputDialog dialog = ActionInputDialog.newInstance(actionType);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "actionInputDialog");
        } else if (f instanceof LimitSelectDialog) {
            CalvetiaContent.Limit.LimitType limitType = CalvetiaContent.Limit.LimitType
                    .fromCode(args.getString(LimitSelectDialog.BUNDLE_KEY_LIMIT_TYPE));
            Limit current = limitIndex < mLimits.size() ? mLimits.get(limitIndex) : null;
            Bundle bundle = (current != null && current.getType() == limitType)
                    ? current.getBundle2() : new Bundle();
            bundle.putInt(LimitDialog.ARGS_KEY_LIMIT_INDEX, limitIndex);
            LimitDialog dialog = LimitDialog.newInstance(limitType);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "limitDialog");
        } else if ("variables".equals(f.getTag())) {
            int index = args.getInt("index");
            // Variables are inserted wrapped in braces, e.g. a name "YEAR" becomes "{YEAR}".
            String varName = "{" + mVarNames.get(index) + "}";
            final EditText editText = (EditText) mVarInputTempTextView;
            // Replaces the selected text, or inserts at the cursor when the selection is empty.
            editText.getText().replace(editText.getSelectionStart(), editText.getSelectionEnd(), varName);
        }
    }

    @Override
    public void onClickPositiveButton(DialogFragment f, Bundle args) {

        if (f instanceof TriggerInputDialog) {
            String errMsg = args.getString(TriggerInputDialog.BUNDLE_KEY_ERR_MSG);
            if (!TextUtils.isEmpty(errMsg)) {
                showMessageDialog(errMsg);
                return;
            }
            TriggerType triggerType = TriggerType.fromCode(
                    args.getInt(TriggerInputDialog.BUNDLE_KEY_TRIGGER_TYPE_CODE));
            setTrigger(Trigger.setValue(triggerType.newInstance(), args));
        } else if (f instanceof ActionInputDialog) {
            String errMsg = args.getString(ActionInputDialog.BUNDLE_KEY_ERR_MSG);
            if (!TextUtils.isEmpty(errMsg)) {
                showMessageDialog(errMsg);
                return;
            }
            CalvetiaContent.Action.ActionType actionType = ((ActionInputDialog) f).getActionType();
            // Index comes back from the arguments set in onItemClick; values outside 0 to 2 are
            // ignored.
            int index = args.getInt(ActionInputDialog.ARGS_KEY_ACTION_INDEX);
            if (index >= 0 && index < 3) {
                setAction(index, Action.newInstanceFromBundle(args, actionType));
            }
        } else if (f instanceof LimitDialog) {
            CalvetiaContent.Limit.LimitType limitType =
                    f.getClass().getAnnotation(com.calvetia.annotation.LimitType.class).value();
            Limit limit = Limit.newInstanceFromBundle(args, limitType);
            int index = args.getInt(LimitDialog.ARGS_KEY_LIMIT_INDEX);
            if (index < mLimits.size()) {
                mLimits.set(index, limit);
            } else {
                mLimits.add(limit);
            }
            refreshLimitList();
        }
    }

    @Override
    public void onClickNegativeButton(DialogFragment f, Bundle args) {

    }

    private void showMessageDialog(String message) {
        MessageDisplayDialog_
                .builder()
                .message(message)
                .build()
                .show(getFragmentManager(), "");
    }

    /**
     * Lists every built-in variable, then the variables of the chosen trigger; the list index
     * chosen in the dialog maps to mVarNames by the same order.
     */
    public void showVariablesPopupMenu(TextView inputTextView) {
        LogUtil.d(TAG, "[showVariablesPopupMenu]");
        // Kept so the chosen variable can be written into this field when the dialog reports a
        // click.
        mVarInputTempTextView = inputTextView;

        List<IconWithText2Item> items = new ArrayList<IconWithText2Item>();
        mVarNames = new ArrayList<>();
        for (BuiltinVariable builtinVar : BuiltinVariable.values()) {
            IconWithText2Item item = new IconWithText2Item();
            item.icon = R.drawable.ic_build_black_48dp;
            item.name = builtinVar.getVarName();
            item.description = getString(builtinVar.getDescResId());
            items.add(item);
            mVarNames.add(item.name);
        }
        if (mTrigger != null) {
            TriggerType triggerType = mTrigger.getTriggerType();
            String[] vars = triggerType.getVariables();
            int[] descs = triggerType.getVarDescriptions();
            for (int i = 0; i < vars.length; i++) {
                IconWithText2Item item = new IconWithText2Item();
                item.icon = triggerType.getIcon();
                item.name = vars[i];
                item.description = getString(descs[i]);
                items.add(item);
                mVarNames.add(item.name);
            }
        }

        IconWithText2Dialog dialog = new IconWithText2Dialog();
        dialog.setTitle(getString(R.string.dialog_title_variable));
        dialog.setAdapter(new IconWithText2Adapter(this, items));
        dialog.show(getFragmentManager(), "variables");
    }
}
