/*
 * Edits a whole-number duration as a magnitude in the numeric input plus a unit chosen from a
 * spinner, exchanged with the form as strings such as "P5Y" or "P3M". postInflation wires the
 * spinner before the base constructor applies the config, so setContent can already select a unit.
 * Reading joins the parent's number with the selected unit; writing splits the string back into
 * both widgets, falling back to an empty number and years when it does not parse.
 */
package com.jalriro.page.form.part;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

public class DurationField extends NumberField {
    private static final String TAG = "DurationField";

    /**
     * Declaration order fixes the spinner positions: YEAR is 0 and MONTH is 1.
     */
    private enum DurationUnit {
        YEAR {
            @Override public Character getIsoUnit() { return 'Y'; }
            @Override public String toString() { return "Years"; }
        },
        MONTH {
            @Override public Character getIsoUnit() { return 'M'; }
            @Override public String toString() { return "Months"; }
        };

        /**
         * 
         * @param c The iso unit character
         * @return The DurationUnit instance, YEAR for unknown or null units
         */
        public static DurationUnit fromIso(Character c) {
            DurationUnit unit;
            if (c == null) {
                unit = YEAR;
            } else {
                switch (c) {
                case 'M':
                    unit = MONTH;
                    break;
                case 'Y':
                    unit = YEAR;
                    break;
                // Any unit other than 'M' or 'Y', such as 'D', falls back to YEAR, so "P5D" parses
                // as five years.
                default:
                    unit = YEAR;
                    break;
                }
            }
            return unit;
        }

        /**
         * @return The ISO representation of this DurationUnit
         */
        public abstract Character getIsoUnit();
    }

    private Spinner unit_spinner;
    private ArrayAdapter<DurationUnit> adapter;

    public DurationField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    @Override
    protected void postInflation() {
        getInput().setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        // Each constant's toString gives the spinner labels "Years" and "Months".
        adapter = new ArrayAdapter<DurationUnit>(
                getFormPageFragment().getActivity(),
                android.R.layout.simple_spinner_item,
                DurationUnit.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unit_spinner = (Spinner) getRoot().findViewById(R.id.page_form_durationfield_unit);
        unit_spinner.setAdapter(adapter);
    }

    @Override
    protected Object getContent() {
        Object content = super.getContent();
        // The parent's content is treated as a Double here; 5.0 with Months selected yields "P5M",
        // and fractions are truncated, so 2.7 years gives "P2Y".
        if (content != JSONObject.NULL) {
            Double magnitude = (Double) content;
            DurationUnit unit = (DurationUnit) unit_spinner.getSelectedItem();
            if (magnitude == null || unit.getIsoUnit() == null) {
                content = JSONObject.NULL;
            } else {
                content = "P" + magnitude.longValue() + unit.getIsoUnit();
            }
        }
        return content;
    }

    @Override
    protected int getLayout() {
        return R.layout.page_form_durationfield;
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        super.setInputEnabled(enabled);
        // Keeps the unit spinner in step with the number whenever the base class enables or
        // disables input, such as when the not-applicable box is toggled.
        unit_spinner.setEnabled(enabled);
    }

    @Override
    protected void setContent(Object content) {
        // Don't know how to handle non-String content, except as a null representation
        if (!setContentFromDuration((String) content)) {
            // Content that does not parse, including null, clears the number and resets the unit.
            super.setContent("");
            // Default to YEAR
            unit_spinner.setSelection(0);
        }
    }

   /**
    * Parses a duration of the form "P" + magnitude + unit character.
    * 
    * @param content A plain String duration such as "P5Y" or "P3M".
    * @return Whether the content was valid or not
    */
    private boolean setContentFromDuration(String content) {
        boolean isValidDuration = false;
        if(content != null && 
                content.length() >= 3 && // Smallest duration is 2 encoding characters, plus a digit
                content.charAt(0) == 'P') {
            try {
                // Everything between the leading P and the final unit character must be an int, so
                // "P12M" gives 12 and "P-3Y" gives -3, while "PxY" throws, is logged, and returns
                // false for the caller's fallback.
                int magnitude = Integer.parseInt(
                        content.substring(1, content.length() - 1));
                DurationUnit unit = DurationUnit.fromIso(content.charAt(content.length() - 1));
                super.setContent(magnitude);
                // getPosition finds the unit's index in the adapter, which matches the enum order.
                unit_spinner.setSelection(adapter.getPosition(unit));
                isValidDuration = true;
            } catch (NumberFormatException nfe) {
                Log.i(TAG, "could not parse: " + content, nfe);
            }
        }
        return isValidDuration;
    }
}
