/*
 * Draws a button whose face is a rounded rectangle over a shade strip that shows as a lip below
 * it, and keeps the text clear of those borders. EnButton2 takes its colors and fonts from its two
 * enums and uses an EnButtonDrawable as its background. The drawable calls back through
 * EnButtonInterface to read the depressed flag and to push padding that follows the face. The
 * padding the view applies is a caller base set through setPadding plus the drawable's adjustment,
 * so the text moves down when the face moves down. Corner flags are bits that square off single
 * corners of the otherwise rounded shape.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.jalriro.R;
import com.jalriro.drawable.PressableDrawable;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.EnDrawUtil;

public class EnButton2 extends Button implements EnButtonInterface {
    /**
     * Corner bits for setCorners: 0 rounds all four corners and each FLAT bit squares one of them.
     * Combinations OR the bits, so FLAT_TOP is 1|2 = 3 and FLAT is 15.
     */
    public static int ROUNDED = 0;
    public static int FLAT_TL = 1;
    public static int FLAT_TR = 2;
    public static int FLAT_BL = 4;
    public static int FLAT_BR = 8;
    public static int FLAT_TOP = FLAT_TL | FLAT_TR;
    public static int FLAT_BOTTOM = FLAT_BL | FLAT_BR;
    public static int FLAT_LEFT = FLAT_TL | FLAT_BL;
    public static int FLAT_RIGHT = FLAT_TR | FLAT_BR;
    public static int FLAT = FLAT_TOP | FLAT_BOTTOM;


    /**
     * Color schemes, one per constant. The layout color attribute is used as an index into VALUES,
     * so the order of the constants matters.
     */
    public enum Button2Color {
        gray {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enGray5);
            }

            // Gray is the only scheme with its own shade color; the others darken their fill.
            @Override
            int getShadeColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enGray3);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enBlack);
            }
        },
        primary {
            // The fill comes from Brand rather than a color resource, and the shade is darkened
            // from it.
            @Override
            int getFillColor(Context ctx) {
                return Brand.getPrimary();
            }

            @Override
            public int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enWhite);
            }
        },
        green {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enGreen);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enWhite);
            }
        },
        red {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enRed);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enWhite);
            }
        },
        sketchBubbleBlue {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.sketchBubbleBlue);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enBlack);
            }
        },
        sketchBubbleRed {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.sketchBubbleRed);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enBlack);
            }
        },
        sketchBubbleGreen {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.sketchBubbleGreen);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enBlack);
            }
        },
        sketchBubbleYellow {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.sketchBubbleYellow);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enBlack);
            }
        },
        sketchBubblePink {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.sketchBubblePink);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enBlack);
            }
        },
        sketchBubbleOrange {
            @Override
            int getFillColor(Context ctx) {
                return ctx.getResources().getColor(R.color.sketchBubbleOrange);
            }

            @Override
            int getTextColor(Context ctx) {
                return ctx.getResources().getColor(R.color.enBlack);
            }
        };

        /**
         * Cached once because values() returns a new array on each call. Valid indexes are 0 to 9.
         */
        public static final Button2Color[] VALUES = Button2Color.values();
        abstract int getFillColor(Context ctx);
        abstract int getTextColor(Context ctx);
        /**
         * The default shade is the fill passed through EnDrawUtil.darken with 0.1. It paints the
         * lip and the whole depressed face.
         */
        int getShadeColor(Context ctx) {
            return EnDrawUtil.darken(getFillColor(ctx), 0.1f);
        }
    }

    /**
     * Text presets; setup sets the text size and typeface on the given button.
     */
    public enum Button2Font {
        small {
            @Override
            void setup(EnButton2 button) {
                // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to
                // avoid scaling it a second time.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getResources().getDimension(R.dimen.textSmall));
                button.setTypeface(EnTypeface.get(button.getContext().getAssets(), "font/proximanova-bold.ttf"));
            }
        },
        base {
            @Override
            void setup(EnButton2 button) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getResources().getDimension(R.dimen.textBase));
                button.setTypeface(EnTypeface.get(button.getContext().getAssets(), "font/proximanovaregular.ttf"));
            }
        };

        abstract void setup(EnButton2 button);
    }

    /**
     * Background shared with this view; it reads depressed and writes the adjustment padding
     * fields.
     */
    final EnButtonDrawable drawable;
    /**
     * When true the button draws as held down whatever its press state: shade only, with no face.
     */
    boolean depressed;

    /**
     * No attributes are read here, so no color is set and the paints keep their defaults until
     * setColor is called.
     */
    public EnButton2(Context context) {
        super(context);
        this.drawable = this.init();
    }

    public EnButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 1 of the EnButton2 styleable holds the depressed flag and index 0 the color
        // ordinal, which defaults to 0, gray.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnButton2);
        this.depressed = a.getBoolean(1, false);
        int color = a.getInt(0, 0);
        a.recycle();
        this.drawable = this.init();
        this.setColor(Button2Color.VALUES[color]);
    }

    /**
     * Creating the drawable already calls computePadding. That reaches setPaddingAdjust on this
     * view before drawable is assigned, and that path touches only padding fields.
     */
    private EnButtonDrawable init() {
        EnButtonDrawable drawable = new EnButtonDrawable(this);
        this.setBackgroundDrawable(drawable);
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.END);
        Button2Font.base.setup(this);
        return drawable;
    }

    /**
     * The text color comes from the scheme; fill and shade go to the drawable.
     */
    public void setColor(Button2Color color) {
        this.setTextColor(color.getTextColor(this.getContext()));
        this.drawable.setColor(color);
    }

    void setFont(Button2Font font) {
        font.setup(this);
    }

    /**
     * Depressed swaps the top and bottom adjustments, so padding is recomputed before redrawing.
     */
    void setDepressed(boolean depressed) {
        this.depressed = depressed;
        this.drawable.computePadding();
        this.invalidate();
    }

    void setCorners(int corners) {
        this.drawable.setCorners(corners);
    }

    @Override
    public boolean isDepressed() {
        return this.depressed;
    }

    /**
     * Stores the caller's padding as the base. The padding applied to the view adds the drawable's
     * adjustment, so later adjustments never overwrite it.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.updatePadding();
    }

    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;

    int paddingLeftAdjust = 0;
    int paddingTopAdjust = 0;
    int paddingRightAdjust = 0;
    int paddingBottomAdjust = 0;

    @Override public void setPaddingAdjust(int left, int top, int right, int bottom) {
        this.paddingLeftAdjust = left;
        this.paddingTopAdjust = top;
        this.paddingRightAdjust = right;
        this.paddingBottomAdjust = bottom;
        this.updatePadding();
    }

    /**
     * Example: a base of 4 on every side with adjustment left 10, top 2, right 10, bottom 4 gives
     * padding 14, 6, 14, 8.
     */
    private void updatePadding() {
        super.setPadding(this.paddingLeft + this.paddingLeftAdjust,
                this.paddingTop + this.paddingTopAdjust,
                this.paddingRight + this.paddingRightAdjust,
                this.paddingBottom + this.paddingBottomAdjust
        );
    }

    /**
     * Paints the button face for any EnButtonInterface host, so EnButton2 and
     * EnButton2LinearLayout share it.
     */
    static class EnButtonDrawable extends PressableDrawable {
        final EnButtonInterface button;
        /**
         * Pixel sizes from resources. skip_small is extra horizontal padding and rounding is the
         * corner radius. normal_border is the face inset on three sides and shade_border the inset
         * on the lip side.
         */
        final float skip_small;
        final float rounding;
        final float normal_border;
        final float shade_border;
        final Paint shade;
        final Paint fill;

        /**
         * Pixel bounds are copied into a float rect on each bounds change. fill_bounds is reused
         * by draw so drawing allocates nothing.
         */
        final RectF bounds = new RectF();
        final RectF fill_bounds = new RectF();

        int corners = ROUNDED;

        EnButtonDrawable(EnButtonInterface button) {
            super();
            this.button = button;
            Resources res = button.getResources();
            this.skip_small = res.getDimension(R.dimen.skipSmall);
            this.rounding = res.getDimension(R.dimen.buttonRounding);
            this.normal_border = res.getDimension(R.dimen.buttonNormalBorder);
            this.shade_border = res.getDimension(R.dimen.buttonShadeBorder);

            this.shade = new Paint();
            this.shade.setStyle(Paint.Style.FILL);
            this.shade.setAntiAlias(true);
            this.fill = new Paint(this.shade);
            // Called in the constructor so the host gets border padding before its first layout.
            this.computePadding();
        }

        /** A null color leaves no face, as on a plain layout that is not a button. */
        public void setColor(Button2Color color) {
            this.fill.setColor(color == null ? Color.TRANSPARENT : color.getFillColor(this.button.getContext()));
            this.shade.setColor(color == null ? Color.TRANSPARENT : color.getShadeColor(this.button.getContext()));
            this.invalidateSelf();
        }

        public void setCorners(int corners) {
            this.corners = corners;
            this.invalidateSelf();
        }

        @Override
        protected boolean onStateChange(int[] state) {
            // Padding is recomputed only when the superclass reports a state change.
            boolean changed = super.onStateChange(state);
            if (changed) {
                this.computePadding();
            }
            return changed;
        }

        /**
         * Horizontal padding is border plus skip_small. Vertical padding follows the face, which
         * moves down when pressed or depressed. Example with normal_border 2, shade_border 4 and
         * skip_small 8: at rest left and right are 10, top 2 and bottom 4. Pressed, top is 4 and
         * bottom 2, so the content drops 2 pixels with the face.
         */
        void computePadding() {
            float left = this.normal_border + this.skip_small;
            float right = this.normal_border + this.skip_small;
            float top = 0.0f;
            float bottom = 0.0f;
            if (this.button.isDepressed() || this.isPressed()) {
                top += this.shade_border;
                bottom += this.normal_border;
            } else {
                top += this.normal_border;
                bottom += this.shade_border;
            }
            // Rounded to whole pixels because view padding is an int.
            this.button.setPaddingAdjust(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            this.bounds.set(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            // Depressed: only the shade fills the bounds, with no face on top.
            if (this.button.isDepressed()) {
                drawCornerRect(canvas, this.bounds, this.corners, this.rounding, this.shade);
            } else if (this.isPressed()) {
                drawCornerRect(canvas, this.bounds, this.corners, this.rounding, this.shade);
                this.fill_bounds.set(bounds.left + normal_border, bounds.top + shade_border, bounds.right - normal_border, bounds.bottom - normal_border);
                drawCornerRect(canvas, this.fill_bounds, this.corners, this.rounding, this.fill);
            } else {
                drawCornerRect(canvas, this.bounds, this.corners, this.rounding, this.shade);
                this.fill_bounds.set(bounds.left + normal_border, bounds.top + normal_border, bounds.right - normal_border, bounds.bottom - shade_border);
                drawCornerRect(canvas, this.fill_bounds, this.corners, this.rounding, this.fill);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        /**
         * Rounded corners, and the TRANSPARENT color from setColor(null), leave see-through
         * pixels.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Draws a rounded rect, then a square of side rounding over each corner whose bit is set,
         * filling the curve out to a right angle. Example: corners FLAT_LEFT (5) squares the
         * top-left and bottom-left corners and keeps the right side rounded.
         */
        static void drawCornerRect(Canvas canvas, RectF bounds, int corners, float rounding, Paint paint) {
            canvas.drawRoundRect(bounds, rounding, rounding, paint);
            if ((corners & FLAT_TL) != 0) {
                canvas.drawRect(bounds.left, bounds.top, bounds.left + rounding, bounds.top + rounding, paint);
            }
            if ((corners & FLAT_TR) != 0) {
                canvas.drawRect(bounds.right - rounding, bounds.top, bounds.right, bounds.top + rounding, paint);
            }
            if ((corners & FLAT_BL) != 0) {
                canvas.drawRect(bounds.left, bounds.bottom - rounding, bounds.left + rounding, bounds.bottom, paint);
            }
            if ((corners & FLAT_BR) != 0) {
                canvas.drawRect(bounds.right - rounding, bounds.bottom - rounding, bounds.right, bounds.bottom, paint);
            }
        }
    }

}
