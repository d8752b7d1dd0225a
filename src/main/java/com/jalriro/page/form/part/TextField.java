package com.jalriro.page.form.part;

import android.text.InputType;
import android.view.ViewGroup;

import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * Single line of free text. The value is the text, or JSONObject.NULL when it is empty.
 * Subclasses pick another keyboard through configureInputType.
 */
public class TextField extends Field {

    public TextField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    /**
     * Runs before Field.configure applies the value, so that a change of keyboard type (which can
     * set the text again) does not count as an edit.
     */
    @Override
    public void configure(JSONObject config) {
        configureInputType(config);
        super.configure(config);
    }

    /**
     * Sets the keyboard of the input. Called with every config, so it must give the same type
     * each time for the same config.
     */
    protected void configureInputType(JSONObject config) {
        // The config is ignored, so the type is the same for every config, as required.
        getInput().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    /**
     * JSON null shows an empty input, not the text "null".
     */
    @Override
    protected void setContent(Object content) {
        // Java null matches too, since JSONObject.NULL equals null. Any other content goes to
        // Field unchanged.
        super.setContent(JSONObject.NULL.equals(content) ? "" : content);
    }
}
