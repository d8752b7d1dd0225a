package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalriro.page.form.FormFragmentInterface;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;

import org.json.JSONObject;

/**
 * Amount of money. It shows formatted in the configured currency, and while it has focus it shows
 * the bare number for editing. The value is a Double, as in NumberField.
 */
public class MoneyField extends NumberField {
    public final static String CONFIG_CURRENCY = "currency";

    /**
     * Stays null until a config holds "currency". Null or "" formats with two decimals and no
     * symbol.
     */
    private String currency;
    // Set while the focus listener swaps between the bare and the formatted text: that swap is no
    // edit, so it must not mark the form dirty (which would also clear an error just set).
    private boolean reformatting;

    public MoneyField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);
    }

    /**
     * Formats the number in text as money in the given currency (an ISO 4217 code such as "USD"),
     * for the default locale: format("USD", "1234.5") gives "$1,234.50" in the US. A null or empty
     * currency gives the number with two decimals and no symbol. Text that holds no number, such
     * as "", is given back unchanged.
     */
    public static String format(String currency, CharSequence text) {
        Double amount = parse(text);
        // parse("") is null, so an empty input stays "" and is not formatted as 0.
        return amount == null ? text.toString() : format(currency, amount.doubleValue());
    }

    private static String format(String currency, double amount) {
        NumberFormat money;
        if (currency == null || currency.length() == 0) {
            money = NumberFormat.getNumberInstance();
            money.setMinimumFractionDigits(2);
            money.setMaximumFractionDigits(2);
        } else {
            // The currency also sets the number of decimals (none for JPY).
            money = NumberFormat.getCurrencyInstance();
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217, so a bad "currency" fails when a value is formatted.
            money.setCurrency(Currency.getInstance(currency));
        }
        return money.format(amount);
    }

    @Override
    protected void postInflation() {
        super.postInflation();
        getInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText input = (EditText) v;
                reformatting = true;
                if (hasFocus) {
                    // As in ChequeField: the bare number, with the locale's decimal separator.
                    char decimal_sep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                    // strip drops the symbol and grouping, and its '.' goes back to the locale's
                    // separator: "1.234,50 €" edits as "1234,50" in a German locale.
                    input.setTextKeepState(strip(input.getText()).replace('.', decimal_sep));
                } else {
                    // On losing focus the typed text is formatted. Text holding no number stays as
                    // typed.
                    input.setTextKeepState(format(currency, input.getText()));
                }
                reformatting = false;
            }
        });
    }

    /**
     * The currency is read before super.configure, so a value in the same config is formatted
     * with it.
     */
    @Override
    public void configure(JSONObject config) {
        if (config.has(CONFIG_CURRENCY)) {
            currency = config.optString(CONFIG_CURRENCY);
        }
        super.configure(config);
    }

    @Override
    protected void onInputChange() {
        if (!reformatting) {
            super.onInputChange();
        }
    }

    @Override
    protected void setContent(Object content) {
        if (content instanceof Number) {
            // Numbers are formatted directly. Strings go through parse, so unreadable text is
            // kept. Anything else passes to super unchanged.
            content = format(currency, ((Number) content).doubleValue());
        } else if (content instanceof String) {
            content = format(currency, (String) content);
        }
        super.setContent(content);
    }
}
