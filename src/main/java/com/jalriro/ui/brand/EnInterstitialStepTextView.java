/*
 * Text view form of the interstitial step. Its attribute-taking constructors pass the view to
 * EnInterstitialStep, which sets the oval background for its step state.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.util.AttributeSet;

import com.jalriro.ui.EnTextView;

/**
 * Workflow step in an Jalriro interstitial that consists solely of text
 */
public class EnInterstitialStepTextView extends EnTextView {
    /**
     * Without attributes, setup is skipped, so no step background is set.
     */
    public EnInterstitialStepTextView(Context context) {
        super(context);
    }
    public EnInterstitialStepTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EnInterstitialStep.setup(this, context, attrs);
    }
    public EnInterstitialStepTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EnInterstitialStep.setup(this, context, attrs);
    }
}
