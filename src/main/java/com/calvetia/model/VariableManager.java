/*
 * Turns built-in variable names into text taken from the current date and time. getValue(String)
 * first checks an instance-level map. On a miss it maps the name to a BuiltinVariable, formats the
 * present moment for it in the private overload, and stores the result. Each name is therefore
 * computed once per VariableManager, and later lookups return that first value for the life of the
 * instance. Names with no matching built-in variable give an empty string and are never stored.
 */
package com.calvetia.model;

import com.calvetia.BuiltinVariable;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class VariableManager {

    /**
     * Keyed by the name exactly as passed to getValue, not by the enum constant.
     */
    private Map<String, String> cacheValues = new HashMap<String, String>();

    public String getValue(String varName) {
        String value;
        if (cacheValues.containsKey(varName)) {
            value = cacheValues.get(varName);
        }
        else {
            BuiltinVariable builtinVariable = BuiltinVariable.fromVarName(varName);
            if (builtinVariable == null) {
                // Unknown names are not cached, so each lookup of one repeats the fromVarName call
                // and returns "" again.
                return "";
            }
            value = getValue(builtinVariable);
            cacheValues.put(varName, value);
        }

        return value;
    }

    private String getValue(BuiltinVariable variable) {
        Calendar now = Calendar.getInstance();
        String result;

        switch (variable) {
        case YEAR:
            result = Integer.toString(now.get(Calendar.YEAR));
            break;
        case MONTH:
            // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for
            // December. MONTH_NAME uses the raw zero-based value as the index into getMonths().
            result = Integer.toString(now.get(Calendar.MONTH) + 1);
            break;
        case MONTH_NAME:
            result = new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)];
            break;
        case DAY_OF_WEEK:
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the weekday arrays leave index
            // 0 empty, so the field value indexes them directly.
            result = new DateFormatSymbols().getWeekdays()[now.get(Calendar.DAY_OF_WEEK)];
            break;
        case DAY_OF_WEEK_SHORT:
            result = new DateFormatSymbols().getShortWeekdays()[now.get(Calendar.DAY_OF_WEEK)];
            break;
        case HOUR:
            // HOUR is the 12-hour field (0 to 11) and HOUR_OF_DAY is 0 to 23; at 15:00 they give
            // "3" and "15".
            result = Integer.toString(now.get(Calendar.HOUR));
            break;
        case HOUR_OF_DAY:
            result = Integer.toString(now.get(Calendar.HOUR_OF_DAY));
            break;
        case AMPM:
            int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
            // Hours 0 to 11 pick index 0 (the AM string) and 12 to 23 pick index 1, so 12:30
            // yields the PM string.
            result = new DateFormatSymbols().getAmPmStrings()[hourOfDay < 12 ? 0 : 1];
            break;
        case MINUTE:
            // Single numbers are not zero-padded (minute 9 gives "9"), unlike the fixed-width
            // yyyy-MM-dd patterns below.
            result = Integer.toString(now.get(Calendar.MINUTE));
            break;
        case SECOND:
            result = Integer.toString(now.get(Calendar.SECOND));
            break;
        case YMD:
            result = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
            break;
        case YMDHMS:
            result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime());
            break;
        default:
            throw new IllegalArgumentException("Unkown -> " + variable);
        }

        return result;
    }
}
