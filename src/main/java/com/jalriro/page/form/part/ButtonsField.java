/*
 * Shows a row of equal-width buttons described by the config key buttons, each an object with a
 * label and an onclick thunk. configure rebuilds the row from scratch after disposing the previous
 * set's thunks. A tap runs that button's thunk with the field's current value, which setValue and
 * getValue keep here. The field takes no text focus itself and passes focus on to the next field.
 */
package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.ui.EnButton2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonsField extends Field {
  private static final String CONFIG_BUTTONS = "buttons";
  private static final String CONFIG_BUTTON_LABEL = "label";
  private static final String CONFIG_BUTTON_ONCLICK = "onclick";

  private LinearLayout button_row;

  /**
   * Kept so disposeButtons can release every onclick thunk when the buttons are replaced or the
   * field is disposed.
   */
  private JSONArray spec_buttons;
  /**
   * Value passed to every button callback; it changes only through setValue.
   */
  private Object value;

  public ButtonsField(FormFragmentInterface fragment, ViewGroup parent, JSONObject config) {
    super(fragment, parent, config);
  }

  @Override
  protected int getLayout() {
    return R.layout.page_form_buttons;
  }

  @Override
  protected void postInflation() {
    super.postInflation();
    button_row = (LinearLayout) getRoot().findViewById(R.id.page_form_buttons_row);
  }

  @Override
  public void configure(JSONObject config) {
    super.configure(config);

    if (config.has(CONFIG_BUTTONS)) {
      disposeButtons();
      spec_buttons = config.optJSONArray(CONFIG_BUTTONS);
      button_row.removeAllViews();

      // One listener serves all buttons. Each button's thunk sits in its view tag, and a button
      // without onclick does nothing when tapped.
      View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Thunk callback = (Thunk) v.getTag();
          if (callback != null) {
            EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, callback, getValue());
          }
        }
      };

      int skip_large = button_row.getResources().getDimensionPixelSize(R.dimen.skipLarge);

      int length = spec_buttons.length();
      for (int i = 0; i < length; i++) {
        // Spacers go only between buttons: three buttons give five children, in the order button,
        // spacer, button, spacer, button.
        if (i != 0) {
          View skip = new View(button_row.getContext());
          button_row.addView(skip, new LinearLayout.LayoutParams(skip_large, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        JSONObject spec = spec_buttons.optJSONObject(i);

        EnButton2 button = new EnButton2(button_row.getContext());
        button.setColor(EnButton2.Button2Color.gray);
        button.setText(spec.optString(CONFIG_BUTTON_LABEL));
        button.setTag(spec.opt(CONFIG_BUTTON_ONCLICK));
        button.setOnClickListener(onclick);

        // Width 0 with weight 1 splits the width left over after the spacers evenly among the
        // buttons.
        button_row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
      }
    }
  }

  /**
   * The row has no input to focus, so focus moves on to the next field if there is one.
   */
  @Override
  public void focus() {
    Field next = getNextField();
    if (next != null) {
      next.focus();
    }
  }

  @Override
  protected void setValue(Object value) {
    this.value = value;
  }

  @Override
  public Object getValue() {
    return value;
  }

  private void disposeButtons() {
    if (spec_buttons != null) {
      int length = spec_buttons.length();
      for (int i = 0; i < length; i++) {
        JSONObject spec = spec_buttons.optJSONObject(i);
        EventLoop.disposeThunk((Thunk) spec.opt(CONFIG_BUTTON_ONCLICK));
      }
      spec_buttons = null;
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    disposeButtons();
  }
}
