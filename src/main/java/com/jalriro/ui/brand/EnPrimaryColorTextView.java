/*
 * Each constructor sets the text color to the active brand's primary color, or to the product
 * default. A brand change made later is not picked up by a view that already exists.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.util.AttributeSet;

import com.jalriro.ui.EnTextView;

/**
 * Text view that changes its text color based on brand
 */
public class EnPrimaryColorTextView extends EnTextView {

    public EnPrimaryColorTextView(Context ctx) {
        super(ctx);
        applyBranding();
    }

    public EnPrimaryColorTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        applyBranding();
    }

    public EnPrimaryColorTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        applyBranding();
    }

    private void applyBranding() {
        setTextColor(Brand.getPrimary());
    }
}
