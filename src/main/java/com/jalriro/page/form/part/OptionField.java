package com.jalriro.page.form.part;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One choice out of a list. A tap opens the list in a dialog; the input shows the label of the
 * chosen option and the value is that option's value.
 * Options are given as "options": [{"label": ..., "value": ...}].
 */
public class OptionField extends ReadonlyField {
    public final static String CONFIG_OPTIONS = "options";
    private final static String OPTION_LABEL = "label";
    private final static String OPTION_VALUE = "value";

    // No initialisers: configure runs from Field's constructor, before they would run.
    private JSONArray options;
    private Object value;

    public OptionField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
        super(fragment, parent, spec);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_form_optionfield;
    }

    /**
     * Options are read before super.configure, so a value in the same config finds its label.
     */
    @Override
    public void configure(JSONObject config) {
        if (config.has(CONFIG_OPTIONS)) {
            // optJSONArray gives null when "options" is not an array. That acts as no options: the
            // dialog list is empty and the value shows as its text.
            options = config.optJSONArray(CONFIG_OPTIONS);
            // The current value is labelled again against the new options.
            update();
        }
        super.configure(config);
    }

    @Override
    protected Object getContent() {
        return value == null ? JSONObject.NULL : value;
    }

    @Override
    protected void setContent(Object content) {
        // Both JSON null and Java null clear the choice.
        value = JSONObject.NULL.equals(content) ? null : content;
        update();
    }

    /**
     * Position of the option holding the current value, or -1. Values are compared as text, so
     * 2 and "2" match.
     */
    private int selectedIndex() {
        if (value != null && options != null) {
            for (int i = 0; i < options.length(); i++) {
                // Each option must be a JSON object. A missing "value" reads as "", and with
                // duplicate values the first one wins.
                if (String.valueOf(value).equals(options.optJSONObject(i).optString(OPTION_VALUE))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void update() {
        int index = selectedIndex();
        String text;
        if (index >= 0) {
            text = options.optJSONObject(index).optString(OPTION_LABEL);
        } else {
            // A value no option holds is shown as it is.
            text = value == null ? "" : String.valueOf(value);
        }
        getInput().setText(text);
    }

    @Override
    public void onClick(View v) {
        // With no options the dialog opens with an empty list.
        int count = options == null ? 0 : options.length();
        CharSequence[] labels = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            labels[i] = options.optJSONObject(i).optString(OPTION_LABEL);
        }

        new AlertDialog.Builder(getFormPageFragment().getActivity())
                .setTitle(getLabel().getText())
                .setSingleChoiceItems(labels, selectedIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value changes before the text, so the onchange that the text change
                        // fires carries the new value.
                        value = options.optJSONObject(which).opt(OPTION_VALUE);
                        update();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
