/*
 * Read-only field that opens a date picker on tap. It stores the chosen day as milliseconds since
 * the epoch at UTC midnight, or JSON null when no date is set. The calendar field holds the state:
 * the picker's listener and setContent both replace it, and update redraws the input text from it
 * in the device's long date format.
 */
package com.jalriro.page.form.part;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.page.form.FormFragmentInterface;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class DateField extends ReadonlyField {
  static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  /**
   * Null means no date is set; when set, it is always a UTC calendar.
   */
  private Calendar calendar;

  DatePickerDialog.OnDateSetListener on_date_set = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
      calendar = new GregorianCalendar(UTC);
      // clear() zeroes the time of day, so the stored value is exactly midnight UTC on the picked
      // day.
      calendar.clear();
      calendar.set(year, month, day);
      update();
    }
  };

  public DateField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
    super(fragment, parent, spec);
  }

  public DateField(final FormFragmentInterface fragment, TextView label, EditText input, JSONObject config) {
    super(fragment, label, input, config);
  }

  @Override
  protected Object getContent() {
    return calendar == null ? JSONObject.NULL : calendar.getTimeInMillis();
  }

  @Override
  public void onClick(View v) {
    // Seeds the picker with the stored date, or with today in the device's time zone when no date
    // is set.
    Calendar calendar = this.calendar;
    if (calendar == null) {
      calendar = Calendar.getInstance();
    }

    DatePickerDialog dialog = DatePickerDialog.newInstance(this.on_date_set, calendar.get(Calendar.YEAR),
      calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
    dialog.setCloseOnSingleTapDay(false);
    dialog.show(getFormPageFragment().getChildFragmentManager(), "datePicker");
  }

  @SuppressLint("UseValueOf")
  @Override
  protected void setContent(Object content) {
    if (content == null) {
      calendar = null;
    } else {
      Long ms;
      // Numbers from JSON can arrive as Double or Long; the Double case drops any fraction.
      if (content instanceof Double) ms = ((Double) content).longValue();
      else ms = ((Long) content).longValue();

      this.calendar = new GregorianCalendar(UTC);
      this.calendar.setTimeInMillis(ms);
    }
    update();
  }

  private void update() {
    EditText input = getInput();
    if (calendar != null) {
      java.text.DateFormat df = android.text.format.DateFormat.getLongDateFormat(input.getContext());
      // Formatting in UTC, the zone the date is stored in, keeps the shown day from shifting in
      // time zones behind UTC.
      df.setTimeZone(TimeZone.getTimeZone("UTC"));
      input.setText(df.format(calendar.getTime()));
    } else {
      input.setText("");
    }
  }
}
