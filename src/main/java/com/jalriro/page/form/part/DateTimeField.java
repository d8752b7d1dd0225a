/*
 * Edits a date and time as epoch milliseconds whose UTC fields equal the wall time the user
 * picked, with no zone conversion. A click starts a nested picker that shows a date dialog, then a
 * time dialog, and hands the result back through an OnDateTimeSet callback, which replaces the
 * calendar field and redraws the text. setContent and getContent use the same UTC calendar, so
 * reading back a written value gives the same number. A null calendar means no value and shows as
 * empty text.
 */
package com.jalriro.page.form.part;

import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.page.form.FormFragmentInterface;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The UTC-type datetime field. It does not have a timezone,
 * so the epoch supported by it are UTC only.
 *
 */
public class DateTimeField extends ReadonlyField {
    
    /**
     * Zone for every stored and picked calendar, so reading its fields back yields the picked wall
     * time unchanged.
     */
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    
    /**
     * Current value; null stands for no value and makes getContent return JSONObject.NULL.
     */
    private Calendar calendar;

    public DateTimeField(FormFragmentInterface fm, TextView label, EditText input, JSONObject config) {
        super(fm, label, input, config);
    }
    
    public DateTimeField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected Object getContent() {
        return calendar == null ? JSONObject.NULL : calendar.getTimeInMillis();
    }
    
    /**
     * Receives the picker's result and takes over its calendar as the field value before redrawing
     * the text.
     */
    DateTimePicker.OnDateTimeSet on_datetime_set = new DateTimePicker.OnDateTimeSet() {
        @Override
        public void onDateTimeSet(GregorianCalendar datetime) {
            calendar = datetime;
            update();
        }
    };
    
    @Override
    public void onClick(View v) {
        (new DateTimePicker(getFormPageFragment().getChildFragmentManager(),
                on_datetime_set, calendar)).show();
    }
    

    @Override
    protected void setContent(Object content) {
        if (content == null){
            calendar = null;
        } else {
            // Numeric JSON values may arrive as Double; these are truncated to whole milliseconds,
            // so 1500.9 becomes 1500.
            Long ms = (content instanceof Double)
                    ? ((Double)content).longValue() : (Long) content;
            calendar = new GregorianCalendar(UTC);
            calendar.setTimeInMillis(ms);
        }
        update();
            
    }
    
    private void update() {
        EditText input = getInput();
        if (calendar != null) {
            // Formats the calendar's UTC fields, so a picked 14:05 shows as 2:05 PM with the full
            // month name, matching what the user chose.
            input.setText(DateFormat.format("MMMM d, yyyy h:mm aaa",
                    calendar));
        } else {
            input.setText("");
        }
    }
    
    static class DateTimePicker 
            implements DatePickerDialog.OnDateSetListener,
            TimePickerDialog.OnTimeSetListener {

        final FragmentManager manager;
        final OnDateTimeSet callback;
        
        int year;
        int month;
        int day;
        int hour;
        int minute;

        /**
         * Copies the starting date and time into plain int fields that seed both dialogs and hold
         * the user's choices between the two callbacks.
         */
        DateTimePicker(FragmentManager manager, OnDateTimeSet callback, Calendar calendar) {
            this.manager = manager;
            this.callback = callback;
            
            if (calendar == null) {
                // Create a starting point from the current date at UTC
                Calendar now_user_tz = Calendar.getInstance();  // things are happening in the user's local timezone
                // The local wall-clock fields are copied into a UTC calendar rather than
                // converting the instant, so a local time of 14:20 starts the picker at 14:20.
                calendar = new GregorianCalendar(UTC);  // convert the user's *local* date to UTC
                calendar.set(now_user_tz.get(Calendar.YEAR),
                             now_user_tz.get(Calendar.MONTH),
                             now_user_tz.get(Calendar.DAY_OF_MONTH),
                             now_user_tz.get(Calendar.HOUR_OF_DAY),
                             now_user_tz.get(Calendar.MINUTE));
            }

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        public void show() {
            // Starts the two-step flow; the month stays zero-based as in Calendar, since it came
            // straight from Calendar.MONTH.
            DatePickerDialog dialog = DatePickerDialog.newInstance(this, year, month, day, false);
            dialog.setCloseOnSingleTapDay(false);
            dialog.show(manager, "datePicker");
        }

        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;

            // The time dialog opens only after a date is chosen, seeded with the stored hour and
            // minute so an existing value's time is offered as the default.
            TimePickerDialog time = TimePickerDialog.newInstance(this, hour, minute, false, false);
            time.setCloseOnSingleTapMinute(false);
            time.show(manager, "timePicker");
        }

        @Override
        public void onTimeSet(RadialPickerLayout layout, int hour, int minute) {
            this.hour = hour;
            this.minute = minute;

            // the picked wall time is stored as-is in UTC
            GregorianCalendar calendar = new GregorianCalendar(UTC);
            // Seconds are zeroed; the month is the zero-based value the date dialog returned.
            calendar.set(year, month, day, hour, minute, 0);
            
            callback.onDateTimeSet(calendar);
        }

        static interface OnDateTimeSet {
            /**
             *  the calendar will have no timezone, it's a UTC rep of a local wall time
             *  datetime
             * @param datetime
             */
            void onDateTimeSet(GregorianCalendar datetime);
        }
    }
}
