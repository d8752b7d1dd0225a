package com.jalriro.page.form.part;

import android.view.ViewGroup;

import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * Percentage. The user types the percent (15 for 15%), and the value is the fraction (0.15),
 * the form that NumberFormat.getPercentInstance formats.
 */
public class PercentField extends NumberField {
    private static final double PERCENT = 100.0;

    public PercentField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected Object getContent() {
        Object content = super.getContent();
        // Only NULL is passed through. Otherwise parse gave a Double, so the cast holds: a typed
        // "15" gives 0.15.
        if (content != JSONObject.NULL) {
            content = (Double) content / PERCENT;
        }
        return content;
    }

    @Override
    protected void setContent(Object content) {
        if (content instanceof Number) {
            // display rounds to ten decimals, so 0.07 shows as "7" and not "7.000000000000001"
            content = ((Number) content).doubleValue() * PERCENT;
        }
        super.setContent(content);
    }
}
