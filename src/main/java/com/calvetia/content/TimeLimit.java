/*
 * Limits a task to a daily time window given as "hour:minute" strings. isExecutable builds today's
 * calendars for from and to, and shifts one of them by a day when the window crosses midnight. It
 * accepts the current minute when that minute falls within the window, both ends included.
 */
package com.calvetia.content;

import android.content.Context;

import com.calvetia.annotation.LimitType;
import com.calvetia.util.LogUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

@LimitType(CalvetiaContent.Limit.LimitType.TIME)
public class TimeLimit extends Limit {

    public static final String TAG = TimeLimit.class.getName();

    public static final String FROM = "from";

    public static final String TO = "to";

    /** 時刻を区切る文字列 */
    private static final String TIME_SEPARATOR = ":";


    @SerializedName(FROM)
    public String from;

    @SerializedName(TO)
    public String to;

    @Override
    boolean isExecutable(Context context) {

        boolean result = false;
        Calendar current = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, as in convertCalendar(), so the equality checks
        // match at a boundary minute.
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);

        Calendar fromCal = this.convertCalendar(this.from);
        Calendar toCal = this.convertCalendar(this.to);
        // 終了時刻が開始時刻より前なら日付をまたぐ時間帯とみなす（終了時刻までは前日の開始時刻から）
        if (fromCal.after(toCal)) {
            if (current.after(toCal)) {
                toCal.add(Calendar.DATE, 1);
            } else {
                fromCal.add(Calendar.DATE, -1);
            }
        }

        LogUtil.d(TAG, "" + (current.after(fromCal) && current.before(toCal)));
        if (current.equals(fromCal) || current.equals(toCal)) {
            result = true;
        } else if (current.after(fromCal) && current.before(toCal)) {
            result = true;
        }
        return result;
    }

    private Calendar convertCalendar(String timeStr) {
        // A string without the colon throws ArrayIndexOutOfBoundsException, and non-digit parts
        // throw NumberFormatException.
        String[]  times = timeStr.split(TIME_SEPARATOR);
        Integer   hour = Integer.parseInt(times[0]);
        Integer   minute = Integer.parseInt(times[1]);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

}
