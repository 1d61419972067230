/*
 * Shows every task row from the task content provider in a list and lets the user start, stop,
 * run, copy and delete tasks. Rows reach the list through a CursorLoader and a CursorAdapter. Each
 * row's switch starts or stops its task, and its popup menu runs, copies or queues a delete. Popup
 * deletes and the long-press multi-select mode share checkedTaskIdList: ids are collected first, a
 * confirmation dialog is shown, and deleteTasks or cancelDelete then acts on or trims that list.
 * On Lollipop or later without usage-stats access, each loaded task that has an app trigger and is
 * started gets stopped.
 */
package com.calvetia;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetia.content.Action;
import com.calvetia.content.CalvetiaContent.Tasks;
import com.calvetia.content.Limit;
import com.calvetia.fragment.dialog.MessageDisplayDialog_;
import com.calvetia.fragment.dialog.RecommendUpgradeDialog_;
import com.calvetia.model.ServiceManager;
import com.calvetia.model.TaskManager;
import com.calvetia.util.LogUtil;
import com.m2.enums.Flg;
import com.m2.util.AndroidUtil;
import com.m2.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment extends ListFragment implements AbsListView.MultiChoiceModeListener {

    public static final String TAG = TaskListFragment.class.getSimpleName();


    CursorAdapter mAdapter;
    TaskManager taskManager;
    ServiceManager serviceManager;

    /**
     * Task ids queued for deletion, filled by checks in the multi-select mode and by the popup
     * delete. deleteTasks empties it, and so does the end of the action mode.
     */
    List<Long> checkedTaskIdList;
    /** The id the last popup delete added to checkedTaskIdList. */
    Long popupDeleteTaskId;


    /**
     * Callbacks for loader 0: they build the query, hand each result cursor to mAdapter, and drop
     * it on reset.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCallback =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    LogUtil.d(TAG + ".mCallback", "[onCreateLoader]");
                    // Null projection, selection, arguments and sort order return every column of
                    // every task row in the provider's default order. bindView relies on the _id,
                    // name, trigger, state, description and repeat columns.
                    return new CursorLoader(
                            getActivity(),
                            Tasks.CONTENT_URI,
                            null,
                            null,
                            null,
                            null
                    );
                }
                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    LogUtil.d(TAG + ".mCallback", "[onLoaderReset]");
                    // Detaches the cursor so the list stops reading it before the loader releases
                    // it.
                    mAdapter.swapCursor(null);
                }
                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    LogUtil.d(TAG + ".mCallback", "[onLoadFinished]");
                    // swapCursor leaves the previous cursor open, because the loader owns and
                    // closes it.
                    mAdapter.swapCursor(data);

                    // for stop app trigger when usage stat is not allowed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && !AndroidUtil.isUsageStatsAllowed(getActivity())
                            && data.getCount() > 0
                            ) {
                        LogUtil.d(TAG + ".mCallback", "[onLoadFinished] usagestats: allowed" + data.getCount());
                        boolean flg = false;
                        // This moves the same cursor the adapter holds, and the loop walks every
                        // row.
                        data.moveToFirst();
                        do {
                            long taskId = data.getLong(data.getColumnIndex("_id"));
                            Tasks.State state = Tasks.State.fromCode(data.getInt(data.getColumnIndex("state")));
                            Tasks.TriggerType trigger = Tasks.TriggerType.fromCode(data.getInt(data.getColumnIndex("trigger")));
                            LogUtil.d(TAG, "taskId: " + taskId
                                    + ", trigger: " + trigger.name()
                                    + ", state: " + state.name());
                            // Example: of two rows with an APP trigger, one started and one in
                            // another state, only the started one is stopped and flg turns true.
                            if (trigger == Tasks.TriggerType.APP && state == Tasks.State.START) {
                                taskManager.stop(taskId);
                                flg = true;
                            }
                        } while (data.moveToNext());
                        // One dialog covers the whole pass, however many tasks were stopped.
                        if (flg) {
                            MessageDisplayDialog_.builder()
                                    .message(getString(R.string.msg_info_enable_usagestats))
                                    .build()
                                    .show(getActivity().getFragmentManager(), "");
                        }
                    }

                }
            };

    /**
     * Builds the view shown when the list has no rows, with the no-tasks text in its empty_message
     * view. It is inflated without a parent, so onActivityCreated must add it to the hierarchy.
     */
    private View createEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.empty_list, null);
        TextView messageView = (TextView) rootView.findViewById(R.id.empty_message);
        messageView.setText(R.string.task_nothing);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onActivityCreated]");

        super.onActivityCreated(savedInstanceState);

        // progress bar
        setListShown(false);

        // empty view
        View emptyView = createEmptyView();
        // setEmptyView only toggles visibility, so the empty view must sit in the list's parent to
        // appear at all.
        ViewGroup root = (ViewGroup)this.getListView().getParent();
        root.addView(emptyView);
        this.getListView().setEmptyView(emptyView);

        // These are set before the adapter and loader exist, since bindView, the menus and
        // onLoadFinished read them.
        checkedTaskIdList = new ArrayList<>();
        serviceManager = new ServiceManager(getActivity());
        taskManager = new TaskManager(getActivity());

        // The adapter starts with no cursor, and onLoadFinished supplies one. The observer flag
        // makes the adapter react to content changes on its cursor.
        mAdapter = new TaskListAdapter(
                getActivity(),
                null,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );
        setListAdapter(mAdapter);


        LoaderManager lm = getLoaderManager();
        // initLoader reuses an existing loader 0, for example across configuration changes, and
        // delivers its last result to mCallback.
        lm.initLoader(0, null, mCallback);

        // A long press enters the contextual action mode, and this fragment receives its
        // callbacks.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(this);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        LogUtil.d(TAG, "[onListItemClick]");
        // getItem returns the adapter's cursor moved to this position, so the _id read here
        // belongs to the tapped row.
        CursorWrapper curWrapper = (CursorWrapper)mAdapter.getItem(position);
        long taskId = curWrapper.getLong(curWrapper.getColumnIndexOrThrow("_id"));

        TaskAddActivity_.intent(getActivity())
                .taskId(taskId)
                .start();
    }

    // ActionMode.Callback
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "[onPrepareActionMode]");
        return true;
    }

    // ActionMode.Callback
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        LogUtil.d(TAG, "[onDestroyActionMode]");
        // Leaving the action mode empties the whole list, including any id a popup delete put
        // there.
        checkedTaskIdList.clear();
    }

    // ActionMode.Callback
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "[onCreateActionMode]");
        // setTitle shows the checked count and leaves the title unchanged at zero.
        getActivity().getMenuInflater().inflate(R.menu.menu_home_selected, menu);
        setTitle(mode);
        return true;
    }

    // ActionMode.Callback
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LogUtil.d(TAG, "[onActionItemClicked]");
        switch (item.getItemId()){
            case R.id.menu_item_delete:
                // This only opens the confirmation. The checked ids stay in checkedTaskIdList for
                // deleteTasks or cancelDelete.
                showDeleteConfirmDialog();
                break;
            default:
                break;
        }
        // Returning true marks every item as handled, including unknown ones.
        return true;
    }

    // MultiChoiceModeListener
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        LogUtil.d(TAG, "[onItemCheckedStateChanged]");

        // Positions at or beyond the adapter's current count are ignored.
        if (position < mAdapter.getCount()) {

            CursorWrapper curWrapper = (CursorWrapper)mAdapter.getItem(position);
            if (curWrapper.getCount() > 0) {
                // Column 0 is read as the task id here, while the other methods look up _id by
                // name.
                long taskId = curWrapper.getLong(0);
                if (checked) {
                    if (!(checkedTaskIdList.contains(taskId))) {
                        checkedTaskIdList.add(taskId);
                    }
                } else {
                    // The contains checks keep duplicates out and make unchecking an absent id a
                    // no-op. taskId is a primitive long, so remove boxes it and removes by value,
                    // not by index.
                    if (checkedTaskIdList.contains(taskId)) {
                        checkedTaskIdList.remove(taskId);
                    }
                }
                // The count comes from the ListView, not from checkedTaskIdList.
                setTitle(mode);
            }
        }
    }


    /**
     * Binds each task row: trigger icon, name, description, state styling, repeat icon, a
     * start/stop switch, up to three action icons, one limit icon and a popup menu. Rows are
     * recycled, so bindView sets or clears each of these on every call.
     */
    private class TaskListAdapter extends CursorAdapter {

        public TaskListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        /**
         * Called from the row switch. It starts the task through TaskManager and then shows a
         * toast.
         */
        void startTask(long taskId) {
            taskManager.start(taskId);
            showToast(R.string.msg_info_task_start);
        }

        void stopTask(long taskId) {
            taskManager.stop(taskId);
            showToast(R.string.msg_info_task_stop);
        }


        @Override
        public void bindView(View view, Context context, Cursor cur) {
            LogUtil.d(TAG, "[bindView]");

            // The id is final so the switch and popup listeners can capture this row's id.
            final long taskId = cur.getLong(cur.getColumnIndex("_id"));
            String name = cur.getString(cur.getColumnIndex("name"));
            int trigger = cur.getInt(cur.getColumnIndex("trigger"));

            // task type icon
            ImageView iconView = (ImageView)view.findViewById(R.id.item_task_list_icon);
            // task name
            TextView nameView = (TextView)view.findViewById(R.id.item_task_list_name);
            // task description
            TextView descView = (TextView)view.findViewById(R.id.item_task_list_desc);
            // for repeat
            ImageView rptIcView = (ImageView)view.findViewById(R.id.item_task_list_icon_repeat);
            // for task action icon
            ImageView icAct1View = (ImageView)view.findViewById(R.id.item_task_list_icon_action_1);
            ImageView icAct2View = (ImageView)view.findViewById(R.id.item_task_list_icon_action_2);
            ImageView icAct3View = (ImageView)view.findViewById(R.id.item_task_list_icon_action_3);
            ImageView icLmt1View = (ImageView)view.findViewById(R.id.item_task_list_icon_limit_1);
            // task state
            Switch onSwitch = (Switch)view.findViewById(R.id.item_task_list_switch);
            ImageView moreView = (ImageView)view.findViewById(R.id.item_task_list_icon_more);

            // exec getIcon
            iconView.setImageResource(Tasks.TriggerType.fromCode(trigger).getIcon());

            nameView.setText(name);

            String desc = cur.getString(cur.getColumnIndex("description"));
            // Null or empty descriptions show the no_description text instead.
            if (TextUtils.isEmpty(desc)) {
                desc = getString(R.string.no_description);
            }
            descView.setText(desc);

            // task state
            int state = cur.getInt(cur.getColumnIndex("state"));

            // task name color and icon color
            float alpha;
            int textColor;
            int descColor;
            // Started tasks get primary and secondary text colors and 0.7 alpha on every icon. Any
            // other state gets the disabled color for both texts and 0.3 alpha.
            if (state == Tasks.State.START.getCode()) {

                alpha = 0.7f;
                textColor = getResources().getColor(R.color.textColorPrimary);
                descColor = getResources().getColor(R.color.textColorSecondary);

                nameView.setTextColor(textColor);
                descView.setTextColor(descColor);

                icAct1View.setAlpha(alpha);
                icAct2View.setAlpha(alpha);
                icAct3View.setAlpha(alpha);
                icLmt1View.setAlpha(alpha);
                rptIcView.setAlpha(alpha);
                iconView.setAlpha(alpha);
            } else {

                alpha = 0.3f;
                textColor = getResources().getColor(R.color.textColorDisabled);
                descColor = getResources().getColor(R.color.textColorDisabled);

                nameView.setTextColor(textColor);
                descView.setTextColor(descColor);

                icAct1View.setAlpha(alpha);
                icAct2View.setAlpha(alpha);
                icAct3View.setAlpha(alpha);
                icLmt1View.setAlpha(alpha);
                rptIcView.setAlpha(alpha);
                iconView.setAlpha(alpha);
            }

            // repeat
            String repeat = cur.getString(cur.getColumnIndex("repeat"));
            // The repeat icon appears only when the stored repeat string equals Flg.ON's code.
            // Resource 0 clears the image.
            rptIcView.setImageResource(
                    repeat.equals(Flg.ON.getCode()) ? R.drawable.ic_replay_black_48dp : 0
            );

            // switch
            onSwitch.setOnCheckedChangeListener(null);
            onSwitch.setChecked(state == Tasks.State.START.getCode());
            // From here on, a toggle starts the task when checked and stops it when unchecked.
            onSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtil.d(TAG, "[onCheckedChanged]");
                    if (isChecked) {
                        startTask(taskId);

                    } else {
                        stopTask(taskId);
                    }
                }
            });

            // set task action icon
            List<Action> actions = taskManager.getActions(taskId);
            // Empty slots are cleared with 0, so a recycled view shows no other task's icon.
            if (actions.size() > 0) {
                // Icons follow list order, and a fourth or later action gets no icon.
                icAct1View.setImageResource(actions.get(0).getType().getIcon());
            } else {
                icAct1View.setImageResource(0);
            }
            if (actions.size() > 1) {
                icAct2View.setImageResource(actions.get(1).getType().getIcon());
            } else {
                icAct2View.setImageResource(0);
            }
            if (actions.size() > 2) {
                icAct3View.setImageResource(actions.get(2).getType().getIcon());
            } else {
                icAct3View.setImageResource(0);
            }
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_task, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_run:
                                    // runActions runs on a background thread, and getActivity is
                                    // read there when the thread runs.
                                    new Thread() {
                                        public void run() {
                                            taskManager.getTask(taskId).runActions(getActivity());
                                        }
                                    }.start();
                                    break;
                                case R.id.menu_delete_task:
                                    // The id joins the shared delete list and is remembered so
                                    // cancelDelete can take back just this one.
                                    checkedTaskIdList.add(taskId);
                                    popupDeleteTaskId = taskId;
                                    showDeleteConfirmDialog();
                                    break;
                                case R.id.menu_copy_task:
                                    HomeActivity act = (HomeActivity)getActivity();
                                    // When the activity reports that an upgrade is needed, the
                                    // upgrade dialog shows and no copy is made.
                                    if (act.needsUpgradeBeforeOperation()) {
                                        RecommendUpgradeDialog_.builder()
                                                .build()
                                                .show(getActivity().getFragmentManager(), "rec_upgrade");
                                    } else {
                                        taskManager.copyTask(taskId, null);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            return true;
                        }
                    });
                }
            });

            // Only the first limit's icon is shown, and having no limits clears it.
            List<Limit> limits = taskManager.getLimits(taskId);
            if (!limits.isEmpty()) {
                icLmt1View.setImageResource(limits.get(0).getType().getIcon());

            } else {
                icLmt1View.setImageResource(0);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LogUtil.d(TAG, "[newView]");
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating against parent without attaching keeps the parent's layout parameters and
            // leaves adding the row to the ListView.
            return inflater.inflate(R.layout.item_task_list, parent, false);
        }

        void showToast(int resId) {
            // Uses the context the adapter holds in mContext.
            Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The title is the ListView's checked count followed by the task_selected_count text; for
     * example, 3 checked gives "3" plus that text. At zero the title is left as it was.
     */
    private void setTitle(ActionMode mode) {
        LogUtil.d(TAG, "[setTitle]");

        final int count = this.getListView().getCheckedItemCount();

        if (count > 0) {
            mode.setTitle(count + getResources().getString(R.string.task_selected_count));
        }
    }

    /**
     * Shows the confirmation with a negative button and changes no data itself.
     */
    void showDeleteConfirmDialog() {
        MessageDisplayDialog_.builder()
                .message(getString(R.string.msg_conf_delete))
                .negativeButtonEnable(true)
                .build()
                .show(getActivity().getFragmentManager(), "");
    }


    /**
     * A cancelled delete takes back the id a popup delete added, so the next confirmation does not
     * delete that task; ids checked in the multi-select mode stay.
     */
    public void cancelDelete() {
        // With no popup delete pending the id is null, and remove finds nothing, since only boxed
        // non-null ids are ever added.
        checkedTaskIdList.remove(popupDeleteTaskId);
        popupDeleteTaskId = null;
    }

    /**
     * Stops every queued task, deletes them all in one call, then empties the list. With nothing
     * queued it does nothing.
     */
    public void deleteTasks() {
        LogUtil.d(TAG, "[deleteTasks]");
        if (CollectionUtil.isNotEmpty(checkedTaskIdList)) {
            for (long taskId : checkedTaskIdList) {
                taskManager.stop(taskId);
            }
            taskManager.deleteTasks(checkedTaskIdList);
            checkedTaskIdList.clear();
        }
    }
}
