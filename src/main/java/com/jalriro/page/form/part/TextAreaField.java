package com.jalriro.page.form.part;

import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * Text input of several lines. The Enter key writes a new line, so it does not move on to the
 * next field.
 */
public class TextAreaField extends TextField {
    private static final int MIN_LINES = 3;

    public TextAreaField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected void postInflation() {
        super.postInflation();
        EditText input = getInput();
        input.setMinLines(MIN_LINES);
        // The text starts at the top left of the taller box instead of the vertical middle.
        input.setGravity(Gravity.TOP | Gravity.START);
    }

    @Override
    protected void configureInputType(JSONObject config) {
        // The type ignores the config, so every call gives the same type. MULTI_LINE lets Enter
        // add a new line.
        getInput().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    /**
     * No Next action: the keyboard keeps its Enter key for new lines.
     */
    @Override
    protected EditText getEscapeInput() {
        return null;
    }
}
