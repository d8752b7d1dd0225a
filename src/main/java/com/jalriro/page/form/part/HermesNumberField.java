package com.jalriro.page.form.part;

import android.text.Editable;
import android.view.ViewGroup;

import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * Number input for a Hermes document. The number goes into the document as text, so the value
 * is the number as typed ("12.50" stays "12.50"), only made plain: "12,50" typed in a German
 * locale gives "12.50". It is JSONObject.NULL while the input holds no number.
 */
public class HermesNumberField extends NumberField {

    public HermesNumberField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected Object getContent() {
        Editable text = getInput().getText();
        // parse decides whether there is a number at all, so text such as "abc" gives NULL rather
        // than a string.
        if (parse(text) == null) {
            return JSONObject.NULL;
        }
        String plain = text.toString().trim();
        try {
            Double.valueOf(plain);
            return plain;
        } catch (NumberFormatException e) {
            return strip(text);
        }
    }
}
