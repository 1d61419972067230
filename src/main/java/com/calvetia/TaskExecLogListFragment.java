/*
 * Lists task execution log rows from the TaskLog content provider, newest first. A loader delivers
 * cursors that its callbacks swap into a CursorAdapter. The adapter builds each row in getView
 * from a LogItem read off the cursor, showing a trigger icon, a success or failure icon tinted
 * once per adapter, and up to three action icons. Tapping a row copies that row's fields into
 * arguments and opens HistoryDetailDialog. An inflated empty view with a "nothing" message covers
 * the no-rows case.
 */
package com.calvetia;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TaskExecLogListFragment extends ListFragment {

    public final static String TAG = TaskExecLogListFragment.class.getSimpleName();

    /**
     * Shared by the list rows and the click handler, so rows and the detail dialog show the same
     * year-month-day 24-hour hour:minute text.
     */
    static final SimpleDateFormat LOG_DATETIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    CursorAdapter mAdapter;

    private LoaderManager.LoaderCallbacks<Cursor> mCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            LogUtil.d(TAG, "[onCreateLoader]");
            // Sorts descending on the datetime column, so the newest log entry comes first.
            String sortOrder = "datetime desc ";
            // A null projection returns every column, which cursor2LogItem needs because it reads
            // nine columns by name.
            return new CursorLoader(getActivity(),
                    CalvetiaContent.TaskLog.CONTENT_URI, null, null, null, sortOrder);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            LogUtil.d(TAG, "[onLoaderReset]");
            // Detaches the adapter from the cursor the loader is about to release.
            mAdapter.swapCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            LogUtil.d(TAG, "[onLoadFinished]");
            // swapCursor does not close the previous cursor; the loader owns and closes it.
            mAdapter.swapCursor(data);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        // Show progress until the data is loaded, and a message if there is no data.
        setListShown(false);

        // The empty view has to be added to the list's parent so it is in the layout; setEmptyView
        // only switches visibility between it and the list.
        View emptyView = createEmptyView();
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        getListView().setEmptyView(emptyView);

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new TaskExecLogListAdapter(getActivity(), null, 2);
        setListAdapter(mAdapter);

        // Prepare the loader.
        LoaderManager loaderManager = getLoaderManager();
        // Loader id 0. initLoader reuses an existing loader with that id, for example after a
        // configuration change, instead of querying again.
        loaderManager.initLoader(0, null, mCallback);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        LogUtil.d(TAG, "[onListItemClick]");
        // getItem moves the adapter's cursor to this position, so cursor2LogItem reads the tapped
        // row.
        CursorWrapper selectedItem = (CursorWrapper) l.getAdapter().getItem(position);
        LogItem logItem = LogItem.cursor2LogItem(selectedItem);
        Bundle args = new Bundle();
        // The stored datetime is epoch milliseconds and is formatted with the same pattern as the
        // list rows.
        args.putString("datetime", LOG_DATETIME_FORMAT.format(new Date(logItem.datetime)));
        args.putString("taskname", logItem.taskName);
        args.putString("message", logItem.message);
        args.putInt("status", logItem.status);
        HistoryDetailDialog dialog = new HistoryDetailDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager() ,"dialog");
    }

    private View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_list, null);
        TextView textView = (TextView)view.findViewById(R.id.empty_message);
        textView.setText(R.string.history_nothing);
        return view;
    }

    // === Internal data types ===

    static class LogItem {
        public long taskId;
        public String taskName;
        public int triggerType;
        public long datetime;
        public int status;
        public String message;
        public int action1;
        public int action2;
        public int action3;

        /**
         * Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException if
         * any of the nine columns is missing.
         */
        public static LogItem cursor2LogItem(CursorWrapper cur) {
            LogItem item = new LogItem();
            item.taskId = cur.getLong(cur.getColumnIndexOrThrow("task_id"));
            item.taskName = cur.getString(cur.getColumnIndexOrThrow("task_name"));
            item.triggerType =
                    cur.getInt(cur.getColumnIndexOrThrow("trigger_type"));
            item.datetime = cur.getLong(cur.getColumnIndexOrThrow("datetime"));
            item.status = cur.getInt(cur.getColumnIndexOrThrow("status"));
            item.message = cur.getString(cur.getColumnIndexOrThrow("message"));
            item.action1 = cur.getInt(cur.getColumnIndexOrThrow("action_1"));
            item.action2 = cur.getInt(cur.getColumnIndexOrThrow("action_2"));
            item.action3 = cur.getInt(cur.getColumnIndexOrThrow("action_3"));
            return item;
        }
    }

    /**
     * Caches the seven child views of a row layout and is stored as the view's tag, so recycled
     * rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView triggerIcon;
        TextView datetimeView;
        TextView taskNameView;
        ImageView status;
        ImageView action1;
        ImageView action2;
        ImageView action3;

        public ViewHolder(View view) {
            triggerIcon = (ImageView) view.findViewById(R.id.trigger_icon);
            datetimeView = (TextView) view.findViewById(R.id.date);
            taskNameView = (TextView) view.findViewById(R.id.task_name);
            status = (ImageView) view.findViewById(R.id.status);
            action1 = (ImageView) view.findViewById(R.id.action_1);
            action2 = (ImageView) view.findViewById(R.id.action_2);
            action3 = (ImageView) view.findViewById(R.id.action_3);
        }
    }

    // === adapters. ===

    public class TaskExecLogListAdapter extends CursorAdapter {

        /**
         * Tinted once per adapter, and the same two Drawable instances are reused for every row.
         */
        private Drawable failColor;
        private Drawable successColor;

        public TaskExecLogListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);

            // The icon is wrapped so the tint applies on all API levels; SRC_IN paints the tint
            // colour only where the icon is opaque.
            failColor = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_black_24dp));
            DrawableCompat.setTint(failColor, ContextCompat.getColor(getActivity(), R.color.attention));
            DrawableCompat.setTintMode(failColor, PorterDuff.Mode.SRC_IN);

            successColor = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_circle_black_24dp));
            DrawableCompat.setTint(successColor, ContextCompat.getColor(getActivity(), R.color.accent));
            DrawableCompat.setTintMode(successColor, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            LogUtil.d(TAG, "[bindView]");
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LogUtil.d(TAG, "[newView]");
            return null;
        }

        /**
         * Overriding getView directly bypasses newView and bindView, so all row building happens
         * here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            CursorWrapper item = (CursorWrapper) getItem(position);
            LogItem logItem = LogItem.cursor2LogItem(item);

            ViewHolder holder = null;
            // A recycled row brings its holder back via the tag. Every view is set again below, so
            // no values are left over from its previous row.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_log_list, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The stored integer trigger code is turned back into the enum to find its icon.
            TriggerType triggerTypeEnum = TriggerType.fromCode(logItem.triggerType);
            holder.triggerIcon.setImageResource(triggerTypeEnum.getIcon());

            holder.datetimeView.setText(LOG_DATETIME_FORMAT.format(new Date(logItem.datetime)));

            holder.taskNameView.setText(logItem.taskName);

            // A status of 0 means success; any other value shows the failure icon.
            if (logItem.status != 0) {
                holder.status.setImageDrawable(failColor);
            } else {
                holder.status.setImageDrawable(successColor);
            }

            // Action code 0 means no action. Resource id 0 clears the ImageView, so an empty slot
            // shows nothing instead of a stale icon.
            int action1ResId = (logItem.action1 != 0) ?
                    ActionType.fromCode(logItem.action1).getIcon() : 0;
            holder.action1.setImageResource(action1ResId);

            int action2ResId = (logItem.action2 != 0) ?
                    ActionType.fromCode(logItem.action2).getIcon() : 0;
            holder.action2.setImageResource(action2ResId);

            int action3ResId = 0;
            if (logItem.action3 != 0) {
                action3ResId = ActionType.fromCode(logItem.action3).getIcon();
            }
            holder.action3.setImageResource(action3ResId);

            return view;
        }
    }

}
