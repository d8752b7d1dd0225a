/*
 * Edits an instant stored as epoch milliseconds in UTC, while the picker works in the device's
 * zone and the text is shown in the zone named by the config's timezone value. A click builds a
 * picker seeded from the current calendar, which steps through a date dialog and then a time
 * dialog and returns a calendar in the device zone; the callback copies that instant into a UTC
 * calendar and redraws. Because only the instant is kept, 09:00 picked on a device at UTC+2 is
 * stored as 07:00 UTC and shown in whichever zone the config names.
 */
package com.jalriro.page.form.part;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.page.form.FormFragmentInterface;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Datetime field stored as UTC and displayed in the configured timezone.
 *
 */
public class DateTimeLocalizedField extends ReadonlyField {
    
    /**
     * Zone of the stored calendar; the instant does not depend on it, only which fields get read.
     */
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    
    private Calendar calendar;

    public DateTimeLocalizedField(FormFragmentInterface fm, TextView label, EditText input, JSONObject config) {
        super(fm, label, input, config);

    }
    
    public DateTimeLocalizedField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected Object getContent() {
        return calendar == null ? JSONObject.NULL : calendar.getTimeInMillis();
    }
    
    /**
     * Keeps only the instant of the device-zone result, rebuilding it as a UTC calendar so
     * getContent and setContent agree.
     */
    DateTimePicker.OnDateTimeSet on_datetime_set = new DateTimePicker.OnDateTimeSet() {
        @Override
        public void onDateTimeSet(Calendar datetime) {
            calendar = Calendar.getInstance(UTC);
            calendar.setTimeInMillis(datetime.getTimeInMillis());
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
        if (content == null) {
            calendar = null;
        } else {
            // Double values, as numeric JSON may arrive, are truncated to whole milliseconds
            // before use.
            Long ms = (content instanceof Double)
                    ? ((Double)content).longValue() : (Long) content;
            calendar = Calendar.getInstance(UTC);
            calendar.setTimeInMillis(ms);
        }
        update();
            
    }
    
    private void update() {
        EditText input = getInput();
        if (calendar != null) {
            // "HH" is the 24-hour clock, so 13:05 shows as "13:05" and 01:05 as "01:05".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd, HH:mm - zzz");
            df.setTimeZone(TimeZone.getTimeZone(timezone));
            String textVal = df.format(calendar.getTime());
            input.setText(textVal);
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
         * Derives the dialogs' starting fields from the current value, or from now when there is
         * none.
         */
        DateTimePicker(FragmentManager manager, OnDateTimeSet callback, Calendar calendar) {
            this.manager = manager;
            this.callback = callback;

            if (calendar == null) {
                // Create a starting point from the current time at UTC
                Calendar now_user_tz = Calendar.getInstance(UTC);
                calendar = new GregorianCalendar(UTC);
                calendar.set(now_user_tz.get(Calendar.YEAR),
                        now_user_tz.get(Calendar.MONTH),
                        now_user_tz.get(Calendar.DAY_OF_MONTH),
                        now_user_tz.get(Calendar.HOUR_OF_DAY),
                        now_user_tz.get(Calendar.MINUTE));
            }
            
            // show the picker in the device's local timezone
            calendar.setTimeZone(Calendar.getInstance().getTimeZone());

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        public void show() {
            DatePickerDialog dialog = DatePickerDialog.newInstance(this, year, month, day, false);
            dialog.setCloseOnSingleTapDay(false);

            dialog.show(manager, "datePicker");
        }

        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {

            this.year = year;
            this.month = month;
            this.day = day;

            // Seeds the time dialog with the hour and minute from the constructor, in device-local
            // time.
            TimePickerDialog time = TimePickerDialog.newInstance(this, hour, minute, false, false);
            time.setCloseOnSingleTapMinute(false);
            time.show(manager, "timePicker");
        }

        @Override
        public void onTimeSet(RadialPickerLayout layout, int hour, int minute) {
            this.hour = hour;
            this.minute = minute;

            // The chosen fields are interpreted in the device zone, so the resulting instant
            // depends on where the device is; seconds are zeroed.
            Calendar calendar = Calendar.getInstance(Calendar.getInstance().getTimeZone());
            calendar.set(year, month, day, hour, minute, 0);
            
            Calendar.getInstance().getTimeZone().getOffset(calendar.getTimeInMillis());

            callback.onDateTimeSet(calendar);
        }

        static interface OnDateTimeSet {
            /**
             *  the calendar is equivalent to a locale-timezoned datetime
             * @param datetime
             */
            void onDateTimeSet(Calendar datetime);
        }
    }
}
