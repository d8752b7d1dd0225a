package com.jalriro.page.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;

import com.jalriro.page.form.part.MoneyField;
import com.jalriro.page.form.part.NumberField;
import com.jalriro.page.form.part.OptionField;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Rules the form fields hold: numbers and money strip and format by the locale, a read-only field
 * opens its picker on a tap, and a number field shows JSON null as an empty input.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldRulesTest {

    /** The page side of a form, counting the edits it is told of. */
    static class Host implements FormFragmentInterface {
        /**
         * A fully set-up activity, so fields can show dialogs and use its fragment manager.
         */
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int dirty;

        /**
         * Counts edits; the picker test expects at least one after choosing an item.
         */
        @Override public void dirty() { dirty++; }
        @Override public FragmentManager getChildFragmentManager() { return activity.getSupportFragmentManager(); }
        @Override public Activity getActivity() { return activity; }
    }

    private Locale locale;
    private Host host;

    @Before
    public void setUp() {
        // The tests change the default locale; tearDown puts this one back so later tests are not
        // affected.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        host = new Host();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void numbersAndMoneyStripAndFormatByLocale() {
        // Currency symbols, grouping separators and units are dropped; the sign and a '.' decimal
        // point stay.
        assertEquals("1234.50", NumberField.strip("$1,234.50"));
        assertEquals("-12", NumberField.strip("-12 kg"));
        assertEquals("$1,234.50", MoneyField.format("USD", "1234.5"));
        // An empty currency code formats without a symbol. An empty value formats as an empty
        // string.
        assertEquals("1,234.50", MoneyField.format("", "1234.5"));
        assertEquals("", MoneyField.format("USD", ""));

        Locale.setDefault(Locale.GERMANY);
        // Under GERMANY '.' groups and ',' marks decimals, yet strip still returns a '.' decimal
        // point.
        assertEquals("1234.50", NumberField.strip("1.234,50 €"));
        // plain JSON text and locale text read the same
        assertEquals(MoneyField.format("EUR", "12.5"), MoneyField.format("EUR", "12,5"));
        // Only the start is checked, since the currency symbol's place follows the locale.
        assertTrue(MoneyField.format("EUR", "1234.5").startsWith("1.234,50"));
    }

    @Test
    public void readonlyFieldOpensItsPickerOnTap() throws Exception {
        OptionField field = new OptionField(host, new LinearLayout(host.activity), new JSONObject(
                "{type: 'option', key: 'condition', label: 'Condition', value: 'good',"
                + " options: [{label: 'Good', value: 'good'}, {label: 'Worn', value: 'worn'}]}"));
        // The input shows the option's label, not its stored value.
        assertEquals("Good", field.getInput().getText().toString());

        field.getInput().performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        assertTrue(picker.isShowing());

        // Item 1 is the 'Worn' option.
        shadowOf(picker).clickOnItem(1);
        assertEquals("worn", field.getValue());
        assertEquals("Worn", field.getInput().getText().toString());
        assertTrue(host.dirty > 0);
    }

    @Test
    public void numberFieldShowsJsonNullAsEmpty() throws Exception {
        NumberField field = new NumberField(host, new LinearLayout(host.activity),
                new JSONObject("{type: 'number', key: 'count', label: 'Count', value: null}"));
        assertEquals("", field.getInput().getText().toString());
        // The value stays JSONObject.NULL rather than turning into an empty string or zero.
        assertEquals(JSONObject.NULL, field.getValue());

        field.getInput().setText("1,234.5");
        // Grouped text typed under Locale.US reads back as a Double.
        assertEquals(1234.5, (Double) field.getValue(), 0.0);
    }
}
