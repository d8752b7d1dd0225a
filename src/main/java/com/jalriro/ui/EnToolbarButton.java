/*
 * Draws a toolbar button entirely through its background drawable: an optional top bar, a
 * background fill, a tinted icon and a centred one-line label below the icon. The style enum
 * builds each icon and paint variant, and the drawable uses the highlight variants whenever it is
 * pressed or highlight is forced. Sizes are measured once in the drawable's constructor and icon
 * bounds are placed in onBoundsChange. Background paints and text layouts are created on the first
 * draw.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jalriro.R;
import com.jalriro.drawable.PressableDrawable;
import com.jalriro.ui.brand.Brand;

/**
 * ToolbarButton
 *
 * A custom button consisting of an icon and a text label, drawn
 * with different colors when the button is pressed (highlighted).
 *
 * The background is divided into two parts.
 * The top one is an optional bar, shown only for some styles.
 * The bottom part holds the icon and the label.
 */
public class EnToolbarButton extends View {
    /**
     * Null when setup got no icon or no label; the view then has no custom background.
     */
    EnToolbarButtonDrawable drawable;

    public EnToolbarButton(Context context, Drawable icon, String label, EnToolbarButtonStyle style) {
        super(context);

        this.setup(icon, label, style);
    }
    /**
     * Attribute indexes: 0 is forced highlight, 1 the icon, 2 the label and 3 the style ordinal,
     * which defaults to 0 (white).
     */
    public EnToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.EnToolbarButton
        );
        final Drawable icon = a.getDrawable(1);
        final String label = a.getString(2);
        final int style = a.getInt(3, 0);
        final boolean highlight = a.getBoolean(0, false);
        a.recycle();

        this.setup(icon, label, EnToolbarButtonStyle.VALUES[style]);
        // Highlight is applied only when setup built a drawable.
        if (this.drawable != null) {
            this.setForceHighlight(highlight);
        }
    }
    /**
     * Needs both an icon and a label; otherwise nothing is built.
     */
    void setup(Drawable icon, String label, EnToolbarButtonStyle style) {
        if (icon != null && label != null) {
            this.drawable = new EnToolbarButtonDrawable(this.getContext(), icon, label, style);
            this.setBackgroundDrawable(this.drawable);
        }
    }

    /**
     * Both setters dereference drawable, so setup must have been given an icon and a label.
     */
    public void setForceHighlight(boolean force_highlight) {
        this.drawable.setForceHighlight(force_highlight);
    }
    public void setTopbarVisibility(boolean visibility){
        this.drawable.setTopbarVisibility(visibility);
    }

    /**
     * isPressed, inherited from PressableDrawable, is widened here by force_highlight, and every
     * draw decision goes through it.
     */
    static class EnToolbarButtonDrawable extends PressableDrawable {
        final Context context;

        final String label;
        final EnToolbarButtonStyle style;

        /** Intrinsic size of the icon in pixels */
        final float icon_width, icon_height;
        /** Height of the top bar above the content */
        final float topbar_height;
        /** Space between the two content elements (icon and label) */
        final float skip_small;
        /**
         * Vertical slot kept for the label: 1.25 times the textBase dimension.
         */
        final float label_lineheight;
        /** Width and Height required for the content elements */
        final float content_width, content_height;  // for measurements

        final Drawable normal_icon, highlight_icon;
        final Paint normal_paint, highlight_paint;
        final Rect label_bounds;  // the coverage, not the actual position
        /**
         * Built from the bounds present at the first draw and kept after that.
         */
        Paint bg_normal_paint, bg_highlight_paint;  // lazily populated
        StaticLayout normalSL, highlightSL;  // lazily populated
        boolean force_highlight = false;
        /**
         * Hides the top bar when false; it has an effect only for styles whose hasTopBar returns
         * true.
         */
        boolean show_topbar = true;

        public EnToolbarButtonDrawable(Context context, Drawable icon, String label, EnToolbarButtonStyle style) {
            super();

            this.context = context;
            this.label = label;
            this.style = style;

            //--- Measure ---
            final Resources res = context.getResources();

            this.skip_small = res.getDimension(R.dimen.skipSmall);
            // Only styles with a top bar reserve space for it, and that height equals the
            // skip_small gap.
            this.topbar_height = style.hasTopBar() ? this.skip_small : 0f;

            this.icon_width = icon.getIntrinsicWidth();
            this.icon_height = icon.getIntrinsicHeight();
            this.label_lineheight = 1.25f * res.getDimension(R.dimen.textBase);

            //--- Prepare at least the non-lazy parts of the code ---
            this.normal_icon = style.createNormalIcon(context, icon);
            // Built from the normal icon, so a style may return that same drawable unchanged.
            this.highlight_icon = style.createHighlightIcon(context, this.normal_icon);
            this.normal_paint = style.createNormalPaint(context);
            this.highlight_paint = style.createHighlightPaint(context, this.normal_paint);

            this.label_bounds = new Rect();
            // Measured with the normal paint; the width feeds content_width and the height is used
            // to centre the text within its line.
            this.normal_paint.getTextBounds(label, 0, label.length(), this.label_bounds);

            // With skip_small 8, a 24×24 icon, a label 40 wide and textBase 16 (line height 20),
            // the content is 40 wide and 24+8+20 = 52 high.
            this.content_width = Math.max(icon_width, this.label_bounds.width());
            this.content_height = icon_height + skip_small + this.label_lineheight;
        }

        public void setForceHighlight(boolean force_highlight) {
            this.force_highlight = force_highlight;
            // invalidateSelf asks the host to redraw with the new state.
            this.invalidateSelf();
        }

        public void setTopbarVisibility(boolean visibility) {
            this.show_topbar = visibility;
            this.invalidateSelf();
        }

        @Override protected boolean isPressed() {
            return this.force_highlight || super.isPressed();
        }

        @Override
        public int getIntrinsicWidth() {
            // Content plus skip_small on each side; the example numbers give 56 × 68.
            return Math.round(2*this.skip_small + this.content_width);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(2*this.skip_small + this.content_height);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Centres the content block in the area below the top bar: bounds of 80×100, a top bar
            // of 8 and content 52 high give icon_top = 8 + (100-8-52)/2 = 28 and icon_left =
            // (80-24)/2 = 28.
            final int icon_top = Math.round(
                    this.topbar_height
                    + (bounds.height()-this.topbar_height - this.content_height)/2f
            );
            final int icon_bottom = icon_top + Math.round(this.icon_height);
            final int icon_left = Math.round((bounds.width()-this.icon_width)/2f);
            final int icon_right = icon_left + Math.round(this.icon_width);
            // Both icon variants share these bounds, so a change of state does not move the icon.
            this.normal_icon.setBounds(icon_left, icon_top, icon_right, icon_bottom);
            this.highlight_icon.setBounds(icon_left, icon_top, icon_right, icon_bottom);
            // The layouts are dropped and rebuilt on the next draw; the background paints are not
            // reset here.
            this.normalSL = null;
            this.highlightSL = null;
        }

        @Override public void draw(Canvas canvas) {
            final Rect bounds = this.getBounds();
            // The pressed state picks the highlight variant of the text paint, the background
            // paint and the icon alike.
            final Paint paint = this.isPressed() ? this.highlight_paint : this.normal_paint;

            // Background paints take the bounds, so they are created at draw time, when the bounds
            // are set.
            if (this.bg_normal_paint == null) {
                this.bg_normal_paint = this.style.createBackgroundNormalPaint(
                        this.context, this.normal_paint, bounds
                );
            }
            if (this.bg_highlight_paint == null) {
                this.bg_highlight_paint = this.style.createBackgroundHighlightPaint(
                        this.context, this.bg_normal_paint, bounds
                );
            }
            final Paint bg_paint = this.isPressed() ? this.bg_highlight_paint : this.bg_normal_paint;

            final Drawable icon = this.isPressed() ? this.highlight_icon : this.normal_icon;

            // The top bar is painted with the text paint, so its colour follows the label colour
            // and its highlight state.
            if (this.topbar_height > 0 && this.show_topbar) {
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top+this.topbar_height, paint);
                canvas.drawRect(bounds.left, bounds.top+this.topbar_height, bounds.right, bounds.bottom, bg_paint);
            } else {
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, bg_paint);
            }
            icon.draw(canvas);
            // Repeats the offsets from onBoundsChange: with the example numbers content_top is 28,
            // the text box starts at 28+24+8 = 60, and a label 14 high in a 20-pixel line starts
            // at 60+3 = 63.
            final float content_top = this.topbar_height +
                (bounds.height() - this.topbar_height - this.content_height)/2f;
            final float textbox_top = content_top + this.icon_height + this.skip_small;
            final float text_top = textbox_top + (this.label_lineheight - this.label_bounds.height())/2f;

            // The Canvas does not center text for us, so the label is laid out
            // centered horizontally through a StaticLayout.

            if (this.normalSL == null) {
                // Wraps a TextPaint copy of the paint, spans the canvas width, and uses spacing
                // multiplier 1, extra spacing 0 and no include-pad.
                this.normalSL = new StaticLayout(
                        this.label,
                        new TextPaint(this.normal_paint),
                        canvas.getWidth(),
                        Layout.Alignment.ALIGN_CENTER,
                        1,
                        0,
                        false
                );
            }
            if (this.highlightSL == null) {
                this.highlightSL = new StaticLayout(
                        this.label,
                        new TextPaint(this.highlight_paint),
                        canvas.getWidth(),
                        Layout.Alignment.ALIGN_CENTER,
                        1,
                        0,
                        false
                );
            }

            // Moves the origin so the layout's first line starts at text_top.
            canvas.translate(0, text_top);
            if (this.isPressed()) {
                this.highlightSL.draw(canvas);
            } else {
                this.normalSL.draw(canvas);
            }
        }

        /**
         * Alpha and colour filters are ignored; the drawable always uses its style's colours.
         */
        @Override public void setAlpha(int alpha) {
            // no can do
        }
        @Override public void setColorFilter(ColorFilter cf) {
            // no can do
        }
        @Override public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Each style supplies tinted icons, text paints, background paints and whether a top bar is
     * reserved; the highlight builders receive the normal variants to copy or to return as they
     * are.
     */
    public enum EnToolbarButtonStyle {
        /**
         * Muted gray icon and label on white, with a top bar; when pressed, the icon, label and
         * top bar take the brand primary colour and the background stays white.
         */
        white {
            @Override
            Drawable createNormalIcon(Context context, Drawable src) {
                final Resources res = context.getResources();
                return loadDrawable(res, src, res.getColor(R.color.enMutedGray));
            }
            @Override
            Drawable createHighlightIcon(Context context, Drawable normal) {
                final Resources res = context.getResources();
                return loadDrawable(res, normal, Brand.getPrimary());
            }

            @Override
            Paint createNormalPaint(Context context) {
                final Paint paint = createPaint(context);
                paint.setColor(context.getResources().getColor(R.color.enMutedGray));
                return paint;
            }

            @Override
            Paint createHighlightPaint(Context context, Paint normal) {
                // Copying keeps the typeface and text size of the normal paint; only the colour
                // changes.
                final Paint paint = new Paint(normal);
                paint.setColor(Brand.getPrimary());
                return paint;
            }

            @Override
            Paint createBackgroundNormalPaint(Context context, Paint normal, Rect bounds) {
                // Starts from the text paint and keeps its flags, then swaps only the colour.
                final Paint paint = new Paint(normal);
                paint.setColor(context.getResources().getColor(R.color.enWhite));
                return paint;
            }

            @Override
            Paint createBackgroundHighlightPaint(Context context, Paint bg_normal, Rect bounds) {
                return bg_normal;
            }

            @Override
            boolean hasTopBar(){
                return true;
            }
        },
        /**
         * White icon and label on muted gray with no top bar; pressing turns only the background
         * to the brand primary colour.
         */
        gray {
            @Override
            Drawable createNormalIcon(Context context, Drawable src) {
                final Resources res = context.getResources();
                return loadDrawable(res, src, res.getColor(R.color.enWhite));
            }

            @Override
            Drawable createHighlightIcon(Context context, Drawable normal) {
                return normal;
            }

            @Override
            Paint createNormalPaint(Context context) {
                final Paint paint = createPaint(context);
                paint.setColor(context.getResources().getColor(R.color.enWhite));
                return paint;
            }

            @Override
            Paint createHighlightPaint(Context context, Paint normal) {
                return normal;
            }

            @Override
            Paint createBackgroundNormalPaint(Context context, Paint normal, Rect bounds) {
                final Paint paint = new Paint(normal);
                paint.setColor(context.getResources().getColor(R.color.enMutedGray));
                return paint;
            }

            @Override
            Paint createBackgroundHighlightPaint(Context context, Paint bg_normal, Rect bounds) {
                final Paint paint = new Paint(bg_normal);
                paint.setColor(Brand.getPrimary());
                return paint;
            }

            @Override
            boolean hasTopBar() {
                return false;
            }
        },
        /**
         * White icon and label over a gradient with no top bar; pressing turns the icon and label
         * light orange.
         */
        faded_black {
            @Override
            Drawable createNormalIcon(Context context, Drawable src) {
                return loadDrawable(context.getResources(), src, ContextCompat.getColor(context, R.color.enWhite));
            }

            @Override
            Drawable createHighlightIcon(Context context, Drawable normal) {
                return loadDrawable(context.getResources(), normal, ContextCompat.getColor(context, R.color.enLightOrange));
            }

            @Override
            Paint createNormalPaint(Context context) {
                final Paint paint = createPaint(context);
                paint.setColor(ContextCompat.getColor(context, R.color.enWhite));
                return paint;
            }

            @Override
            Paint createHighlightPaint(Context context, Paint normal) {
                final Paint paint = new Paint(normal);
                paint.setColor(ContextCompat.getColor(context, R.color.enLightOrange));
                return paint;
            }

            @Override
            Paint createBackgroundNormalPaint(Context context, Paint normal, Rect bounds) {
                final Paint paint = new Paint(normal);
                // Vertical gradient from black at the bottom, through two stage colours at 50% and
                // 75%, to transparent at the top; CLAMP holds the end colours outside that span.
                paint.setShader(new LinearGradient(
                        0, bounds.bottom,
                        0, bounds.top,
                        new int[] {
                                ContextCompat.getColor(context, android.R.color.black),
                                ContextCompat.getColor(context, R.color.enBlackGradientStage1),
                                ContextCompat.getColor(context, R.color.enBlackGradientStage2),
                                ContextCompat.getColor(context, R.color.transparent)
                        },
                        new float[] {
                                0,
                                0.5f,
                                0.75f,
                                1f
                        },
                        Shader.TileMode.CLAMP
                ));
                return paint;
            }

            @Override
            Paint createBackgroundHighlightPaint(Context context, Paint bg_normal, Rect bounds) {
                // The pressed background is the same as the normal one
                return bg_normal;
            }

            @Override
            boolean hasTopBar() {
                return false;
            }
        };

        /**
         * Cached values() used to map the style attribute's ordinal without building a new array
         * each time.
         */
        public static final EnToolbarButtonStyle[] VALUES = values();

        /** Copy the given drawable and apply the given color */
        public static Drawable loadDrawable(Resources res, Drawable icon, int color) {
            // newDrawable plus mutate gives a copy whose colour filter leaves other drawables that
            // share the constant state untouched.
            final Drawable drawable = icon.getConstantState().newDrawable(res).mutate();
            drawable.setColorFilter(Brand.getFilter(color));
            return drawable;
        }

        /** Create a sane (not highlighted) text paint */
        public static Paint createPaint(Context context) {
            // Anti-aliased, filled and stroked, using the bundled regular font at the textBase
            // size that label_lineheight is also derived from.
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTypeface(EnTypeface.get(context.getAssets(), "font/proximanovaregular.ttf"));
            paint.setTextSize(context.getResources().getDimension(R.dimen.textBase));
            return paint;
        }

        //--- Abstracts ---
        abstract boolean hasTopBar();
        abstract Drawable createNormalIcon(Context context, Drawable src);
        abstract Drawable createHighlightIcon(Context context, Drawable normal);
        abstract Paint createNormalPaint(Context context);
        abstract Paint createHighlightPaint(Context context, Paint normal);
        abstract Paint createBackgroundNormalPaint(Context context, Paint normal, Rect bounds);
        abstract Paint createBackgroundHighlightPaint(Context context, Paint bg_normal, Rect bounds);
    }
}
