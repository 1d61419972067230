/*
 * Converts task trigger settings between three forms: the object, Gson JSON and an Android Bundle.
 * Each subclass carries a TaskTrigger annotation whose trigger type supplies a numeric code. The
 * constructor stores that code in type, and fromJson reads it back to choose the subclass before
 * Gson fills it. setValue and getBundle walk the runtime class's SerializedName fields and use
 * each annotation value as the Bundle key, so JSON names and Bundle keys always match.
 */
package com.calvetia.content;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Trigger {

	public final static String TYPE = "type";

	public String type;

	public Trigger() {
		// Every subclass needs the TaskTrigger annotation, since getTriggerType reads it on the
		// runtime class before the object is usable.
		this.type = Integer.toString(this.getTriggerType().getCode());
	}

	@SuppressLint("NewApi")
	@SuppressWarnings({ "unchecked" })
	public static Trigger setValue(Trigger trigger, Bundle bundle) {
		// getDeclaredFields sees only fields declared on the runtime subclass, not inherited ones
		// such as type. A key absent from the bundle yields the Bundle default (null, 0, 0.0 or
		// false). An unsupported field type throws IllegalStateException after earlier fields are
		// already set.
		Field[] fields = trigger.getClass().getDeclaredFields();
		try {
			for (Field field : fields) {
				if (field.isAnnotationPresent(SerializedName.class)) {
					SerializedName jsonField = field
							.getAnnotation(SerializedName.class);
					Class<?> fieldType = field.getType();
					if (fieldType == String.class) {
						field.set(trigger, bundle.getString(jsonField.value()));
					} else if (fieldType == int.class) {
						field.setInt(trigger, bundle.getInt(jsonField.value()));
					} else if (fieldType == long.class) {
						field.setLong(trigger, bundle.getLong(jsonField.value()));
					} else if (fieldType == double.class) {
						field.setDouble(trigger, bundle.getDouble(jsonField.value()));
					} else if (fieldType == boolean.class) {
						field.setBoolean(trigger, bundle.getBoolean(jsonField.value()));
					} else if (fieldType == String[].class || fieldType == ArrayList.class) {
						// The untyped get assigns whatever object is stored under the key. A value
						// of another type makes field.set throw IllegalArgumentException.
						field.set(trigger, bundle.get(jsonField.value()));
					} else {
						throw new IllegalStateException("Unkown field type: " + fieldType.getName());
					}
				}
			}
			return trigger;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The JSON is parsed twice: org.json reads only the type string, then Gson builds the subclass
	 * that TriggerType maps it to. A missing type or bad JSON becomes RuntimeException, and a
	 * non-numeric type throws NumberFormatException.
	 */
	public static Trigger fromJson(String json) {
		String type;
		try {
			JSONObject jsonObj = new JSONObject(json);
			type = jsonObj.getString(TYPE);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		TriggerType triggerType = TriggerType.fromCode(Integer.parseInt(type));
		return new Gson().fromJson(json, triggerType.getTriggerClass());
	}

	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		Field[] fields = this.getClass().getDeclaredFields();
		try {
			for (Field field : fields) {
				SerializedName jsonField = field.getAnnotation(SerializedName.class);
				if (jsonField != null) {
					Class<?> fieldType = field.getType();
					if (fieldType == String.class) {
						String value = (String) field.get(this);
						// A null String is stored as an empty string, so a round trip through
						// setValue gives "" rather than null.
						bundle.putString(jsonField.value(), (value != null) ? value : "");
					} else if (fieldType == int.class) {
						bundle.putInt(jsonField.value(), field.getInt(this));
					} else if (fieldType == long.class) {
						bundle.putLong(jsonField.value(), field.getLong(this));
					} else if (fieldType == double.class) {
						bundle.putDouble(jsonField.value(), field.getDouble(this));
					} else if (fieldType == boolean.class) {
						bundle.putBoolean(jsonField.value(), field.getBoolean(this));
					} else if (fieldType == String[].class) {
						// Arrays and lists go in as the same objects. The ArrayList cast is
						// unchecked, so element types are not verified.
						bundle.putStringArray(jsonField.value(), (String[]) field.get(this));
					} else if (fieldType == ArrayList.class) {
						bundle.putStringArrayList(jsonField.value(), (ArrayList<String>) field.get(this));
					} else {
						throw new IllegalStateException("非対応の型です。 " + fieldType);
					}
				}
			}
			return bundle;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public String toJson() {
		Gson gson = new Gson();
		// Gson includes the inherited type field, which gives the output the code that fromJson
		// needs.
		String json = gson.toJson(this);

		LogUtil.d("[toJson]", "json -> " + json);
		return json;
	}

	/**
	 * トリガータイプを取得する。
	 * 
	 * @return トリガータイプ
	 */
	public TriggerType getTriggerType() {
		Class<?> triggerClass = this.getClass();
		TaskTrigger task = triggerClass.getAnnotation(TaskTrigger.class);
		// If the class lacks the annotation, task is null and this throws NullPointerException.
		return task.triggerType();
	}

	public boolean isValid() {
		// The default accepts any settings; TriggerBluetooth and TriggerWeather override it with
		// real checks.
		return true;
	}

	public Map<String, Object> getVariables() {
		Map<String, Object> vars = new HashMap<String, Object>();
		// The default map is never empty: it holds one entry whose key and value are both empty
		// strings.
		vars.put("", "");
		return vars;
	}
}
