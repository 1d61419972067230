/*
 * Turns another task on or off. exec looks up the target by id through TaskManager and reports
 * FAILED with a message if no such task exists. Otherwise it calls start when status is true and
 * stop when it is false.
 */
package com.calvetia.content;

import android.content.Context;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.SwitchActionInputDialog;
import com.calvetia.model.TaskManager;
import com.google.gson.annotations.SerializedName;

@TaskAction(actionType = CalvetiaContent.Action.ActionType.SWITCH, dialogClass = SwitchActionInputDialog.class)
public class SwitchAction extends Action {

    public static final String TARGET_TASK_ID = "target_task_id";
    public static final String STATUS = "status";

    @SerializedName(TARGET_TASK_ID)
    public long targetTaskId;

    /**
     * true starts the target task and false stops it; if the value was never stored, the default
     * false means stop.
     */
    @SerializedName(STATUS)
    public boolean status;

    @Override
    public ActionResponse exec(Context context) {

        // When the target exists, the response is returned in its default state.
        ActionResponse response = new ActionResponse();

        // 対象タスクを取得
        TaskManager taskManager = new TaskManager(context);
        Task targetTask = taskManager.getTask(this.targetTaskId);
        // 対象タスクが存在しない場合はエラー

        if(targetTask == null) {
            response.status = ActionResponse.FAILED;
            response.errorMessage = context.getString(R.string.task_err_switch_task_does_not_exist);
        } else {
            // タスクを停止/起動
            if (this.status) {
                taskManager.start(this.targetTaskId);
            } else {
                taskManager.stop(this.targetTaskId);
            }
        }

        return response;
    }

}
