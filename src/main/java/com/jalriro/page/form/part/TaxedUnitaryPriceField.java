package com.jalriro.page.form.part;

import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * UnitaryPriceField with a tax amount: [item value] x [quantity] + [tax] = total. Its composite
 * keys are item value, quantity, tax and total, in that order.
 */
public class TaxedUnitaryPriceField extends UnitaryPriceField {

    public TaxedUnitaryPriceField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
        super(fragment, parent, spec);
    }

    @Override
    protected int getLayout() {
        // This layout has the tax input, so UnitaryPriceField finds it and works with four parts
        // instead of three.
        return R.layout.page_form_taxed_unitary_price;
    }
}
