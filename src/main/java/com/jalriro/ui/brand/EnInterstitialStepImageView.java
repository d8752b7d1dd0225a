/*
 * Image view that gets its oval step-state background from EnInterstitialStep when it is inflated
 * from layout attributes.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Workflow step in an Jalriro interstitial that consists solely of an image
 */
public class EnInterstitialStepImageView extends ImageView {
    /**
     * There are no attributes to read here, so no step background is applied and the view keeps
     * its default background.
     */
    public EnInterstitialStepImageView(Context context) {
        super(context);
    }
    public EnInterstitialStepImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EnInterstitialStep.setup(this, context, attrs);
    }
    public EnInterstitialStepImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EnInterstitialStep.setup(this, context, attrs);
    }
}
