/*
 * Draws a card: a rectangle with a thin border, inset from the view edges over a background fill,
 * with a second rectangle offset down and right as its shadow. The layout uses an EnCardDrawable,
 * built during field initialization, as its background, and its color setters write straight into
 * that drawable's paints. While pressed, the card face takes the background color.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalriro.R;
import com.jalriro.drawable.PressableDrawable;

public class EnCard extends RelativeLayout {
    /**
     * Runs after the superclass constructor and before each constructor body, so it replaces any
     * background set from attributes and exists before any setter is called.
     */
    final EnCardDrawable drawable= this.setup();

    public EnCard(Context context) {
        super(context);
    }

    public EnCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    EnCardDrawable setup() {
        EnCardDrawable drawable = new EnCardDrawable(this.getContext());
        this.setBackgroundDrawable(drawable);
        return drawable;
    }

    /**
     * Recolors the paint behind the card instead of replacing the background drawable.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        this.drawable.background.setColor(color);
        this.drawable.invalidateSelf();
    }

    public void setCardColor(@ColorInt int color) {
        this.drawable.card.setColor(color);
        this.drawable.invalidateSelf();
    }

    static class EnCardDrawable extends PressableDrawable {
        final float margin;
        final float shade_offset;

        final Paint background;
        final Paint shade;
        final Paint card;
        final Paint border;

        final RectF bounds = new RectF();
        final RectF card_bounds = new RectF();
        final RectF shade_bounds = new RectF();

        EnCardDrawable(Context context) {
            Resources res = context.getResources();
            this.margin = res.getDimension(R.dimen.skipMedium);
            this.shade_offset = res.getDimension(R.dimen.cardShadeOffset);

            this.background = new Paint();
            this.background.setAntiAlias(true);
            this.background.setStyle(Paint.Style.FILL);
            this.background.setColor(res.getColor(R.color.enGray5));

            this.shade = new Paint(this.background);
            this.shade.setColor(res.getColor(R.color.enGray4));

            this.card = new Paint(this.background);
            this.card.setColor(res.getColor(R.color.enWhite));

            this.border = new Paint(this.background);
            this.border.setStyle(Paint.Style.STROKE);
            this.border.setColor(res.getColor(R.color.enBorderGray));
            this.border.setStrokeWidth(res.getDimension(R.dimen.singlePixel));
        }

        @Override
        public void draw(Canvas canvas) {
            // The geometry is rebuilt from getBounds on every draw. Example: bounds 0,0,100,60
            // with margin 16 and shade_offset 4 give the card 16,16,84,44 and the shadow
            // 20,20,88,48.
            this.bounds.set(this.getBounds());
            this.card_bounds.set(this.bounds);
            this.card_bounds.inset(this.margin, this.margin);
            this.shade_bounds.set(this.card_bounds);
            this.shade_bounds.offset(this.shade_offset, this.shade_offset);
            // Order matters: the shadow goes under the card, and the border is stroked last,
            // centered on the card edge.
            canvas.drawRect(this.bounds, this.background);
            canvas.drawRect(this.shade_bounds, this.shade);
            canvas.drawRect(this.card_bounds, this.isPressed() ? this.background : this.card);
            canvas.drawRect(this.card_bounds, this.border);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
