package com.calvetia.model;

import android.content.Context;
import android.os.Bundle;

import com.calvetia.content.Task;

import java.util.List;

/**
 * トリガー毎にタスクを実行するクラスの基底. 受信したブロードキャストのextrasをmArgsとして受け取り、
 * 新しいスレッドで実行される.
 */
public abstract class TaskExecutor implements Runnable {

	protected Context mContext;

	protected Bundle mArgs;

	protected TaskManager mTaskManager;

	public TaskExecutor(Context context) {
		mContext = context;
		// Each executor gets its own TaskManager.
		mTaskManager = new TaskManager(context);
	}

	/**
	 * Must be called before run when a subclass reads mArgs; the extras may be null.
	 */
	public void setArgs(Bundle args) {
		mArgs = args;
	}

	/**
	 * 指定のタスクのアクションを順に実行する.
	 */
	protected void execTasks(List<Task> tasks) {
		// Tasks run in list order. Nothing is caught here, so an exception skips the remaining
		// tasks.
		for (Task task : tasks) {
			task.execActions(mContext);
		}
	}

	@Override
	public abstract void run();
}
