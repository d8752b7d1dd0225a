/*
 * Lets the user enter an age as years plus months in two inputs, and stores it as a UTC
 * millisecond timestamp equal to the reference date minus that age. The reference comes from the
 * config key reference_date. Without a reference, or with an age of zero, the content is JSON
 * null. postInflation wires the years input's Next action to move focus to the months input. The
 * months input gets its own change hook and enabled handling because getInput returns only the
 * years input. setContent reverses a stored timestamp into whole months before the reference and
 * splits them into years and months.
 */
package com.jalriro.page.form.part;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.page.form.FormFragmentInterface;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Months;
import org.joda.time.Period;
import org.json.JSONObject;

public class AgeField extends Field {
  /**
   * Config key whose value is the reference date in milliseconds; configure reads it and treats it
   * as UTC.
   */
  public final static String CONFIG_AGE_REFERENCE = "reference_date";

  private final static String TAG = "AgeField";

  private EditText years_input, months_input; // months_input is 'escape' input, years_input is focus input.

  /**
   * Null until a config supplies reference_date; while it is null, getContent yields JSON null and
   * setContent clears both inputs.
   */
  private DateTime reference_date;

  public AgeField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
    super(fragment, parent, spec);
  }

  @Override
  protected int getLayout() {
    return R.layout.page_form_agefield;
  }

  @Override
  protected void postInflation() {
    super.postInflation();
    View root = getRoot();
    years_input = getInput();
    months_input = (EditText) root.findViewById(R.id.page_form_agefield_months_input);
    years_input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    years_input
        .setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // JalriroPlatform.matchEditorAction decides whether this event counts as Next.
            // Returning false leaves any other action to its default handling.
            if (JalriroPlatform.matchEditorAction(event, actionId, EditorInfo.IME_ACTION_NEXT)) {
              months_input.requestFocus();
              return true;
            }

            return false;
          }
        });
  }

  @Override
  protected void installDirtyHooks() {
    super.installDirtyHooks();
    // The months input sits outside the hooks the base class installs, so edits there call
    // onInputChange themselves, just as years edits do.
    months_input.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        onInputChange();
      }
    });
  }

  @Override
  protected void setInputEnabled(boolean enabled) {
    super.setInputEnabled(enabled);
    // Kept in step with the years input so the pair is enabled or disabled together.
    months_input.setEnabled(enabled);
  }

  @Override
  protected EditText getEscapeInput() {
    return months_input;
  }

  @Override
  protected EditText getFocusInput() {
    return years_input;
  }

  @SuppressLint("UseValueOf")
  @Override
  public void configure(JSONObject config) {
    // Stored before super.configure, so the new reference is in place before the base class
    // handles the rest of this config.
    if (config.has(CONFIG_AGE_REFERENCE)) {
      Long ref_timestamp = config.optLong(CONFIG_AGE_REFERENCE);
      this.reference_date = new DateTime(ref_timestamp, DateTimeZone.UTC);
    }

    if (config.has("enabled")) {
      months_input.setEnabled(config.optBoolean("enabled"));
    }

    super.configure(config);
  }

  @Override
  protected Object getContent() {
    int years = 0;
    try {
      years = Integer.parseInt(NumberField.strip(years_input.getText().toString()));
    } catch (NumberFormatException e) {
      // We don't care if they're invalid -- they just appear as 0.
    }

    int months = 0;
    try {
      months = Integer.parseInt(NumberField.strip(months_input.getText().toString()));
    } catch (NumberFormatException e) {
      // We don't care if they're invalid -- they just appear as 0.
    }

    Object o;
    // Zero years and zero months counts as no answer, so an age of exactly 0 is stored as null.
    if ((years == 0 && months == 0) || reference_date == null) {
      o = JSONObject.NULL;
    } else {
      // Months above 11 are allowed: 3 years and 14 months is subtracted as 4 years and 2 months,
      // and setContent later shows it as 4 and 2.
      Period period = new Period(years, months, 0, 0, 0, 0, 0, 0);
      long timestamp = reference_date.minus(period).getMillis();
      // A negative age puts the timestamp after the reference; such a result is logged and stored
      // as null instead.
      if (reference_date.getMillis() < timestamp) {
        Log.e(TAG, "In getContent, assumption of reference_date >= unixTime failed.");
        o = JSONObject.NULL;
      } else {
        o = (long) timestamp;
      }
    }
    return o;
  }

  @Override
  protected void setContent(Object content) {
    Long unixTime;

    try {
      // Numbers read back from JSON can arrive as Long or Double; the Double path in the catch
      // drops any fraction of a millisecond.
      if (JSONObject.NULL.equals(content)) {
        unixTime = null;
      } else {
        unixTime = (Long) content;
      }
    } catch (ClassCastException e) {
      unixTime = (long) ((Double) content).doubleValue();
    }

    // A timestamp later than the reference would give a negative age, so both inputs are cleared
    // instead.
    if (unixTime == null || reference_date == null || reference_date.getMillis() < unixTime) {
      months_input.setText("");
      years_input.setText("");
      return;
    }

    DateTime date = new DateTime(unixTime, DateTimeZone.UTC);
    // Only whole months are counted and leftover days are dropped, so 50 months shows as 4 years
    // and 2 months.
    int diff_months = Months.monthsBetween(date, this.reference_date).getMonths();
    int diff_years = diff_months / 12;
    diff_months = diff_months % 12;
    years_input.setText(Integer.toString(diff_years));
    months_input.setText(Integer.toString(diff_months));
  }
}
