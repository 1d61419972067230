/*
 * Shows three task log entries returned by TaskLogManager.selectLogs(3) in a fixed layout.
 * onCreate loads the entries before any view exists. Once the annotation-generated subclass has
 * inflated recent_history, afterViews fills the slots log1 to log3 in list order. Each slot gets
 * the task name, an icon looked up from the stored trigger code, and the formatted time.
 */
package com.calvetia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.TaskLog;
import com.calvetia.model.TaskLogManager;
import com.calvetia.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.recent_history)
public class RecentHistoryListFragment extends Fragment {
    public static final String TAG = RecentHistoryListFragment.class.getSimpleName();

    private TaskLogManager mTaskLogManager;
    private List<TaskLog> taskLogs;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskLogManager = new TaskLogManager(getActivity());
        // Loaded once per fragment creation, so afterViews can bind immediately; newer logs appear
        // only after the fragment is created again.
        taskLogs = mTaskLogManager.selectLogs(3);
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Plain delegation; the layout named in @EFragment is inflated by the generated subclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @AfterViews
    void afterViews() {
        // Assumes at least three entries: index 0 goes to log1, index 1 to log2 and index 2 to
        // log3, and get on a shorter list throws IndexOutOfBoundsException.
        bindLog(R.id.log1, taskLogs.get(0));
        bindLog(R.id.log2, taskLogs.get(1));
        bindLog(R.id.log3, taskLogs.get(2));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

    }

    private void bindLog(int id, TaskLog taskLog) {
        // taskLog.date is read as epoch milliseconds and shown in the default locale and time zone
        // as year-month-day hour:minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        View view = getView().findViewById(id);
        TextView taskName = (TextView)view.findViewById(R.id.task_name);
        ImageView triggerIcon = (ImageView)view.findViewById(R.id.trigger_icon);
        TextView date = (TextView)view.findViewById(R.id.date);

        taskName.setText(taskLog.taskName);
        // fromCode maps the stored trigger code back to a TriggerType, and that type's icon
        // resource is shown.
        triggerIcon.setImageResource(CalvetiaContent.Tasks.TriggerType.fromCode(taskLog.triggerType).getIcon());
        date.setText(dateFormat.format(new Date(taskLog.date)));
    }
}
