package com.jalriro.page.form.part;

import android.text.InputType;
import android.view.ViewGroup;

import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * Text input whose characters are masked.
 */
public class PasswordField extends TextField {

    public PasswordField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected void configureInputType(JSONObject config) {
        // This replaces TextField's input type whole and ignores the config. The password
        // variation masks the characters.
        getInput().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
