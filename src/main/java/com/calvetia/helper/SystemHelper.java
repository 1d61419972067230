/*
 * Keeps key/value strings in the system table of the content provider. getValue returns the value
 * of the first row whose key matches, or null when none does. addValue inserts a new row,
 * updateValue rewrites the value of every row with that key, and mergeValue picks between the two
 * by reading first. Every method needs a non-empty key, and addValue also needs a non-empty value.
 */
package com.calvetia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.util.StringUtil;

public class SystemHelper {

    public final static String TAG = SystemHelper.class.getSimpleName();

    public static String getValue(Context context, String key) {

        Cursor cur = null;

        // Checked before the query, so no cursor is opened for an empty or null key.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key is required.");
        }

        String selection = "key = ?";
        String[] selectionArgs = {key};

        try {
            cur = context.getContentResolver().query(
                    CalvetiaContent.System.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null);

            // No matching row gives null, which mergeValue and the battery executor read as "key
            // not stored yet".
            if (cur.getCount() <= 0) {
                return null;
            }
            cur.moveToFirst();
            // If several rows share the key, only the first row's value is returned.
            return cur.getString(cur.getColumnIndex("value"));
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    public static void addValue(Context context, String key, String value) {

        if (context == null || StringUtil.isEmptyAnyOne(key, value)) {
            throw new IllegalArgumentException("args is illegal.");
        }

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        Uri uri = context.getContentResolver().insert(
                CalvetiaContent.System.CONTENT_URI,
                values
        );

        LogUtil.d(TAG, "[addValue] inserted uri: " + uri.toString());
    }


    public static int updateValue(Context context, String key, String value) {
        int row;

        // Unlike addValue, an empty or null value is accepted here; only the key is required.
        if (context == null || StringUtil.isEmpty(key)) {
            throw new IllegalArgumentException("args is illegal.");
        }

        String where = "key = ?";
        String[] selectionArgs= {key};

        ContentValues values = new ContentValues();
        values.put("value", value);

        // Returns the number of rows changed, 0 when the key is not stored, so a caller can tell
        // an update from a miss.
        row = context.getContentResolver().update(
                CalvetiaContent.System.CONTENT_URI,
                values,
                where,
                selectionArgs
                );

        LogUtil.d(TAG, "[updateValue] updated row: " + row);

        return row;
    }

    public static void mergeValue(Context context, String key, String value) {

        // A null result leads to an insert, anything else to an update; the read and the write are
        // separate provider calls.
        String val = getValue(context, key);

        if (val == null) {
            addValue(context, key, value);
        } else {
            updateValue(context, key, value);
        }
    }
}
