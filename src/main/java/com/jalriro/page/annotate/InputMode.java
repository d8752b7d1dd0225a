/*
 * Builds text input widgets from a JSON spec and reads their values back, with one constant per
 * kind of input. createInput reads the initial value, the label and the allow_empty flag from the
 * spec, then sets the hint, the text, the keyboard type (from textInputMode) and the
 * select-all-on-focus flag (from selectAllOnFocus). getValue returns the typed text as a String.
 * MONEY overrides both methods: it strips formatting while the field has focus, formats the text
 * with the spec's currency when focus leaves, and reports the stripped text as its value.
 */
package com.jalriro.page.annotate;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.jalriro.page.form.part.MoneyField;
import com.jalriro.ui.EnAutoCompleteTextView;

import org.json.JSONObject;

/**
 * Each constant must supply textInputMode and selectAllOnFocus, which the shared createInput
 * applies to every widget it builds.
 */
public enum InputMode {
  MODEL_NUMBER {
    @Override
    protected int textInputMode() {
      // Upper-case letters and no suggestions from the keyboard.
      return InputType.TYPE_CLASS_TEXT |
          InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
          InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
    }

    @Override
    protected boolean selectAllOnFocus() {
      return false;
    }
  },
  NUMBER {
    @Override
    protected int textInputMode() {
      return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected boolean selectAllOnFocus() {
      return true;
    }
  },
  MONEY {
    private static final String SPEC_CURRENCY = "currency";

    @Override
    protected int textInputMode() {
      return InputType.TYPE_CLASS_NUMBER |
          InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    public EnAutoCompleteTextView createInput(Context context, JSONObject spec) {
      EnAutoCompleteTextView input = super.createInput(context, spec);
      // Read once here so the focus listener below keeps formatting with the same currency for the
      // life of the widget.
      final String currency = spec.optString(SPEC_CURRENCY);
      // This replaces any focus listener already set on the input.
      input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          EditText input = (EditText) v;
          if (hasFocus) {
            // setTextKeepState swaps the text while trying to keep the cursor and selection where
            // they were.
            input.setTextKeepState(MoneyField.strip(input.getText()));
          } else {
            input.setTextKeepState(MoneyField.format(currency, input.getText()));
          }
        }
      });
      return input;
    }

    @Override
    public Object getValue(EnAutoCompleteTextView input) {
      // Returns the stripped text, so the currency formatting applied on focus loss never reaches
      // the caller's value.
      return MoneyField.strip(input.getText());
    }

    @Override
    protected boolean selectAllOnFocus() {
      return true;
    }
  },
  TEXT {
    @Override
    protected int textInputMode() {
      return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }

    @Override
    protected boolean selectAllOnFocus() {
      return false;
    }
  },
  TEXT_TITLECASE {
    @Override
    protected int textInputMode() {
      return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
    }

    @Override
    protected boolean selectAllOnFocus() {
      return false;
    }
  };

  /**
   * JSON keys read by createInput.
   */
  private static final String SPEC_VALUE = "value";
  private static final String SPEC_LABEL = "label";
  private static final String SPEC_ALLOW_EMPTY = "allow_empty";

  public EnAutoCompleteTextView createInput(Context context, JSONObject spec) {
    String value = spec.optString(SPEC_VALUE);
    String label = spec.optString(SPEC_LABEL);
    // A missing allow_empty key counts as false, so the field is not marked optional.
    boolean allow_empty = spec.optBoolean(SPEC_ALLOW_EMPTY, false);

    String hint = label;
    // For example, label "Price" with allow_empty true gives the hint "Price (Optional)".
    if (allow_empty == true) {
      hint = hint + " (Optional)";
    }

    EnAutoCompleteTextView input = new EnAutoCompleteTextView(context);
    input.setHint(hint);
    input.setText(value);
    input.setInputType(textInputMode());
    input.setSelectAllOnFocus(selectAllOnFocus());
    return input;
  }

  /**
   * Default value is the plain text; only MONEY strips formatting first.
   */
  public Object getValue(EnAutoCompleteTextView input) {
    return input.getText().toString();
  }

  protected abstract int textInputMode();
  protected abstract boolean selectAllOnFocus();
}
