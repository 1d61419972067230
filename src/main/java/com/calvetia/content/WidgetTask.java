/*
 * Holds a task launched straight from an app widget: its widget ID, name and ordered action list.
 * getValues turns the task into a row, with the actions stored as a JSON array of JSON strings.
 * execActions runs each action in order, first replacing placeholders in its @Variable fields with
 * values from the VariableManager. A failing action is logged and the remaining actions still run.
 */
package com.calvetia.content;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.Constants;
import com.calvetia.annotation.Variable;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.model.VariableManager;
import com.calvetia.util.LogUtil;
import com.m2.util.CollectionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;

/** ウィジェットから直接タスクを実行するオブジェクト */
public class WidgetTask {

	private final static String TAG = WidgetTask.class.getSimpleName();

	/** アプリウィジェットの ID */
	public int appWidgetId;

	/** タスク名 */
	public String name;

	/** タスクのアクションリスト */
	public List<Action> actions = new ArrayList<Action>();

	private VariableManager mVariableManager = new VariableManager();

	/**
	 * タスクの情報をテーブルに保存する形に変換する。
	 * 
	 * @return テーブルに保存する形に変換されたデータ
	 */
	public ContentValues getValues() {
		JSONArray jsonArray = new JSONArray();
		for (Action action : actions) {
			// Each element is the action's JSON text added as a string, not as a nested object, so
			// a reader must parse each element again.
			jsonArray.put(action.toJson());
		}
		String jsonStr = jsonArray.toString();

		LogUtil.d(TAG, "json -> " + jsonStr);

		ContentValues values = new ContentValues();
		values.put("app_widget_id", this.appWidgetId);
		values.put("name", this.name);
		values.put("action", jsonStr);
		return values;
	}

	/**
	 * アクションを実行する。
	 * 
	 * @param context アプリケーションコンテキスト
	 */
	public void execActions(Context context) {
		LogUtil.d(TAG, "[execActions]");
		// An empty action list throws RuntimeException before any action runs.
		if (CollectionUtil.isEmpty(this.actions)) {
			final String errorMessage = "実行するアクションが存在しません。 appWidgetId: " + this.appWidgetId;
			throw new RuntimeException(errorMessage);
		}
		List<ActionType> actionTypes = new ArrayList<ActionType>();
		for (Action action : this.actions) {
			// Replacement writes into the action's own fields. After the first run the
			// placeholders are gone, and any later run of the same Action object reuses the
			// substituted text.
			this.replaceVariables(action);
			LogUtil.d(TAG, "[execActions] exec action type: " + action.getType());
			actionTypes.add(action.getType());
			// The widget ID is copied onto each action before exec, so the action sees the ID of
			// the widget that launched it.
			action.appWidgetId = this.appWidgetId;
			try {
				// Any exception from one action is logged and the loop continues with the next.
				// The returned ActionResponse is discarded.
				action.exec(context);
			} catch (Exception e) {
				Log.e("Calvetia", "error message: " + e.getMessage());
			}
		}
	}

	/**
	 * アクションデータ内の変数情報を置き換える。
	 * 
	 * @param action 処理対象のオブジェクト
	 */
	private void replaceVariables(Object action) {
		// getFields() sees public fields only, inherited ones included; a null @Variable field
		// is left as it is.
		Field[] fileds = action.getClass().getFields();

		try {
			for (Field field : fileds) {
				if (field.isAnnotationPresent(Variable.class) && field.get(action) != null) {
					// The replaced text is written back as a String, so every @Variable field must
					// be String-typed. Otherwise field.set throws IllegalArgumentException, which
					// the catch below does not handle.
					String beforeValue = field.get(action).toString();
					String afterValue = replaceVariableValue(beforeValue);
					field.set(action, afterValue);
				}
			}
		} catch (IllegalAccessException e) {
			// An IllegalAccessException ends the loop at that field; fields handled before it keep
			// their replaced values.
			Log.e("Calvetia", "変数置換処理に失敗しました。", e);
		}
	}

	/**
	 * 変数値を置き換える。
	 * 
	 * @param src 処理対象の文字列
	 * @return 変換後文字列
	 */
	private String replaceVariableValue(String src) {
		LogUtil.d(TAG, "[replaceVariable] src: " + src);
		String convertedStr = src;

		// Matching runs over the original src, so text substituted into convertedStr is never
		// scanned again for placeholders.
		Matcher m = Constants.VAR_REG_PTN.matcher(src);
		while (m.find()) {
			String group = m.group();
			LogUtil.d(TAG, "[replaceVariable] group: " + group);

			// The variable name is the match without its first and last character; for example, a
			// six-character match yields the four characters between.
			String name = group.substring(1, group.length() - 1);
			String value = this.mVariableManager.getValue(name);

			LogUtil.d(TAG, "[replaceVariable] name: " + name + ", value: " + value);

			// A null or empty value leaves that placeholder in the text unchanged.
			if (!TextUtils.isEmpty(value)) {
				// String.replace swaps every match at once, so a value that holds the placeholder
				// itself is put in once.
				if (convertedStr.indexOf(group) > -1) {
					convertedStr = convertedStr.replace(group, value);
				}
			}
		}

		LogUtil.d(TAG, "[replaceVariable] return -> " + convertedStr);
		return convertedStr;
	}
}
