package com.jalriro.ui.brand;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Image view that tints its image with the brand's primary color
 */
public class EnPrimaryColorImageView extends ImageView {

    public EnPrimaryColorImageView(Context ctx) {
        super(ctx);
        applyBranding();
    }

    /**
     * The color is read once at construction; a later brand change needs a new view.
     */
    private void applyBranding() {
        // SRC_IN keeps the image's alpha and replaces its colors, so the shape shows in the
        // primary color alone.
        setColorFilter(Brand.getPrimary(), PorterDuff.Mode.SRC_IN);
    }
}
