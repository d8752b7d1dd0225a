package com.jalriro.page.form.part;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item value times quantity, with the total worked out and shown in the configured currency:
 * [item value] x [quantity] = total. TaxedUnitaryPriceField adds a tax amount to the total.
 *
 * It edits several values, so it is meant for a "composite_key" spec: the keys name, in order,
 * the item value, the quantity, (the tax,) and the total, and serialize stores each under its
 * key. Under a plain "key" the value is one object holding them all, named item_value, quantity,
 * (tax,) total_value. Each is a Double, or JSONObject.NULL while it is empty; the total is NULL
 * until both item value and quantity are there, and an empty tax counts as 0.
 */
public class UnitaryPriceField extends Field {
    public final static String CONFIG_CURRENCY = "currency";
    private final static String CONFIG_COMPOSITE_KEY = "composite_key";

    // No initialisers: postInflation and configure run from Field's constructor, before they would.
    private EditText quantity;
    private EditText tax; // null in the layout without tax
    private TextView total_value;
    private String currency;
    private String[] names;
    // The key getValue(String) asks for, while it runs.
    private String for_field;

    public UnitaryPriceField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
        super(fragment, parent, spec);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_form_unitary_price;
    }

    @Override
    protected void postInflation() {
        super.postInflation();
        quantity = (EditText) getRoot().findViewById(R.id.page_form_unitary_price_quantity);
        tax = (EditText) getRoot().findViewById(R.id.page_form_unitary_price_tax);
        total_value = (TextView) getRoot().findViewById(R.id.page_form_unitary_price_total_value);

        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        getInput().setInputType(decimal);
        quantity.setInputType(decimal);
        if (tax != null) {
            tax.setInputType(decimal);
            // These default names are used under a plain "key". A composite_key config overwrites
            // them.
            names = new String[] {"item_value", "quantity", "tax", "total_value"};
        } else {
            names = new String[] {"item_value", "quantity", "total_value"};
        }
    }

    @Override
    protected void installDirtyHooks() {
        super.installDirtyHooks();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                onInputChange();
            }
        };
        // Quantity and tax are not Field's input, so they need their own watcher to report edits
        // and refresh the total.
        quantity.addTextChangedListener(watcher);
        if (tax != null) {
            tax.addTextChangedListener(watcher);
        }
    }

    /**
     * Currency and keys are read before super.configure, which sets the value.
     */
    @Override
    public void configure(JSONObject config) {
        if (config.has(CONFIG_CURRENCY)) {
            currency = config.optString(CONFIG_CURRENCY);
        }
        if (config.has(CONFIG_COMPOSITE_KEY)) {
            JSONArray keys = config.optJSONArray(CONFIG_COMPOSITE_KEY);
            // Keys beyond the layout's parts are ignored. Fewer keys leave the later parts
            // unstored: three keys in the taxed layout store item value, quantity and tax, but not
            // the total.
            names = new String[Math.min(keys.length(), names.length)];
            for (int i = 0; i < names.length; i++) {
                names[i] = keys.optString(i);
            }
        }
        super.configure(config);
    }

    @Override
    protected void onInputChange() {
        // The total is refreshed before super reports the change, so anything reacting to it sees
        // the new total.
        updateTotal();
        super.onInputChange();
    }

    /**
     * Item value, quantity, tax if there is one, and total, in that order.
     */
    private Object[] components() {
        Double item = NumberField.parse(getInput().getText());
        Double count = NumberField.parse(quantity.getText());
        Double tax_amount = tax == null ? null : NumberField.parse(tax.getText());

        Object total = JSONObject.NULL;
        if (item != null && count != null) {
            // For example, 2.5 x 4 + 1.5 tax gives 11.5. An empty tax adds 0, but an empty item
            // value or quantity leaves the total NULL whatever the tax is.
            total = item * count + (tax_amount == null ? 0.0 : tax_amount);
        }

        if (tax == null) {
            return new Object[] {orNull(item), orNull(count), total};
        }
        return new Object[] {orNull(item), orNull(count), orNull(tax_amount), total};
    }

    private static Object orNull(Double number) {
        return number == null ? JSONObject.NULL : number;
    }

    private void updateTotal() {
        // The total is last: index 2 without tax, 3 with it.
        Object total = components()[tax == null ? 2 : 3];
        // The total goes to the formatter as Double.toString, for example "11.5".
        total_value.setText(total == JSONObject.NULL ? "" : MoneyField.format(currency, total.toString()));
    }

    /**
     * Serialize asks once per key: each key gets its own part, wrapped by Field.getValue as
     * usual when the field is applicable.
     */
    @Override
    public Object getValue(String forField) {
        // for_field is set only while this call runs. The finally clears it, so a plain getValue()
        // afterwards gets the whole object.
        for_field = forField;
        try {
            return getValue();
        } finally {
            for_field = null;
        }
    }

    @Override
    protected Object getContent() {
        Object[] parts = components();
        JSONObject content = new JSONObject();
        try {
            for (int i = 0; i < names.length; i++) {
                content.put(names[i], parts[i]);
            }
        } catch (JSONException e) {
            // only a nonfinite Double fails, and parse does not give one for typed digits
        }
        // A key that is not among the names, or no key at all, gets the whole object.
        return for_field != null && content.has(for_field) ? content.opt(for_field) : content;
    }

    /**
     * Takes an object holding the parts by name (the composite keys, or the plain names). The
     * total is worked out, so a total given is ignored.
     */
    @Override
    protected void setContent(Object content) {
        if (content instanceof JSONObject) {
            JSONObject parts = (JSONObject) content;
            EditText[] inputs = tax == null
                    ? new EditText[] {getInput(), quantity}
                    : new EditText[] {getInput(), quantity, tax};
            // The total has no input and is never written. A part with a name missing from the
            // object leaves its input as it is.
            for (int i = 0; i < inputs.length && i < names.length; i++) {
                if (parts.has(names[i])) {
                    Object part = parts.opt(names[i]);
                    if (part instanceof Number) {
                        // Numbers are shown the way NumberField shows them. Other values, such as
                        // a string "3", go in as their text.
                        part = NumberField.display(((Number) part).doubleValue());
                    } else if (JSONObject.NULL.equals(part)) {
                        part = "";
                    }
                    inputs[i].setText(part.toString());
                }
            }
        }
        // The total is worked out again even when the content was not an object and no input
        // changed.
        updateTotal();
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        super.setInputEnabled(enabled);
        quantity.setEnabled(enabled);
        if (tax != null) {
            tax.setEnabled(enabled);
        }
    }

    @Override
    protected EditText getEscapeInput() {
        // The last input of the row: the tax when there is one, otherwise the quantity.
        return tax == null ? quantity : tax;
    }
}
