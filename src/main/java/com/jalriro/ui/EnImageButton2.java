/*
 * Backs an ImageButton with an EnButton2.EnButtonDrawable that it creates and installs as its
 * background, and forwards color, corner and depressed changes to it. Padding is kept as a base
 * value and an adjustment, stored apart and summed into the real padding, so either can change
 * without losing the other.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.jalriro.R;

public class EnImageButton2 extends ImageButton implements EnButtonInterface {
    /**
     * Final; every constructor assigns it through init.
     */
    final EnButton2.EnButtonDrawable drawable;
    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;
    /**
     * Adjustment added on top of the base padding, set through setPaddingAdjust.
     */
    int paddingLeftAdjust = 0;
    int paddingTopAdjust = 0;
    int paddingRightAdjust = 0;
    int paddingBottomAdjust = 0;
    private boolean depressed;

    public EnImageButton2(Context context) {
        super(context);

        drawable = init();
    }

    public EnImageButton2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnButton2);
        // Attribute index 1 is the depressed flag (default false); index 0 indexes
        // Button2Color.VALUES.
        depressed = a.getBoolean(1, false);
        int color = a.getInt(0, 0);
        a.recycle();

        drawable = init();
        setColor(EnButton2.Button2Color.VALUES[color]);
    }

    // Creates the background drawable and installs it on this button
    private EnButton2.EnButtonDrawable init() {
        final EnButton2.EnButtonDrawable drawable = new EnButton2.EnButtonDrawable(this);
        setBackgroundDrawable(drawable);
        return drawable;
    }

    @Override
    public boolean isDepressed() {
        return depressed;
    }

    void setColor(final EnButton2.Button2Color color) {
        drawable.setColor(color);
    }

    void setDepressed(boolean depressed) {
        this.depressed = depressed;
        // The drawable recomputes its padding for the new state before the redraw.
        drawable.computePadding();
        invalidate();
    }

    void setCorners(final int corners) {
        drawable.setCorners(corners);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        updatePadding();
    }

    @Override
    public void setPaddingAdjust(int left, int top, int right, int bottom) {
        paddingLeftAdjust = left;
        paddingTopAdjust = top;
        paddingRightAdjust = right;
        paddingBottomAdjust = bottom;

        updatePadding();
    }

    private void updatePadding() {
        // Each side is base plus adjustment; e.g. base left 10 and adjust 4 give 14.
        super.setPadding(paddingLeft + paddingLeftAdjust,
                paddingTop + paddingTopAdjust,
                paddingRight + paddingRightAdjust,
                paddingBottom + paddingBottomAdjust);
    }
}
