/*
 * Stores and reads system event log rows through the content provider at
 * CalvetiaContent.SystemEventLog.CONTENT_URI. insert writes the time as epoch milliseconds in
 * decimal text, next to the event name and message. selectAll and fromCursor read columns back by
 * position (0 _id, 1 datetime, 2 event_name, 3 message) and parse that text back into a Date, so
 * the stored format and the column order must stay in step with both readers. delete removes one
 * row by its _id.
 */
package com.calvetia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.SystemEventLog;
import com.calvetia.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemEventLogHelper {

    public final static String TAG = SystemEventLogHelper.class.getSimpleName();

    public static void insert(Context context, SystemEventLog systemEventLog) {

        LogUtil.d(TAG, "[insert]");

        ContentValues values = new ContentValues();
        // The time is saved as a decimal string of milliseconds, e.g. a Date at 1500 ms becomes
        // "1500". Both readers call Long.parseLong on it, so any other format would make them
        // throw NumberFormatException.
        values.put("datetime", Long.toString(systemEventLog.datetime.getTime()));
        values.put("event_name", systemEventLog.eventName);
        values.put("message", systemEventLog.message);

        Uri uri = context.getContentResolver().insert(
                CalvetiaContent.SystemEventLog.CONTENT_URI, values);

        LogUtil.d(TAG, "[insert] systemEventLog.datetime: " + systemEventLog.datetime);
        LogUtil.d(TAG, "[insert] systemEventLog.eventName: " + systemEventLog.eventName);
        LogUtil.d(TAG, "[insert] systemEventLog.message: " + systemEventLog.message);

        LogUtil.d(TAG, "[insert] insert uri: " + uri.toString());

    }


    /**
     * Unlike the other members this is an instance method; it returns every row in the provider's
     * default order, or an empty list when there are none.
     */
    public List<SystemEventLog> selectAll(Context context) {

        LogUtil.d(TAG, "[selectAll]");

        List<SystemEventLog> systemEventLogList = new ArrayList<SystemEventLog>();

        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    CalvetiaContent.SystemEventLog.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
                    );

            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {

                    SystemEventLog systemEventLog = new SystemEventLog();

                    // A null projection is relied on to return the four columns in the order _id,
                    // datetime, event_name, message; adding or reordering columns shifts these
                    // indexes.
                    long id = cur.getLong(0);
                    String datetime = cur.getString(1);
                    String eventName = cur.getString(2);
                    String message = cur.getString(3);

                    systemEventLog.id = id;
                    systemEventLog.datetime = new Date(Long.parseLong(datetime));
                    systemEventLog.eventName = eventName;
                    systemEventLog.message = message;

                    systemEventLogList.add(systemEventLog);
                }
            }
        } finally {
            // カーソルを閉じる
            if (cur != null && cur.isClosed() == false) {
                cur.close();
            }
        }

        return systemEventLogList;
    }

    /**
     * Returns the provider's count of deleted rows, 0 when no row has this id.
     */
    public static int delete(Context context, long systemEventLogId) {
        String where = "_id = ?";
        String[] selectionArgs = { Long.toString(systemEventLogId) };
        return context.getContentResolver().delete(
                CalvetiaContent.SystemEventLog.CONTENT_URI,
                where,
                selectionArgs);
    }

    /**
     * Reads only the row the wrapper is currently positioned on; the caller must move the cursor
     * first.
     */
    public static SystemEventLog fromCursor(CursorWrapper curWrapper) {

        // 列の並び: _id, datetime, event_name, message
        SystemEventLog systemEventLog = new SystemEventLog();

        systemEventLog.id = curWrapper.getLong(0);

        String datetime = curWrapper.getString(1);
        systemEventLog.datetime = new Date(Long.parseLong(datetime));

        systemEventLog.eventName = curWrapper.getString(2);
        systemEventLog.message = curWrapper.getString(3);

        return systemEventLog;
    }

}
