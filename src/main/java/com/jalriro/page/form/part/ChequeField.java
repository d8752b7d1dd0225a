/*
 * Edits a list of cheques, each a row with a description and an amount, and stores them as a JSON
 * array of objects with description and amount keys. The root LinearLayout's first three children
 * come from the layout, and every child after them is a row inflated from cheque_field_row.
 * setContent, getContent and the remove handler therefore all count rows from index 3. The add
 * button appends a blank row, setContent replaces every row, and the headings swap with the empty
 * label as the first row appears and the last one goes. Amounts are shown formatted in the
 * configured currency and unformatted while being edited.
 */
package com.jalriro.page.form.part;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnEditText;
import com.jalriro.ui.EnLinearLayoutButton;
import com.jalriro.ui.EnTextView;

import java.text.DecimalFormatSymbols;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChequeField extends Field {
  public final static String CONFIG_BUTTON = "button";
  public final static String CONFIG_CURRENCY = "currency";

  private EnLinearLayoutButton addButton;

  // UI views, initialised in postInflation.
  private EnTextView buttonLabel;
  /**
   * Column headings, visible while any row exists; row_headings_empty is shown in their place
   * otherwise.
   */
  LinearLayout row_headings;
  private EnTextView row_headings_empty;

  /**
   * Currency passed to MoneyField.format whenever an amount is displayed; it is set from config.
   */
  private String currency;

  public ChequeField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
    super(fragment, parent, spec);
  }

  @Override
  protected int getLayout() {
    return R.layout.page_form_cheque_field;
  }

  @Override
  public void configure(JSONObject config) {
    if (config.has(CONFIG_BUTTON)) {
      buttonLabel.setText(config.optString(CONFIG_BUTTON));
    }
    // Read before value, so rows built from a value in the same config are already formatted in
    // this currency.
    if (config.has(CONFIG_CURRENCY)) {
      currency = config.optString(CONFIG_CURRENCY);
    }
    if (config.has("value")) {
      // Expects the same array shape that getContent produces.
      setContent(config.optJSONArray("value"));
    }
  }

  @Override
  protected void postInflation() {
    addButton = (EnLinearLayoutButton) getRoot().findViewById(R.id.page_form_cheque_field_button);
    buttonLabel = (EnTextView) getRoot().findViewById(R.id.page_form_cheque_field_buttonlabel);
    row_headings = (LinearLayout) getRoot().findViewById(R.id.page_form_cheque_field_filled_labels);
    row_headings_empty = (EnTextView) getRoot().findViewById(R.id.page_form_cheque_field_empty_label);
    // Headings stay hidden until createEntry adds the first row.
    row_headings.setVisibility(View.GONE);

    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        createEntry("", "");
      }
    });
  }

  protected void setContent(JSONArray content) {
    // Remove views, keep base views
    LinearLayout rootLL = (LinearLayout) getRoot();
    // Keeps the three base children and drops every row after them.
    while (rootLL.getChildCount() > 3) {
      rootLL.removeViewAt(rootLL.getChildCount() - 1);
    }
    for (int i = 0; i < content.length(); i++) {
      JSONObject cheque = content.optJSONObject(i);
      // A missing key gives blank text, and a numeric amount is read in its string form.
      String description = cheque.optString("description", "");
      String amount = cheque.optString("amount", "");

      createEntry(description, amount);
    }
  }

  void createEntry(String description_text, String amount_text) {
    // Get layout
    LayoutInflater inflater = LayoutInflater.from(getRoot().getContext());
    // Inflated without a parent and added to the root further down.
    final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.cheque_field_row, null);
    final EnEditText description = (EnEditText) row.findViewById(R.id.cheque_field_row_description);
    final EnEditText amount = (EnEditText) row.findViewById(R.id.cheque_field_row_amount);
    EnButton2 removeButton = (EnButton2) row.findViewById(R.id.cheque_field_row_remove);
    final LinearLayout rootLL = (LinearLayout) getRoot();

    // Format Amount Field
    amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    // Both '.' and ',' are accepted, so either decimal separator can be typed.
    amount.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

    amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        EditText input = (EditText) v;
        if (hasFocus) {
          // While focused, the text goes through NumberField.strip and each '.' becomes the
          // locale's decimal separator for editing.
          char decimal_sep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
          input.setTextKeepState(NumberField.strip(input.getText()).replace('.', decimal_sep));
        } else {
          // On losing focus, the text is reformatted as money in the field's currency.
          input.setTextKeepState(MoneyField.format(currency, input.getText()));
        }
      }
    });

    // Set data
    description.setText(description_text);
    amount.setText(MoneyField.format(currency, amount_text));

    // Show label
    if (row_headings.getVisibility() == View.GONE) {
      row_headings.setVisibility(View.VISIBLE);
      row_headings_empty.setVisibility(View.GONE);
    }
    // Add to view
    rootLL.addView(row);

    // Attach remove button
    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Removal is by view, not index, so the handler still finds its row after earlier rows are
        // removed.
        rootLL.removeView(row);
        // Hide label if no more entries exist
        if (rootLL.getChildCount() == 3) {
          row_headings_empty.setVisibility(View.VISIBLE);
          row_headings.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  protected Object getContent() {
    JSONArray arr = new JSONArray();
    LinearLayout rootLL = (LinearLayout) getRoot();

    // Rows start at index 3, after the base views, and each row's inputs are found by view id.
    for (int i = 3; i < rootLL.getChildCount(); i++) {
      JSONObject obj = new JSONObject();
      EnEditText description = (EnEditText) rootLL.getChildAt(i).findViewById(R.id.cheque_field_row_description);
      EnEditText amount = (EnEditText) rootLL.getChildAt(i).findViewById(R.id.cheque_field_row_amount);

      // Rows with both parts blank are skipped. A row whose amount cannot be parsed keeps its
      // description alone, as setContent reads a missing amount as blank.
      if (description.getText().toString().equals("") && amount.getText().toString().equals("")) {
        continue;
      }

      try {
        obj.put("description", description.getText().toString());
        // The amount is stored as a number, not as the formatted text shown in the row.
        obj.put("amount", Double.parseDouble(NumberField.strip(amount.getText().toString())));
        arr.put(obj);
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (NumberFormatException e) {
        arr.put(obj);
      }
    }

    return arr;
  }
}
