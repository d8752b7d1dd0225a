/*
 * Gives a Spinner a drawn background: a rounded shade rectangle, a fill inset from it and a
 * dropdown arrow at the right. The fill shifts down when pressed, so on each state change the
 * drawable pushes padding adjustments back to the spinner. The spinner keeps that adjustment apart
 * from the padding set by XML or setPadding, and applies their sum through the base setPadding, so
 * neither source overwrites the other.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.jalriro.R;
import com.jalriro.drawable.PressableDrawable;

public class EnSpinner extends Spinner {

    /**
     * Holds its spinner so state changes can move the spinner's content along with the fill.
     */
    static class EnSpinnerDrawable extends PressableDrawable {

        final EnSpinner spinner;

        final float skip_small;
        final RectF bounds = new RectF();
        final RectF fill_bounds = new RectF();
        final float rounding;
        final float normal_border;
        final float shade_border;
        final Drawable arrow;
        final Paint shade;
        final Paint fill;

        EnSpinnerDrawable(Context ctx, EnSpinner spinner) {
            super();
            this.spinner = spinner;

            Resources res = ctx.getResources();
            skip_small = res.getDimension(R.dimen.skipSmall);
            rounding = res.getDimension(R.dimen.buttonRounding);
            normal_border = res.getDimension(R.dimen.buttonNormalBorder);
            shade_border = res.getDimension(R.dimen.buttonShadeBorder);

            arrow = res.getDrawable(R.drawable.spinner_arrow);
            arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());

            shade = new Paint();
            shade.setStyle(Paint.Style.FILL);
            shade.setAntiAlias(true);
            shade.setColor(res.getColor(R.color.enGray3));

            fill = new Paint(shade);
            fill.setColor(res.getColor(R.color.enGray5));
        }

        /**
         * Recomputes padding only when the base class reports a change. Each side clears the
         * border plus a small gap; the thicker shade border goes on top when pressed and on the
         * bottom otherwise. Example: normal 1 and shade 3 give top 3 and bottom 1 when pressed, so
         * the text moves down with the fill.
         */
        @Override
        protected boolean onStateChange(int[] state) {
            boolean result = super.onStateChange(state);

            if (result) {
                float left = 0;
                float top = 0;
                float right = 0;
                float bottom = 0;

                left += normal_border + skip_small;
                right += normal_border + skip_small;

                if (isPressed()) {
                    top += shade_border;
                    bottom += normal_border;
                }
                else {
                    top += normal_border;
                    bottom += shade_border;
                }

                spinner.setPaddingAdjust(
                    Math.round(left),
                    Math.round(top),
                    Math.round(right),
                    Math.round(bottom));
            }

            return result;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            this.bounds.set(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            //
            // Draw the background shade.
            //

            canvas.drawRoundRect(bounds, rounding, rounding, shade);

            //
            // Draw the main contents.
            //

            if (isPressed()) {
                // Pressed: the shade band shows above the fill. At rest it shows below, so
                // pressing moves the fill down by shade_border minus normal_border.
                fill_bounds.set(
                    bounds.left + normal_border,
                    bounds.top + shade_border,
                    bounds.right - normal_border,
                    bounds.bottom - normal_border);
                canvas.drawRoundRect(fill_bounds, rounding, rounding, fill);
            }
            else {
                fill_bounds.set(
                    bounds.left + normal_border,
                    bounds.top + normal_border,
                    bounds.right - normal_border,
                    bounds.bottom - shade_border);
                canvas.drawRoundRect(fill_bounds, rounding, rounding, fill);
            }

            //
            // Draw the arrow.
            //

            canvas.save();
            // Right-aligns the arrow inside the border and small gap, and centers it vertically.
            canvas.translate(
                bounds.right - normal_border - skip_small - arrow.getIntrinsicWidth(),
                (bounds.height() - arrow.getIntrinsicHeight()) / 2.0f);
            arrow.draw(canvas);
            canvas.restore();
        }

        /**
         * Alpha and color filters are ignored; TRANSLUCENT matches the transparent corners left by
         * the rounded rectangles.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

    /**
     * Caller padding, from XML or setPadding.
     */
    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;
    /**
     * Padding added by the drawable for the current pressed state.
     */
    int paddingLeftAdjust = 0;
    int paddingTopAdjust = 0;
    int paddingRightAdjust = 0;
    int paddingBottomAdjust = 0;
    final EnSpinnerDrawable drawable;

    public EnSpinner(Context context) {
        super(context);

        // The drawable must exist before setup, which installs it as the background.
        drawable = new EnSpinnerDrawable(getContext(), this);

        setup();
    }

    public EnSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        drawable = new EnSpinnerDrawable(getContext(), this);

        setup();
    }

    void setup() {
        // Keeps the padding applied from XML as the caller padding.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        setBackgroundDrawable(drawable);
    }

    /**
     * Callers set only their own share; the drawable's current adjustment is added back on.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        updatePadding();
    }

    /**
     * Called by the drawable; replaces the previous adjustment rather than adding to it.
     */
    public void setPaddingAdjust(int left, int top, int right, int bottom) {
        paddingLeftAdjust = left;
        paddingTopAdjust = top;
        paddingRightAdjust = right;
        paddingBottomAdjust = bottom;

        updatePadding();
    }

    /**
     * Sums both sets per side and applies them through the base method, bypassing the override
     * above.
     */
    private void updatePadding() {
        super.setPadding(
            paddingLeft + paddingLeftAdjust,
            paddingTop + paddingTopAdjust,
            paddingRight + paddingRightAdjust,
            paddingBottom + paddingBottomAdjust);
    }

}
