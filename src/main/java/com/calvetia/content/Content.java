/*
 * Base for content objects with reflective serialization: toJson renders the object through Gson,
 * and the two bundle methods copy each @SerializedName field into a Bundle keyed by its serialized
 * name. getBundle handles only primitives, String and byte[], while getBundle2 also stores Map
 * fields as their toString text, which Action.newInstanceFromBundle turns back into a map through
 * MapUtil. Both use getDeclaredFields, so only fields declared by the concrete class are copied,
 * not inherited ones such as Action's taskId or type.
 */
package com.calvetia.content;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Super class of the content objects such as actions.
 */
abstract public class Content {
    /**
     * Gson serializes the runtime class, so each subclass gets its own properties in the output.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Copies the @SerializedName fields into a Bundle.
     *
     * @deprecated Can't save MAP
     */
    @Deprecated
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        Field[] fields = this.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                SerializedName jsonField = f.getAnnotation(SerializedName.class);
                if (jsonField != null) {
                    Class<?> type = f.getType();
                    // Type checks are exact, so boxed types such as Integer, and any other field
                    // type, reach the exception branch.
                    if (type == String.class) {
                        final String fieldValue = (String) f.get(this);
                        // A null String is stored as an empty string, so it comes back as ""
                        // rather than null.
                        bundle.putString(jsonField.value(), fieldValue != null ? fieldValue : "");
                    } else if (type == int.class) {
                        bundle.putInt(jsonField.value(), f.getInt(this));
                    } else if (type == long.class) {
                        bundle.putLong(jsonField.value(), f.getLong(this));
                    } else if (type == double.class) {
                        bundle.putDouble(jsonField.value(), f.getDouble(this));
                    } else if (type == boolean.class) {
                        bundle.putBoolean(jsonField.value(), f.getBoolean(this));
                    } else if (type == byte[].class) {
                        final byte[] fieldValue = (byte[]) f.get(this);
                        // A null byte array is stored as null, unlike String.
                        bundle.putByteArray(jsonField.value(), fieldValue);
                    } else {
                        throw new IllegalStateException("\u975e\u5bfe\u5fdc\u306e\u578b\u3067\u3059\u3002 " + type);
                    }
                }
            }
            return bundle;
        } catch (IllegalAccessException e) {
            // Raised for fields reflection cannot read, such as private ones, and rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the @SerializedName fields into a Bundle; Map fields are stored as String.
     */
    public Bundle getBundle2() {
        Bundle bundle = new Bundle();
        Field[] fields = this.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                SerializedName jsonField = f.getAnnotation(SerializedName.class);
                if (jsonField != null) {
                    String propertyName = jsonField.value();
                    Class<?> type = f.getType();
                    if (type == String.class) {
                        final String fieldValue = (String) f.get(this);
                        bundle.putString(propertyName, fieldValue != null ? fieldValue : "");
                    } else if (type == int.class) {
                        bundle.putInt(propertyName, f.getInt(this));
                    } else if (type == long.class) {
                        bundle.putLong(propertyName, f.getLong(this));
                    } else if (type == double.class) {
                        bundle.putDouble(propertyName, f.getDouble(this));
                    } else if (type == boolean.class) {
                        bundle.putBoolean(propertyName, f.getBoolean(this));
                    } else if (type == byte[].class) {
                        final byte[] fieldValue = (byte[]) f.get(this);
                        bundle.putByteArray(propertyName, fieldValue);
                    } else if (type == Map.class) {
                        final Map fieldValue = (Map) f.get(this);
                        // Uses the map's toString text, for example {a=1} for a one-entry HashMap,
                        // or an empty string when the field is null.
                        final String mapBody = (fieldValue != null ? fieldValue.toString() : "");
                        bundle.putString(propertyName, mapBody);
                    } else {
                        throw new IllegalStateException("\u975e\u5bfe\u5fdc\u306e\u578b\u3067\u3059\u3002 " + type);
                    }
                }
            }
            return bundle;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
