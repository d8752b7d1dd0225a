/*
 * Turns a text input into a trigger. Tapping the input, the input gaining focus, or a call to
 * focus each runs the thunk from the config key callback with the field's current value. The thunk
 * is disposed when a new one replaces it and when the field is disposed.
 */
package com.jalriro.page.form.part;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

public class CallbackField extends Field implements View.OnClickListener {
  private static final String CONFIG_CALLBACK = "callback";

  private Thunk callback;

  public CallbackField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
    super(fragment, parent, spec);
  }

  @Override
  public void configure(JSONObject config) {
    if (config.has(CONFIG_CALLBACK)) {
      if (callback != null) {
        EventLoop.disposeThunk(callback);
      }

      callback = (Thunk) config.opt(CONFIG_CALLBACK);
    }

    super.configure(config);
  }

  @Override
  public void focus() {
    // Runs the callback directly instead of focusing the input. The null view is fine because
    // onClick does not read its argument.
    this.onClick(null);
  }

  @Override
  public void dispose() {
    super.dispose();
    if (callback != null) {
      EventLoop.disposeThunk(callback);
    }
  }

  @Override
  protected void postInflation() {
    EditText input = getInput();
    input.setInputType(InputType.TYPE_CLASS_TEXT);
    input.setOnClickListener(this);
    // Focus that arrives without a tap, such as by keyboard navigation, also runs the callback.
    input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          onClick(v);
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, callback, getValue());
  }
}
