package com.jalriro.page.form.part;

import android.text.InputType;
import android.view.ViewGroup;

import com.jalriro.page.form.FormFragmentInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONObject;

/**
 * Number input. The value is a Double, or JSONObject.NULL while the input holds no number.
 */
public class NumberField extends Field {

    public NumberField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    /**
     * Reduces a typed or formatted number to plain digits, a leading '-' and '.' as the decimal
     * point: "$1,234.50" gives "1234.50", and in a German locale "1.234,50 €" gives the same.
     * The locale's decimal separator becomes '.', and every other character is dropped, so
     * grouping separators, currency symbols and spaces go. A '.' is kept as the decimal point
     * unless the locale uses it for grouping.
     */
    public static String strip(CharSequence text) {
        // The symbols are read on every call, so a change of locale applies at the next strip.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char decimal_sep = symbols.getDecimalSeparator();
        char grouping_sep = symbols.getGroupingSeparator();
        char minus = symbols.getMinusSign();

        StringBuilder stripped = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                stripped.append(c);
            } else if (c == '-' || c == minus) {
                stripped.append('-');
            } else if (c == decimal_sep || (c == '.' && grouping_sep != '.')) {
                stripped.append('.');
            }
        }
        return stripped.toString();
    }

    /**
     * Reads a number from text. Plain text such as "12.5" (what JSON and Double.toString give)
     * is read as it is; anything else, such as "12,5" typed in a German locale or "$1,234.50",
     * is read after strip.
     * @return the number, or null if the text holds none
     */
    static Double parse(CharSequence text) {
        try {
            // Double.valueOf also takes forms such as "1e3" and "NaN" as they are.
            return Double.valueOf(text.toString().trim());
        } catch (NumberFormatException e) {
            // not plain, try the stripped text below
        }
        try {
            // strip of empty or symbol-only text gives "", which Double rejects, so such text
            // gives null.
            return Double.valueOf(strip(text));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Writes a number the way the user types it: the locale's decimal separator, no grouping,
     * and no trailing zeros (5.0 shows as "5").
     */
    static String display(double number) {
        // Ten '#' allow at most ten decimals, with rounding beyond that. In a German locale 1234.5
        // shows as "1234,5".
        return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance()).format(number);
    }

    @Override
    public void configure(JSONObject config) {
        // Set before the value so that a change of keyboard type does not count as an edit.
        getInput().setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED);
        super.configure(config);
    }

    @Override
    protected Object getContent() {
        Double number = parse(getInput().getText());
        return number == null ? JSONObject.NULL : number;
    }

    /**
     * Numbers are shown as display writes them; JSON null shows an empty input rather than
     * "null"; anything else shows as its text.
     */
    @Override
    protected void setContent(Object content) {
        if (content instanceof Number) {
            content = display(((Number) content).doubleValue());
        } else if (JSONObject.NULL.equals(content)) {
            content = "";
        }
        super.setContent(content);
    }
}
