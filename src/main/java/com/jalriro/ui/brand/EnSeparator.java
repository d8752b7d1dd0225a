/*
 * Paints the separator's background in the active brand's primary color, or in the product default
 * when no brand is set. Every constructor applies it, so separators from XML and from code match.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Separator view that changes its background color based on brand
 */
public class EnSeparator extends View {

    public EnSeparator(Context ctx) {
        super(ctx);
        applyBranding();
    }

    public EnSeparator(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        applyBranding();
    }

    public EnSeparator(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        applyBranding();
    }

    private void applyBranding() {
        setBackgroundColor(Brand.getPrimary());
    }
}
