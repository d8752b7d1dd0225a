package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * A field that is not typed into: its input only shows the value, and a tap on it calls onClick,
 * where subclasses open their picker.
 */
public abstract class ReadonlyField extends Field implements View.OnClickListener {

    public ReadonlyField(FormFragmentInterface fragment, ViewGroup parent, JSONObject config) {
        super(fragment, parent, config);
    }

    /**
     * This constructor takes a label and input that already exist instead of inflating a layout.
     */
    public ReadonlyField(FormFragmentInterface fragment, TextView label, EditText input, JSONObject config) {
        super(fragment, label, input, config);
    }

    @Override
    protected void postInflation() {
        EditText input = getInput();
        // Not focusable, so no keyboard comes up and the first tap goes straight to onClick.
        input.setFocusable(false);
        // Every tap on the input goes to this field's onClick, which subclasses implement.
        input.setOnClickListener(this);
    }

    /**
     * Nothing to type, so focus passes on to the next field.
     */
    @Override
    protected EditText getFocusInput() {
        return null;
    }

    @Override
    protected EditText getEscapeInput() {
        // There is no typed input here either, so null is returned.
        return null;
    }
}
