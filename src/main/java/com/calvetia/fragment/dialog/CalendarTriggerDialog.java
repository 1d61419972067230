/*
 * Shows a dialog of checkboxes for a calendar trigger, covering months, weekdays, days of the
 * month plus an end-of-month box, hours, and minutes in steps of five, and turns the checked state
 * into a TriggerCalendar. onCreateDialog inflates the layout into view, then init binds every
 * checkbox field and wires the five "check all" boxes, and only after that are checks restored
 * from the string arrays in the fragment arguments. getInputErrorMessage rejects a selection with
 * no minute checked. getTrigger reads each box again by id through view and builds one string
 * array per group, in the same index order that the restore step reads. Every lookup goes through
 * view, so onCreateDialog must run before validation or getTrigger.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvetia.R;
import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerCalendar;
import com.m2.enums.Flg;

/**
 * カレンダートリガーの入力画面
 */
@TaskTrigger(triggerType = CalvetiaContent.Tasks.TriggerType.CALENDAR)
public class CalendarTriggerDialog extends TriggerInputDialog {

    /**
     * Month boxes for January to December, matching indexes 0 to 11 of the "month" argument array
     * and of trigger.month; month1ChkBox is index 0.
     */
    CheckBox month1ChkBox;
    CheckBox month2ChkBox;
    CheckBox month3ChkBox;
    CheckBox month4ChkBox;
    CheckBox month5ChkBox;
    CheckBox month6ChkBox;
    CheckBox month7ChkBox;
    CheckBox month8ChkBox;
    CheckBox month9ChkBox;
    CheckBox month10ChkBox;
    CheckBox month11ChkBox;
    CheckBox month12ChkBox;

    /**
     * Weekday boxes from Sunday to Saturday, matching indexes 0 to 6 of the "weekday" arrays, so
     * sundayChkBox is index 0 and saturdayChkBox is index 6.
     */
    CheckBox sundayChkBox;
    CheckBox mondayChkBox;
    CheckBox tuesdayChkBox;
    CheckBox wednesdayChkBox;
    CheckBox thursChkBox;
    CheckBox fridayChkBox;
    CheckBox saturdayChkBox;

    /**
     * Day boxes 1 to 31 map to indexes 0 to 30 of the "day" arrays, and endOfMonthChkBox below
     * takes index 31.
     */
    CheckBox day1ChkBox;
    CheckBox day2ChkBox;
    CheckBox day3ChkBox;
    CheckBox day4ChkBox;
    CheckBox day5ChkBox;
    CheckBox day6ChkBox;
    CheckBox day7ChkBox;
    CheckBox day8ChkBox;
    CheckBox day9ChkBox;
    CheckBox day10ChkBox;
    CheckBox day11ChkBox;
    CheckBox day12ChkBox;
    CheckBox day13ChkBox;
    CheckBox day14ChkBox;
    CheckBox day15ChkBox;
    CheckBox day16ChkBox;
    CheckBox day17ChkBox;
    CheckBox day18ChkBox;
    CheckBox day19ChkBox;
    CheckBox day20ChkBox;
    CheckBox day21ChkBox;
    CheckBox day22ChkBox;
    CheckBox day23ChkBox;
    CheckBox day24ChkBox;
    CheckBox day25ChkBox;
    CheckBox day26ChkBox;
    CheckBox day27ChkBox;
    CheckBox day28ChkBox;
    CheckBox day29ChkBox;
    CheckBox day30ChkBox;
    CheckBox day31ChkBox;
    CheckBox endOfMonthChkBox;

    /**
     * Hour boxes for 0 to 23, where the array index equals the hour, so hour13ChkBox is index 13.
     */
    CheckBox hour0ChkBox;
    CheckBox hour1ChkBox;
    CheckBox hour2ChkBox;
    CheckBox hour3ChkBox;
    CheckBox hour4ChkBox;
    CheckBox hour5ChkBox;
    CheckBox hour6ChkBox;
    CheckBox hour7ChkBox;
    CheckBox hour8ChkBox;
    CheckBox hour9ChkBox;
    CheckBox hour10ChkBox;
    CheckBox hour11ChkBox;
    CheckBox hour12ChkBox;
    CheckBox hour13ChkBox;
    CheckBox hour14ChkBox;
    CheckBox hour15ChkBox;
    CheckBox hour16ChkBox;
    CheckBox hour17ChkBox;
    CheckBox hour18ChkBox;
    CheckBox hour19ChkBox;
    CheckBox hour20ChkBox;
    CheckBox hour21ChkBox;
    CheckBox hour22ChkBox;
    CheckBox hour23ChkBox;

    /**
     * Minute boxes in five-minute steps, where the array index is the minute divided by 5; for
     * example minute35ChkBox is 35 / 5 = index 7.
     */
    CheckBox minute00ChkBox;
    CheckBox minute05ChkBox;
    CheckBox minute10ChkBox;
    CheckBox minute15ChkBox;
    CheckBox minute20ChkBox;
    CheckBox minute25ChkBox;
    CheckBox minute30ChkBox;
    CheckBox minute35ChkBox;
    CheckBox minute40ChkBox;
    CheckBox minute45ChkBox;
    CheckBox minute50ChkBox;
    CheckBox minute55ChkBox;

    /**
     * Root of the inflated layout. It is null until onCreateDialog runs, and every findViewById in
     * init, getCheckVal and isChecked goes through it.
     */
    View view;

    /**
     * Builds the dialog in three steps: inflate the layout, bind and wire the checkboxes, then
     * check the boxes marked in the arguments before handing the view to the base class.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The layout is inflated with no parent, so the base class's createDialog supplies the
        // container; view must be set here before init, which looks up every box through it.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_calendar, null);
        // init must come before the restore blocks below, because the checkbox fields stay null
        // until it assigns them and each setChecked would then throw.
        init();
        // With no arguments, every box keeps the checked state defined in the layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A non-empty month array must have at least 12 non-null entries. A shorter array
            // throws ArrayIndexOutOfBoundsException and a null element throws
            // NullPointerException. For example, {"0","1","0",...} checks only February.
            String[] month = bundle.getStringArray("month");
            if (month != null && month.length > 0) {
                // A box is checked only when its entry equals "1". Any other value leaves the box
                // in its layout state rather than unchecking it.
                if (month[0].equals("1")) {month1ChkBox.setChecked(true);}
                if (month[1].equals("1")) {month2ChkBox.setChecked(true);}
                if (month[2].equals("1")) {month3ChkBox.setChecked(true);}
                if (month[3].equals("1")) {month4ChkBox.setChecked(true);}
                if (month[4].equals("1")) {month5ChkBox.setChecked(true);}
                if (month[5].equals("1")) {month6ChkBox.setChecked(true);}
                if (month[6].equals("1")) {month7ChkBox.setChecked(true);}
                if (month[7].equals("1")) {month8ChkBox.setChecked(true);}
                if (month[8].equals("1")) {month9ChkBox.setChecked(true);}
                if (month[9].equals("1")) {month10ChkBox.setChecked(true);}
                if (month[10].equals("1")) {month11ChkBox.setChecked(true);}
                if (month[11].equals("1")) {month12ChkBox.setChecked(true);}
            }

            // A non-empty weekday array needs at least 7 entries, starting with Sunday at index 0,
            // or the indexing below throws.
            String[] weekday = bundle.getStringArray("weekday");
            if (weekday != null && weekday.length > 0) {
                if (weekday[0].equals("1")) {sundayChkBox.setChecked(true);}
                if (weekday[1].equals("1")) {mondayChkBox.setChecked(true);}
                if (weekday[2].equals("1")) {tuesdayChkBox.setChecked(true);}
                if (weekday[3].equals("1")) {wednesdayChkBox.setChecked(true);}
                if (weekday[4].equals("1")) {thursChkBox.setChecked(true);}
                if (weekday[5].equals("1")) {fridayChkBox.setChecked(true);}
                if (weekday[6].equals("1")) {saturdayChkBox.setChecked(true);}
            }

            // A non-empty day array needs at least 31 entries for days 1 to 31. The end-of-month
            // entry at index 31 is optional.
            String[] day = bundle.getStringArray("day");
            if (day != null && day.length > 0) {
                if (day[0].equals("1")) {day1ChkBox.setChecked(true);}
                if (day[1].equals("1")) {day2ChkBox.setChecked(true);}
                if (day[2].equals("1")) {day3ChkBox.setChecked(true);}
                if (day[3].equals("1")) {day4ChkBox.setChecked(true);}
                if (day[4].equals("1")) {day5ChkBox.setChecked(true);}
                if (day[5].equals("1")) {day6ChkBox.setChecked(true);}
                if (day[6].equals("1")) {day7ChkBox.setChecked(true);}
                if (day[7].equals("1")) {day8ChkBox.setChecked(true);}
                if (day[8].equals("1")) {day9ChkBox.setChecked(true);}
                if (day[9].equals("1")) {day10ChkBox.setChecked(true);}
                if (day[10].equals("1")) {day11ChkBox.setChecked(true);}
                if (day[11].equals("1")) {day12ChkBox.setChecked(true);}
                if (day[12].equals("1")) {day13ChkBox.setChecked(true);}
                if (day[13].equals("1")) {day14ChkBox.setChecked(true);}
                if (day[14].equals("1")) {day15ChkBox.setChecked(true);}
                if (day[15].equals("1")) {day16ChkBox.setChecked(true);}
                if (day[16].equals("1")) {day17ChkBox.setChecked(true);}
                if (day[17].equals("1")) {day18ChkBox.setChecked(true);}
                if (day[18].equals("1")) {day19ChkBox.setChecked(true);}
                if (day[19].equals("1")) {day20ChkBox.setChecked(true);}
                if (day[20].equals("1")) {day21ChkBox.setChecked(true);}
                if (day[21].equals("1")) {day22ChkBox.setChecked(true);}
                if (day[22].equals("1")) {day23ChkBox.setChecked(true);}
                if (day[23].equals("1")) {day24ChkBox.setChecked(true);}
                if (day[24].equals("1")) {day25ChkBox.setChecked(true);}
                if (day[25].equals("1")) {day26ChkBox.setChecked(true);}
                if (day[26].equals("1")) {day27ChkBox.setChecked(true);}
                if (day[27].equals("1")) {day28ChkBox.setChecked(true);}
                if (day[28].equals("1")) {day29ChkBox.setChecked(true);}
                if (day[29].equals("1")) {day30ChkBox.setChecked(true);}
                if (day[30].equals("1")) {day31ChkBox.setChecked(true);}
                // The end-of-month entry is read only when the array has exactly 32 elements. With
                // 31 elements, or with 33 or more, endOfMonthChkBox keeps its layout state.
                if (day.length == 32 && day[31].equals("1")) {endOfMonthChkBox.setChecked(true);}
            }

            // A non-empty hour array needs at least 24 entries, with index equal to the hour.
            String[] hour = bundle.getStringArray("hour");
            if (hour != null && hour.length > 0) {
                if (hour[0].equals("1")) {hour0ChkBox.setChecked(true);}
                if (hour[1].equals("1")) {hour1ChkBox.setChecked(true);}
                if (hour[2].equals("1")) {hour2ChkBox.setChecked(true);}
                if (hour[3].equals("1")) {hour3ChkBox.setChecked(true);}
                if (hour[4].equals("1")) {hour4ChkBox.setChecked(true);}
                if (hour[5].equals("1")) {hour5ChkBox.setChecked(true);}
                if (hour[6].equals("1")) {hour6ChkBox.setChecked(true);}
                if (hour[7].equals("1")) {hour7ChkBox.setChecked(true);}
                if (hour[8].equals("1")) {hour8ChkBox.setChecked(true);}
                if (hour[9].equals("1")) {hour9ChkBox.setChecked(true);}
                if (hour[10].equals("1")) {hour10ChkBox.setChecked(true);}
                if (hour[11].equals("1")) {hour11ChkBox.setChecked(true);}
                if (hour[12].equals("1")) {hour12ChkBox.setChecked(true);}
                if (hour[13].equals("1")) {hour13ChkBox.setChecked(true);}
                if (hour[14].equals("1")) {hour14ChkBox.setChecked(true);}
                if (hour[15].equals("1")) {hour15ChkBox.setChecked(true);}
                if (hour[16].equals("1")) {hour16ChkBox.setChecked(true);}
                if (hour[17].equals("1")) {hour17ChkBox.setChecked(true);}
                if (hour[18].equals("1")) {hour18ChkBox.setChecked(true);}
                if (hour[19].equals("1")) {hour19ChkBox.setChecked(true);}
                if (hour[20].equals("1")) {hour20ChkBox.setChecked(true);}
                if (hour[21].equals("1")) {hour21ChkBox.setChecked(true);}
                if (hour[22].equals("1")) {hour22ChkBox.setChecked(true);}
                if (hour[23].equals("1")) {hour23ChkBox.setChecked(true);}
            }

            // A non-empty minute array needs at least 12 entries. For example, "1" at index 9
            // checks minute45ChkBox, because 9 × 5 = 45.
            String[] minute = bundle.getStringArray("minute");
            if (minute != null && minute.length > 0) {
                if (minute[0].equals("1")) {minute00ChkBox.setChecked(true);}
                if (minute[1].equals("1")) {minute05ChkBox.setChecked(true);}
                if (minute[2].equals("1")) {minute10ChkBox.setChecked(true);}
                if (minute[3].equals("1")) {minute15ChkBox.setChecked(true);}
                if (minute[4].equals("1")) {minute20ChkBox.setChecked(true);}
                if (minute[5].equals("1")) {minute25ChkBox.setChecked(true);}
                if (minute[6].equals("1")) {minute30ChkBox.setChecked(true);}
                if (minute[7].equals("1")) {minute35ChkBox.setChecked(true);}
                if (minute[8].equals("1")) {minute40ChkBox.setChecked(true);}
                if (minute[9].equals("1")) {minute45ChkBox.setChecked(true);}
                if (minute[10].equals("1")) {minute50ChkBox.setChecked(true);}
                if (minute[11].equals("1")) {minute55ChkBox.setChecked(true);}
            }
        }
        // Passes the calendar title string and the filled view to the base class's createDialog,
        // which builds the returned Dialog.
        return createDialog(R.string.dialog_title_trigger_calendar, view);
    }

    /**
     * Returns null when the input is acceptable, and otherwise a message. Only the minute group is
     * checked: at least one of the twelve minute boxes must be ticked. Months, weekdays, days and
     * hours may all be unchecked and still pass.
     */
    @Override
    public String getInputErrorMessage() {
        // The || chain stops at the first checked minute box, so with :00 ticked only one lookup
        // runs.
        if (isChecked(R.id.chk_minute_00)
                || isChecked(R.id.chk_minute_05)
                || isChecked(R.id.chk_minute_10)
                || isChecked(R.id.chk_minute_15)
                || isChecked(R.id.chk_minute_20)
                || isChecked(R.id.chk_minute_25)
                || isChecked(R.id.chk_minute_30)
                || isChecked(R.id.chk_minute_35)
                || isChecked(R.id.chk_minute_40)
                || isChecked(R.id.chk_minute_45)
                || isChecked(R.id.chk_minute_50)
                || isChecked(R.id.chk_minute_55)) {
            // null signals that there is no input error.
            return null;
        } else {
            // When no minute box is ticked, the returned message comes from string resources, so
            // its text depends on the active locale.
            return getResources().getString(R.string.msg_warn_calendar_nominute);
        }
    }

    /**
     * Converts a checkbox state into the Flg ON or OFF code that getTrigger stores. The box is
     * looked up by id through view on every call, so the dialog must already be inflated.
     */
    private String getCheckVal(int checkId) {
        // The cast assumes the id names a CheckBox in this layout. A missing id gives null and a
        // NullPointerException.
        return ((CheckBox) view.findViewById(checkId)).isChecked() ? Flg.ON.getCode() : Flg.OFF.getCode();
    }

    /**
     * Reads a box's checked state by id through view. It is used by getInputErrorMessage instead
     * of the minute fields, and gives the same result because init found those fields in the same
     * view.
     */
    private boolean isChecked(int checkId) {
        return ((CheckBox) view.findViewById(checkId)).isChecked();
    }

    /**
     * Binds every checkbox field from view and then attaches the five group toggles.
     * onCreateDialog calls it after inflating and before restoring arguments.
     */
    private void init()
    {
        // 月
        month1ChkBox = (CheckBox) view.findViewById(R.id.chk_month_1);
        // Each id must refer to a CheckBox in dialog_trigger_calendar, or the cast fails with
        // ClassCastException.
        month2ChkBox = (CheckBox) view.findViewById(R.id.chk_month_2);
        month3ChkBox = (CheckBox) view.findViewById(R.id.chk_month_3);
        month4ChkBox = (CheckBox) view.findViewById(R.id.chk_month_4);
        month5ChkBox = (CheckBox) view.findViewById(R.id.chk_month_5);
        month6ChkBox = (CheckBox) view.findViewById(R.id.chk_month_6);
        month7ChkBox = (CheckBox) view.findViewById(R.id.chk_month_7);
        month8ChkBox = (CheckBox) view.findViewById(R.id.chk_month_8);
        month9ChkBox = (CheckBox) view.findViewById(R.id.chk_month_9);
        month10ChkBox = (CheckBox) view.findViewById(R.id.chk_month_10);
        month11ChkBox = (CheckBox) view.findViewById(R.id.chk_month_11);
        month12ChkBox = (CheckBox) view.findViewById(R.id.chk_month_12);

        // 曜日
        sundayChkBox = (CheckBox) view.findViewById(R.id.chk_sunday);
        mondayChkBox = (CheckBox) view.findViewById(R.id.chk_monday);
        tuesdayChkBox = (CheckBox) view.findViewById(R.id.chk_tuesday);
        wednesdayChkBox = (CheckBox) view.findViewById(R.id.chk_wednesday);
        thursChkBox = (CheckBox) view.findViewById(R.id.chk_thursday);
        fridayChkBox = (CheckBox) view.findViewById(R.id.chk_friday);
        saturdayChkBox = (CheckBox) view.findViewById(R.id.chk_saturday);

        // 日
        day1ChkBox = (CheckBox) view.findViewById(R.id.chk_day_1);
        day2ChkBox = (CheckBox) view.findViewById(R.id.chk_day_2);
        day3ChkBox = (CheckBox) view.findViewById(R.id.chk_day_3);
        day4ChkBox = (CheckBox) view.findViewById(R.id.chk_day_4);
        day5ChkBox = (CheckBox) view.findViewById(R.id.chk_day_5);
        day6ChkBox = (CheckBox) view.findViewById(R.id.chk_day_6);
        day7ChkBox = (CheckBox) view.findViewById(R.id.chk_day_7);
        day8ChkBox = (CheckBox) view.findViewById(R.id.chk_day_8);
        day9ChkBox = (CheckBox) view.findViewById(R.id.chk_day_9);
        day10ChkBox = (CheckBox) view.findViewById(R.id.chk_day_10);
        day11ChkBox = (CheckBox) view.findViewById(R.id.chk_day_11);
        day12ChkBox = (CheckBox) view.findViewById(R.id.chk_day_12);
        day13ChkBox = (CheckBox) view.findViewById(R.id.chk_day_13);
        day14ChkBox = (CheckBox) view.findViewById(R.id.chk_day_14);
        day15ChkBox = (CheckBox) view.findViewById(R.id.chk_day_15);
        day16ChkBox = (CheckBox) view.findViewById(R.id.chk_day_16);
        day17ChkBox = (CheckBox) view.findViewById(R.id.chk_day_17);
        day18ChkBox = (CheckBox) view.findViewById(R.id.chk_day_18);
        day19ChkBox = (CheckBox) view.findViewById(R.id.chk_day_19);
        day20ChkBox = (CheckBox) view.findViewById(R.id.chk_day_20);
        day21ChkBox = (CheckBox) view.findViewById(R.id.chk_day_21);
        day22ChkBox = (CheckBox) view.findViewById(R.id.chk_day_22);
        day23ChkBox = (CheckBox) view.findViewById(R.id.chk_day_23);
        day24ChkBox = (CheckBox) view.findViewById(R.id.chk_day_24);
        day25ChkBox = (CheckBox) view.findViewById(R.id.chk_day_25);
        day26ChkBox = (CheckBox) view.findViewById(R.id.chk_day_26);
        day27ChkBox = (CheckBox) view.findViewById(R.id.chk_day_27);
        day28ChkBox = (CheckBox) view.findViewById(R.id.chk_day_28);
        day29ChkBox = (CheckBox) view.findViewById(R.id.chk_day_29);
        day30ChkBox = (CheckBox) view.findViewById(R.id.chk_day_30);
        day31ChkBox = (CheckBox) view.findViewById(R.id.chk_day_31);
        endOfMonthChkBox = (CheckBox) view.findViewById(R.id.chk_end_of_month);

        // 時
        hour0ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_0);
        hour1ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_1);
        hour2ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_2);
        hour3ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_3);
        hour4ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_4);
        hour5ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_5);
        hour6ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_6);
        hour7ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_7);
        hour8ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_8);
        hour9ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_9);
        hour10ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_10);
        hour11ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_11);
        hour12ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_12);
        hour13ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_13);
        hour14ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_14);
        hour15ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_15);
        hour16ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_16);
        hour17ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_17);
        hour18ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_18);
        hour19ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_19);
        hour20ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_20);
        hour21ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_21);
        hour22ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_22);
        hour23ChkBox = (CheckBox) view.findViewById(R.id.chk_hour_23);

        // 分
        minute00ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_00);
        minute05ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_05);
        minute10ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_10);
        minute15ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_15);
        minute20ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_20);
        minute25ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_25);
        minute30ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_30);
        minute35ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_35);
        minute40ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_40);
        minute45ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_45);
        minute50ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_50);
        minute55ChkBox = (CheckBox) view.findViewById(R.id.chk_minute_55);

        // 月
        CheckBox chkAllMonth = (CheckBox) view.findViewById(R.id.check_all_month);
        // Toggling the month master sets all twelve month boxes to the master's new state, so
        // unchecking it clears every month, including ones picked one by one. Changing a single
        // month never updates the master box.
        chkAllMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Because setChecked on the month boxes does not touch the master, the restore in
            // onCreateDialog leaves the master in its layout state even when all twelve months end
            // up checked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                month1ChkBox.setChecked(isChecked);
                month2ChkBox.setChecked(isChecked);
                month3ChkBox.setChecked(isChecked);
                month4ChkBox.setChecked(isChecked);
                month5ChkBox.setChecked(isChecked);
                month6ChkBox.setChecked(isChecked);
                month7ChkBox.setChecked(isChecked);
                month8ChkBox.setChecked(isChecked);
                month9ChkBox.setChecked(isChecked);
                month10ChkBox.setChecked(isChecked);
                month11ChkBox.setChecked(isChecked);
                month12ChkBox.setChecked(isChecked);
            }
        });

        // 曜日
        CheckBox chkAllWeekday = (CheckBox) view.findViewById(R.id.check_all_weekday);
        // The weekday master copies its new state to all seven weekday boxes, Sunday through
        // Saturday.
        chkAllWeekday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sundayChkBox.setChecked(isChecked);
                mondayChkBox.setChecked(isChecked);
                tuesdayChkBox.setChecked(isChecked);
                wednesdayChkBox.setChecked(isChecked);
                thursChkBox.setChecked(isChecked);
                fridayChkBox.setChecked(isChecked);
                saturdayChkBox.setChecked(isChecked);
            }
        });

        // 日
        CheckBox chkAllDay = (CheckBox) view.findViewById(R.id.check_all_day);
        // The day master also drives endOfMonthChkBox, so checking it selects days 1 to 31 plus
        // end-of-month, which is 32 boxes in all.
        chkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                day1ChkBox.setChecked(isChecked);
                day2ChkBox.setChecked(isChecked);
                day3ChkBox.setChecked(isChecked);
                day4ChkBox.setChecked(isChecked);
                day5ChkBox.setChecked(isChecked);
                day6ChkBox.setChecked(isChecked);
                day7ChkBox.setChecked(isChecked);
                day8ChkBox.setChecked(isChecked);
                day9ChkBox.setChecked(isChecked);
                day10ChkBox.setChecked(isChecked);
                day11ChkBox.setChecked(isChecked);
                day12ChkBox.setChecked(isChecked);
                day13ChkBox.setChecked(isChecked);
                day14ChkBox.setChecked(isChecked);
                day15ChkBox.setChecked(isChecked);
                day16ChkBox.setChecked(isChecked);
                day17ChkBox.setChecked(isChecked);
                day18ChkBox.setChecked(isChecked);
                day19ChkBox.setChecked(isChecked);
                day20ChkBox.setChecked(isChecked);
                day21ChkBox.setChecked(isChecked);
                day22ChkBox.setChecked(isChecked);
                day23ChkBox.setChecked(isChecked);
                day24ChkBox.setChecked(isChecked);
                day25ChkBox.setChecked(isChecked);
                day26ChkBox.setChecked(isChecked);
                day27ChkBox.setChecked(isChecked);
                day28ChkBox.setChecked(isChecked);
                day29ChkBox.setChecked(isChecked);
                day30ChkBox.setChecked(isChecked);
                day31ChkBox.setChecked(isChecked);
                endOfMonthChkBox.setChecked(isChecked);
            }
        });

        // 時
        CheckBox chkAllHour = (CheckBox) view.findViewById(R.id.check_all_hour);
        // The hour master sets all 24 hour boxes, from 0 to 23, to its own state.
        chkAllHour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hour0ChkBox.setChecked(isChecked);
                hour1ChkBox.setChecked(isChecked);
                hour2ChkBox.setChecked(isChecked);
                hour3ChkBox.setChecked(isChecked);
                hour4ChkBox.setChecked(isChecked);
                hour5ChkBox.setChecked(isChecked);
                hour6ChkBox.setChecked(isChecked);
                hour7ChkBox.setChecked(isChecked);
                hour8ChkBox.setChecked(isChecked);
                hour9ChkBox.setChecked(isChecked);
                hour10ChkBox.setChecked(isChecked);
                hour11ChkBox.setChecked(isChecked);
                hour12ChkBox.setChecked(isChecked);
                hour13ChkBox.setChecked(isChecked);
                hour14ChkBox.setChecked(isChecked);
                hour15ChkBox.setChecked(isChecked);
                hour16ChkBox.setChecked(isChecked);
                hour17ChkBox.setChecked(isChecked);
                hour18ChkBox.setChecked(isChecked);
                hour19ChkBox.setChecked(isChecked);
                hour20ChkBox.setChecked(isChecked);
                hour21ChkBox.setChecked(isChecked);
                hour22ChkBox.setChecked(isChecked);
                hour23ChkBox.setChecked(isChecked);
            }
        });

        // 分
        CheckBox chkAllMinute = (CheckBox) view.findViewById(R.id.check_all_minute);
        // The minute master sets all twelve minute boxes. Unchecking it leaves no minute ticked,
        // which getInputErrorMessage then rejects.
        chkAllMinute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                minute00ChkBox.setChecked(isChecked);
                minute05ChkBox.setChecked(isChecked);
                minute10ChkBox.setChecked(isChecked);
                minute15ChkBox.setChecked(isChecked);
                minute20ChkBox.setChecked(isChecked);
                minute25ChkBox.setChecked(isChecked);
                minute30ChkBox.setChecked(isChecked);
                minute35ChkBox.setChecked(isChecked);
                minute40ChkBox.setChecked(isChecked);
                minute45ChkBox.setChecked(isChecked);
                minute50ChkBox.setChecked(isChecked);
                minute55ChkBox.setChecked(isChecked);
            }
        });
    }

    /* (非 Javadoc)
     * @see com.calvetia.fragment.dialog.TriggerInputDialog#getTrigger()
     */
    @Override
    public Trigger getTrigger()
    {
        // 月
        StringBuilder monthBuff = new StringBuilder();
        // Months are appended from January to December, comma-separated, so after splitting,
        // trigger.month[i] belongs to month i + 1, the same order onCreateDialog reads back.
        monthBuff.append(getCheckVal(R.id.chk_month_1)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_2)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_3)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_4)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_5)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_6)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_7)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_8)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_9)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_10)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_11)).append(",");
        monthBuff.append(getCheckVal(R.id.chk_month_12));

        // 曜日
        StringBuilder weekdayBuff = new StringBuilder();
        // The weekday order Sunday to Saturday here must match the restore order, where index 0 is
        // Sunday.
        weekdayBuff.append(getCheckVal(R.id.chk_sunday)).append(",");
        weekdayBuff.append(getCheckVal(R.id.chk_monday)).append(",");
        weekdayBuff.append(getCheckVal(R.id.chk_tuesday)).append(",");
        weekdayBuff.append(getCheckVal(R.id.chk_wednesday)).append(",");
        weekdayBuff.append(getCheckVal(R.id.chk_thursday)).append(",");
        weekdayBuff.append(getCheckVal(R.id.chk_friday)).append(",");
        weekdayBuff.append(getCheckVal(R.id.chk_saturday));

        // 日
        StringBuilder dayBuff = new StringBuilder();
        // Days 1 to 31 are appended first, followed by end-of-month at the end of the same string.
        dayBuff.append(getCheckVal(R.id.chk_day_1)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_2)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_3)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_4)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_5)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_6)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_7)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_8)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_9)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_10)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_11)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_12)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_13)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_14)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_15)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_16)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_17)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_18)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_19)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_20)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_21)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_22)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_23)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_24)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_25)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_26)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_27)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_28)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_29)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_30)).append(",");
        dayBuff.append(getCheckVal(R.id.chk_day_31)).append(",");
        // End-of-month is appended last with no trailing comma, so the day string splits into 32
        // parts. That length is what the restore step requires before it reads index 31.
        dayBuff.append(getCheckVal(R.id.chk_end_of_month));

        // 時
        StringBuilder hourBuff = new StringBuilder();
        // Hours are appended from 0 to 23, so the split array has the hour as its index.
        hourBuff.append(getCheckVal(R.id.chk_hour_0)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_1)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_2)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_3)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_4)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_5)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_6)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_7)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_8)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_9)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_10)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_11)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_12)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_13)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_14)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_15)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_16)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_17)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_18)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_19)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_20)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_21)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_22)).append(",");
        hourBuff.append(getCheckVal(R.id.chk_hour_23));

        // 分
        StringBuilder minuteBuff = new StringBuilder();
        // Minutes are appended in order from :00 to :55, giving 12 parts with index = minute / 5.
        minuteBuff.append(getCheckVal(R.id.chk_minute_00)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_05)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_10)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_15)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_20)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_25)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_30)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_35)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_40)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_45)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_50)).append(",");
        minuteBuff.append(getCheckVal(R.id.chk_minute_55));

        // Each group is first joined with commas and then split again. String.split drops trailing
        // empty strings, so each array has one element per box only while the Flg codes are
        // non-empty and contain no comma.
        TriggerCalendar trigger = new TriggerCalendar();
        // Twelve codes give a 12-element month array, matching the length the restore step
        // indexes.
        trigger.month = monthBuff.toString().split(",");
        trigger.weekday = weekdayBuff.toString().split(",");
        // The day array has 32 elements, with end-of-month last, which meets the exact-length
        // check in onCreateDialog.
        trigger.day = dayBuff.toString().split(",");
        trigger.hour = hourBuff.toString().split(",");
        // The 12 minute codes become trigger.minute. getInputErrorMessage runs its check
        // separately and is not called here.
        trigger.minute = minuteBuff.toString().split(",");

        // The returned trigger holds only these five arrays; no other TriggerCalendar field is set
        // in this method.
        return trigger;
    }

}
