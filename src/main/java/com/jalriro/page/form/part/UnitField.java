package com.jalriro.page.form.part;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A number with its unit picked from a spinner, such as 12 "kg". Units are given as
 * "units": ["kg", "lb"]. The value is {"value": number, "unit": unit}, or JSONObject.NULL while
 * there is no number.
 */
public class UnitField extends NumberField {
    public final static String CONFIG_UNITS = "units";
    private final static String VALUE_NUMBER = "value";
    private final static String VALUE_UNIT = "unit";

    // No initialisers: postInflation and configure run from Field's constructor, before they would.
    private Spinner unit_spinner;
    private ArrayAdapter<String> adapter;

    public UnitField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected int getLayout() {
        // Same layout as DurationField: the input and a unit spinner beside it.
        return R.layout.page_form_durationfield;
    }

    @Override
    protected void postInflation() {
        // The number is right-aligned against the unit spinner beside it.
        getInput().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The adapter starts empty. configure fills it from "units".
        adapter = new ArrayAdapter<String>(
                getFormPageFragment().getActivity(),
                android.R.layout.simple_spinner_item,
                new ArrayList<String>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unit_spinner = (Spinner) getRoot().findViewById(R.id.page_form_durationfield_unit);
        unit_spinner.setAdapter(adapter);
    }

    /**
     * Units are read before super.configure, so a value in the same config can select its unit.
     */
    @Override
    public void configure(JSONObject config) {
        if (config.has(CONFIG_UNITS)) {
            JSONArray units = config.optJSONArray(CONFIG_UNITS);
            // The whole list is replaced. A "units" that is not an array leaves the spinner empty.
            adapter.clear();
            for (int i = 0; units != null && i < units.length(); i++) {
                adapter.add(units.optString(i));
            }
        }
        super.configure(config);
    }

    @Override
    protected Object getContent() {
        Object number = super.getContent();
        // Without a number, no unit is reported either.
        if (number == JSONObject.NULL) {
            return number;
        }
        JSONObject content = new JSONObject();
        try {
            content.put(VALUE_NUMBER, number);
            // With no units there is no selected item. org.json drops a key put with null, so the
            // value comes out as {"value": 12} alone.
            content.put(VALUE_UNIT, unit_spinner.getSelectedItem());
        } catch (JSONException e) {
            // only a nonfinite number fails, and parse never gives one from typed digits
        }
        return content;
    }

    @Override
    protected void setContent(Object content) {
        if (content instanceof JSONObject) {
            JSONObject value = (JSONObject) content;
            // A unit not in the list gives -1. The spinner then keeps its current choice, for
            // example "g" when the units are "kg" and "lb".
            int position = adapter.getPosition(value.optString(VALUE_UNIT));
            if (position >= 0) {
                unit_spinner.setSelection(position);
            }
            super.setContent(value.opt(VALUE_NUMBER));
        } else {
            // JSON null (or nothing usable) clears the number and keeps the unit.
            super.setContent("");
        }
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        super.setInputEnabled(enabled);
        // The spinner follows the input, so the unit cannot change while the number is locked.
        unit_spinner.setEnabled(enabled);
    }
}
