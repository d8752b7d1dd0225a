/*
 * Draws an outline rectangle in the active brand's primary color as the view's background, built
 * once in every constructor. The frame covers the view's bounds, so the view's size decides what
 * it encloses.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import com.jalriro.R;

/**
 * A view that draws a box with a rectangle frame, for use as a frame around a child when it is selected
 */
public class EnSelectionFrame extends View {
        public EnSelectionFrame(Context ctx) {
            super(ctx);

            applyBranding();
        }

        public EnSelectionFrame(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);

            applyBranding();
        }

        public EnSelectionFrame(Context ctx, AttributeSet attrs, int defStyle) {
            super(ctx, attrs, defStyle);

            applyBranding();
        }

        private void applyBranding() {
            Resources res = getResources();

            ShapeDrawable drawable = new ShapeDrawable(new RectShape());

            Paint paint = drawable.getPaint();
            paint.setColor(Brand.getPrimary());
            // STROKE leaves the inside unpainted, so whatever lies under the frame stays visible.
            // The line thickness comes from the brandSelectionFrameWidth dimension.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(res.getDimension(R.dimen.brandSelectionFrameWidth));

            setBackgroundDrawable(drawable);
        }
}
