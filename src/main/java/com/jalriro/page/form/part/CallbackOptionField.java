/*
 * Read-only option row that uses the option field layout. Its onClick runs the thunk from the
 * config key callback with the field's current value. The thunk is disposed when a new one
 * replaces it and when the field is disposed.
 */
package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

public class CallbackOptionField extends ReadonlyField {
  private static final String CONFIG_CALLBACK = "callback";

  private Thunk callback;

  public CallbackOptionField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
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
  public void dispose() {
    super.dispose();
    if (callback != null) {
      EventLoop.disposeThunk(callback);
    }
  }

  @Override
  public void onClick(View v) {
    EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, callback, getValue());
  }

  @Override
  protected int getLayout() {
    return R.layout.page_form_optionfield;
  }

}
