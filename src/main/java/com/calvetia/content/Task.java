/*
 * Holds a task's definition (trigger, ordered actions, limits and repeat flag) and runs it.
 * execActions checks every limit, keeps the trigger data, and calls runActions. runActions
 * executes each action in turn after substituting {name} references in its @Variable fields, and
 * pauses after each action that returns. The results are folded into one task log row, and
 * saveTaskLog trims the stored logs past 30. An error notification is shown when an action throws
 * and the preference allows it. A task whose repeat flag is OFF is stopped after the run.
 */
package com.calvetia.content;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.Constants;
import com.calvetia.R;
import com.calvetia.SplashActivity;
import com.calvetia.annotation.Variable;
import com.calvetia.model.TaskLogManager;
import com.calvetia.model.TaskManager;
import com.calvetia.model.VariableManager;
import com.calvetia.util.LogUtil;
import com.m2.enums.Flg;
import com.m2.util.CollectionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class Task {

    public static final String TAG = Task.class.getSimpleName();

    public long taskId;

    public String name;

    public String description;

    public CalvetiaContent.Tasks.TriggerType triggerType;

    public CalvetiaContent.Tasks.State state;

    public Trigger trigger;

    public List<Action> actions = new ArrayList<Action>();

    public List<Limit> limits = new ArrayList<Limit>();

    public Flg repeat;

    /**
     * Created fresh at the start of each runActions; replaceVariableValue reads variable values
     * from it.
     */
    private VariableManager mVariableManager;

    /**
     * Trigger extras for the current run, set by execActions before runActions. A direct
     * runActions call sees whatever the last execActions left, or null if it was never called.
     */
    private Bundle triggerVarData;

    /**
     * Pause in milliseconds after each action that returns normally; three actions add about 6
     * seconds and block the calling thread.
     */
    private static final long ACTION_INTERVAL = 2000L;

    @Override
    public String toString() {
        // Null enums and a null trigger print as null instead of throwing; actions and limits
        // appear only as counts.
        StringBuilder sbuf = new StringBuilder()
                .append("taskId=").append(this.taskId)
                .append(", name=").append(this.name)
                .append(", description=").append(this.description)
                .append(", triggerType=").append(this.triggerType == null ? null : this.triggerType.name())
                .append(", state=").append(this.state == null ? null : this.state.name())
                .append(", trigger=").append(this.trigger == null ? null : this.trigger.toJson())
                .append(", repeat=").append(this.repeat != null ? this.repeat.getCode() : null)
                .append(", actions=").append(this.actions.size())
                .append(", limits=").append(this.limits.size());
        return sbuf.toString();
    }

    /**
     * タスクに登録されているアクションの入力チェック済みであることを前提としているので注意！
     * @param context
     */
    public void execActions(Context context) {
        // Passing null data means only task-level variables can be substituted, never trigger
        // variables.
        execActions(context, null);
    }

    /**
     * タスクに登録されているアクションの入力チェック済みであることを前提としているので注意！
     *
     * @param context
     */
    public void execActions(Context context, Bundle data) {

        LogUtil.d(TAG, "[execActions] --- start --- ");
        // An empty action list throws instead of running or logging anything.
        if (CollectionUtil.isEmpty(actions)) {
            throw new RuntimeException("実行するアクションが存在しません。 taskId: " + taskId);
        }

        LogUtil.d(TAG, "[execActions] taskId: " + taskId
                        + ", name: " + name
                        + ", actions.size: " + actions.size()
                        + ", limits.size: " + limits.size()
        );

        // 制限条件があれば、その制限を評価
        for (Limit limit : limits) {
            // Limits are checked in list order, and the first one that refuses ends the call. No
            // actions run, no log is saved, and a non-repeating task is not stopped.
            if (!limit.isExecutable(context)) {
                Log.i("Calvetia", "Task is not executable. limit:on");
                return; // 1つでも制限条件を満たさなければ、アクション実行は行わない。
            }
        }

        // Kept on the instance because replaceVariableValue reads it while runActions walks the
        // actions.
        this.triggerVarData = data;

        // すべての制限条件がクリアならアクションを実行
        runActions(context);

        // リピートOFFなら、タスクの停止処理を行う。
        if (repeat == Flg.OFF) {
            // Stopping happens only after a run that passed every limit. A null repeat is not OFF,
            // so that task stays active.
            TaskManager tmgr = new TaskManager(context);
            tmgr.stop(this.taskId);
        }
        LogUtil.d(TAG, "[execActions] --- end ---");
    }

    /**
     * Assumes triggerType, state, repeat and trigger are all set; a null one throws
     * NullPointerException here.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("_id", this.taskId);
        values.put("name", this.name);
        values.put("description", this.description);
        values.put("trigger", this.triggerType.getCode());
        values.put("state", this.state.getCode());
        values.put("repeat", this.repeat.getCode());
        values.put("trigger_data", this.trigger.toJson());

        return values;
    }

    public void runActions(Context context) {

        this.mVariableManager = new VariableManager();

        List<ActionResponse> actionResponses = new ArrayList<ActionResponse>();
        List<CalvetiaContent.Action.ActionType> actionTypes = new ArrayList<CalvetiaContent.Action.ActionType>();
        for (Action act : this.actions) {
            // Substitution runs just before each action and writes the replaced text back into
            // that Action object's fields, overwriting its {name} text.
            this.replaceVariables(act);
            LogUtil.d(TAG, "[execActions] exec action type: " + act.getType());
            actionTypes.add(act.getType());
            ActionResponse response = null;
            try {
                response = act.exec(context);
                LogUtil.d(TAG, "[runActions] action pause ...");
                Thread.sleep(ACTION_INTERVAL); // アクションは2秒待機
                LogUtil.d(TAG, "[runActions] action run.");
            } catch (Exception e) {
                Log.e("Calvetia", "error message: " + e.getMessage());
                response = new ActionResponse();
                response.status = ActionResponse.FAILED;
                response.errorMessage = context.getString(R.string.task_err_other);

                // アプリ設定を取得してエラー通知設定がtrueなら通知
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The error-notification preference defaults to false, so nothing is shown unless
                // the user turned it on.
                boolean notifFailedTask = pref.getBoolean(context.getString(R.string.pref_key_errnotif), false);
                if (notifFailedTask) {
                    this.notification(context, response.errorMessage);
                }
            }
            actionResponses.add(response);
        }

        // タスクログ保存
        int taskStatus = CalvetiaContent.TaskLog.STATUS_SUCCESS;
        StringBuilder messages = new StringBuilder();
        for (ActionResponse resp : actionResponses) {
            if (resp.status == ActionResponse.FAILED) {
                taskStatus = CalvetiaContent.TaskLog.STATUS_FAILED;
                if (messages.length() > 0) messages.append(System.getProperty("line.separator"));
                messages.append(resp.errorMessage);
            } else {
                if (!TextUtils.isEmpty(resp.responseText)) {
                    messages.append(resp.responseText);
                    messages.append(System.getProperty("line.separator"));
                }
            }
        }
        this.saveTaskLog(context, messages.toString(), taskStatus, actionTypes);

    }

    private void saveTaskLog(Context context, String message, int status, List<CalvetiaContent.Action.ActionType> actionTypes) {
        TaskLogManager taskLogManager = new TaskLogManager(context);
        // One log row per run records every action type in execution order, with the combined
        // message and status.
        taskLogManager.registLog(this.taskId, this.name, this.trigger.getTriggerType(), message, status, actionTypes);
        // ログ登録後に最大数を超えていたら、古いレコードを消す。
        int logSize = taskLogManager.count();
        // The cap is 30 rows: with 33 rows after the insert, deleteLog receives 3.
        if (logSize > 30) {
            taskLogManager.deleteLog(logSize - 30);
        }
    }

    private void notification(Context context, String errMessage) {


        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.notificatino_title_taskerr))
                .setContentText(errMessage)
                .setSmallIcon(this.trigger.getTriggerType().getNotificationIcon());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop (API21) 以降
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setColor(context.getResources().getColor(R.color.notification));
        }

        // PendingIntent
        Intent intent = new Intent(context, SplashActivity.class);
        // The request code and notification id are the same fixed 29999, so each new error
        // notification replaces the previous one. Tapping it opens SplashActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 29999/*requestCode*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntent);

        // 通知の表示
        Notification notif = builder.getNotification();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(29999, notif);
    }

    /**
     * アクションに設定されている所定のフィールドの文字列内に変数参照表記がある場合には、
     * 変数の値に置換する。<br/>
     * <pre>
     * 変数参照表記の条件は以下の通り：
     *  ・{} で囲まれている。
     *  ・{} 内の文字列は<code>VariableManager</code>に保持されている変数名と一致する。
     *  ・{} 内の文字列はトリガーごとに定義されている変数の開始文字列と合致する。
     * </pre>
     *
     * @param action
     */
    private void replaceVariables(Object action) {
        // getFields returns only public fields, inherited ones included, so a @Variable field must
        // be public to be substituted.
        Field[] fields = action.getClass().getFields();

        try {
            for (Field field : fields) {
                // 所定のアノテーションが付加されているフィールドを対象とする（未設定の null は対象外）。
                if (field.isAnnotationPresent(Variable.class) && field.get(action) != null) {
                    String beforeValue = field.get(action).toString();
                    String afterValue = this.replaceVariableValue(beforeValue);
                    field.set(action, afterValue);
                }
            }
        } catch (IllegalAccessException e) {
            Log.e("Calvetia", "変数置換処理に失敗しました。", e);
        }
    }

    /**
     * 文字列には変数が存在することを前提としているので、そのことを念頭においてメソッドを利用する事。
     *
     * @param src
     */
    private String replaceVariableValue(String src) {
        String convertedStr = src;

        String[] triggerVars = this.triggerType.getVariables().clone();
        // The array must be sorted for binarySearch below; the copy is sorted, not the enum's own.
        Arrays.sort(triggerVars);

        LogUtil.d(TAG, "[replaceVariable] src: " + src);

        // Each match is treated as a braced reference; the first and last characters are dropped
        // to get the variable name.
        Matcher m = Constants.VAR_REG_PTN.matcher(src);
        while (m.find()) {
            String group = m.group();

            LogUtil.d(TAG, "[replaceVariable] group: " + group);

            // 変数参照表記{varName}に開始波括弧({)と終了波括弧(})付加されているので、それを除く。
            String varName = group.substring(1, group.length() - 1);
            // Task-level variables take priority; only a null or empty value falls back to the
            // trigger data.
            String value = this.mVariableManager.getValue(varName);

            if (TextUtils.isEmpty(value) && this.triggerVarData != null) {
                // タスク内に登録されている変数の中に存在しない変数の場合、トリガーに紐づく変数かもしれないのでここで取得を試みる。
                int index = Arrays.binarySearch(triggerVars, varName);
                if (index < 0) {
                    continue;
                }
                String triggerVarName = triggerVars[index];
                value = this.triggerVarData.getString(triggerVarName);
                LogUtil.d(TAG, "Trigger variable -> " + triggerVarName + " = " + value);
            }

            // String.replace は一致箇所をすべて置換するので一度だけ行う（値に同じ変数参照表記が含まれていても繰り返さない）。
            // 値のない変数（トリガーデータにない名前）は記述のまま残す。
            if (value != null && convertedStr.indexOf(group) > -1) {
                // An empty-string value passes the null check, so it deletes the reference from
                // the text.
                convertedStr = convertedStr.replace(group, value);
            }
        }
        LogUtil.d(TAG, "[replaceVariable] return -> " + convertedStr);
        return convertedStr;
    }
}
