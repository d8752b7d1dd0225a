/*
 * Fills the layout's background with the active brand's primary color, or with the product default
 * when no brand is set. The color is read once, at construction.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.util.AttributeSet;

import com.jalriro.ui.EnAspectLayout;

/**
 * Aspect-restrained layout that changes its background color based on brand
 */
public class EnPrimaryColorAspectLayout extends EnAspectLayout {

    public EnPrimaryColorAspectLayout(Context ctx) {
        super(ctx);
        applyBranding();
    }

    public EnPrimaryColorAspectLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        applyBranding();
    }

    private void applyBranding() {
        setBackgroundColor(Brand.getPrimary());
    }
}
