/*
 * Edits an action that turns another task on or off. onCreate binds the target's name and icon and
 * makes the name open SwitchTargetTaskSelectDialog. onCreateView restores the edited task id, the
 * target id and the status from the arguments. The picker reads its owner's mTaskManager and
 * mEditTaskId, and on a pick it writes mTargetTaskId, the name and the icon back into the owner.
 * getInputData reports the target and status, or returns null while no target is set.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Task;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;

import java.util.List;

public class SwitchActionInputDialog extends ActionInputDialog {

    private static final String TAG = SwitchActionInputDialog.class.getSimpleName();

    /**
     * Created in onCreate; onCreateView and the picker dialog both read it, so they depend on
     * onCreate having run.
     */
    TaskManager mTaskManager;

    long mEditTaskId;
    long mTargetTaskId;
    TextView mTargetTaskName;
    ImageView mIconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        view = getBodyView();

        // This is the same id as mTargetTaskName, so the name label itself is what opens the
        // picker.
        View layout = view.findViewById(R.id.dialog_action_switch_target_task_name);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskSelectDialog();
            }
        });
        mTargetTaskName = (TextView) view.findViewById(R.id.dialog_action_switch_target_task_name);
        mIconView = (ImageView) view.findViewById(R.id.dialog_action_switch_target_task_icon);

        mTaskManager = new TaskManager(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();

        if (args != null) {

            // getLong returns 0 for a missing key, so nothing is restored unless a positive
            // task_id is present.
            long taskId = args.getLong("task_id");
            LogUtil.d(TAG, "TASG   " + taskId);

            if (taskId > 0) {

                mEditTaskId = taskId;

                long targetTaskId = args.getLong("target_task_id");

                if (targetTaskId > 0) {

                    mTargetTaskId = targetTaskId;

                    // mTargetTaskId is already set at this point. If getTask yields null, the
                    // name, icon and radio buttons keep their layout defaults while the id still
                    // holds the old target.
                    Task task = mTaskManager.getTask(mTargetTaskId);

                    if (task != null) {
                        mTargetTaskName.setText(task.name);
                        mIconView.setImageResource(task.triggerType.getIcon());

                        // A missing status reads as false and checks the off button.
                        if (args.getBoolean("status")) {
                            RadioButton radioButton = (RadioButton) view.findViewById(R.id.dialog_action_switch_status_on);

                            radioButton.setChecked(true);
                        } else {
                            RadioButton radioButton = (RadioButton) view.findViewById(R.id.dialog_action_switch_status_off);

                            radioButton.setChecked(true);
                        }
                    }

                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.SWITCH;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_action_switch);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_switch;
    }

    @Override
    protected Bundle getInputData() {

        RadioGroup statusRadioGrp = (RadioGroup) view.findViewById(R.id.dialog_action_switch_status);

        // The status is true only when the on button is checked; checking off, or checking
        // nothing, gives false.
        boolean status = statusRadioGrp.getCheckedRadioButtonId() == R.id.dialog_action_switch_status_on;

        Bundle bundle = null;

        // mTargetTaskId stays 0 until it is restored or picked, so a null bundle means no target
        // was chosen.
        if (mTargetTaskId > 0) {
            bundle = new Bundle();
            bundle.putLong("target_task_id", mTargetTaskId);
            bundle.putBoolean("status", status);
        }

        return bundle;

    }

    /**
     * アクション実行対象のタスク選択ダイアログの表示
     */
    private void showTaskSelectDialog() {

        SwitchTargetTaskSelectDialog dialog = new SwitchTargetTaskSelectDialog();
        // The target lets the picker reach this dialog through getTargetFragment, including after
        // the picker is recreated.
        dialog.setTargetFragment(this, 0);

        dialog.show(getFragmentManager(), "");

    }

    /**
     * アクション実行対象のタスク選択ダイアログ
     * A public static class, so that the framework can make it again when it restores the screen;
     * the dialog that opened it is its target.
     */
    public static class SwitchTargetTaskSelectDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The owner's onCreate must already have run, since the code below uses its
            // mTaskManager and widgets.
            final SwitchActionInputDialog owner = (SwitchActionInputDialog) getTargetFragment();

            List<Task> tasks = owner.mTaskManager.getTasks();

            // Drops the task being edited from the list, so the picker never offers that task as
            // its own target. The break right after remove stops the for-each from going on over a
            // list that has just changed.
            if (owner.mEditTaskId > 0) {
                int editTaskIndex = 0;
                for (Task t: tasks) {
                    if (t.taskId == owner.mEditTaskId) {
                        tasks.remove(editTaskIndex);
                        break;
                    }
                    editTaskIndex++;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.dialog_title_action_switch_select_task);

            // With no tasks left, the dialog shows only the message and the cancel button.
            if (tasks.isEmpty()) {
                builder.setMessage(R.string.task_nothing);
            } else {

                final TaskAdapter adapter = new TaskAdapter(getActivity(), 0, tasks);

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into the adapter, meaning the filtered list, so it
                        // matches the row that was tapped.
                        Task task = adapter.getItem(which);
                        owner.mTargetTaskId = task.taskId;
                        owner.mTargetTaskName.setText(task.name);
                        owner.mIconView.setImageResource(task.triggerType.getIcon());
                    }

                });

            }

            builder.setNegativeButton(android.R.string.cancel, null);

            return builder.create();

        }

    }

    /**
     * Reuses recycled rows, keeping a ViewHolder in each row's tag. Resource 0 is passed because
     * getView inflates item_task_select itself.
     */
    static class TaskAdapter extends ArrayAdapter<Task> {

        public TaskAdapter(Context context, int resource, List<Task> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_task_select, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Task task = getItem(position);
            holder.textView.setText(task.name);
            holder.iconView.setImageResource(task.triggerType.getIcon());

            return convertView;
        }

    }

    /**
     * Caches the two view lookups so that a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView iconView;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.text);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }

}
