package com.jalriro.ui.sketch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalriro.R;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.EnDrawUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Color picker used in sketch editor
 *
 * The picker type attribute selects the renderer: 1 draws stroke lines,
 * anything else draws filled circles.
 */
public class EnSketchColorPicker extends View {

    // =======================================================================
    // Definition of a single color option
    // =======================================================================

    /**
     * A single color option in the color picker
     */
    static public class ColorOption {
        final public int fillColor;
        final public int strokeColor;
        final public int checkmarkColor;
        final public String description;

        public ColorOption(int fill, int stroke, int checkmark, String description) {
            this.fillColor = fill;
            this.strokeColor = stroke;
            this.checkmarkColor = checkmark;
            this.description = description;
        }
    }

    /**
     * Holds one tinted copy of the checkmark per color, so drawing a frame does not allocate.
     */
    static class CheckmarkCache {
        final HashMap<Integer, Drawable> cache = new HashMap<Integer, Drawable>();
        final Context context;
        final Drawable original;

        CheckmarkCache(Context context) {
            this.context = context;
            this.original = context.getResources().getDrawable(R.drawable.sketch_colorpicker_check);
        }

        public Drawable get(int checkmarkColor) {
            Drawable d = cache.get(checkmarkColor);
            if (d == null) {
                // Creating a new drawable from the constant state and mutating it keeps the tint
                // from affecting the shared resource or other cached copies.
                d = original.getConstantState().newDrawable().mutate();
                d.setColorFilter(Brand.getFilter(checkmarkColor));
                // Bounds are set at intrinsic size because drawCheckmark centers the checkmark by
                // translating the canvas, not by setting bounds.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                cache.put(checkmarkColor, d);
            }
            return d;
        }
    }

    // =======================================================================
    // Interface for objects that should receive update notices
    // =======================================================================

    /**
     * Interface to be implemented by callbacks to receive notice when a new color has been selected
     * @see EnSketchColorPicker#setColorChangeListener(OnColorChanged)
     */
    public interface OnColorChanged {
        /**
         * Called whenever the selected color option changes or is re-announced.
         */
        void onColorChanged(EnSketchColorPicker.ColorOption opt);
    }

    // =======================================================================
    // Internal management and rendering of existing options
    // =======================================================================

    /**
     * Drawable that automatically renders itself color options.
     */
    public static class EnSketchColorPickerDrawable extends Drawable {
        /**
         * Reused scratch rect; getSwatchWidth refreshes it from getBounds() before draw and onTap
         * read it.
         */
        final RectF bounds = new RectF();
        final ArrayList<ColorOption> options = new ArrayList<ColorOption>();
        final ColorPickerType type;
        final float margin;
        OnColorChanged listener;

        /**
         * current may point at or past the end of options, for example before any option is added
         * or after setSelected with an out-of-range default.
         */
        int current = 0;

        /**
         * Create a new instance of the color picker
         * @param type Renderer used to draw each option
         */
        EnSketchColorPickerDrawable(ColorPickerType type) {
            this.type = type;
            margin = type.getContext().getResources().getDimension(R.dimen.skipMedium);
        }

        /**
         * Add a new possible option to the picker
         */
        public void addOption(ColorOption new_option) {
            // If the current index points at the option being added, announce it
            if (current == options.size() && listener != null) {
                listener.onColorChanged(new_option);
            }
            options.add(new_option);
            triggerListener();
            invalidateSelf();
        }

        /**
         * Set the current color selected by the user.
         * @param fillColor The desired color to use as the selected option
         * @param default_to_index Default selected index if the found fillColor does not match any of the current options
         */
        public void setSelected(int fillColor, int default_to_index) {
            // Matching uses EnDrawUtil.match on fill colors, and the first matching option wins
            // when several match.
            int i = 0;
            for(; i < options.size(); i++) {
                if (EnDrawUtil.match(options.get(i).fillColor, fillColor)) {
                    current = i;
                    break;
                }
            }
            // Use the default index if the correct index wasn't found
            if (i == options.size()) {
                current = default_to_index;
            }

            triggerListener();
            invalidateSelf();
        }

        /**
         * Returns the currently selected fill color for user
         */
        public int getSelected() {
            // Returns transparent while current does not point at an existing option.
            return current >= options.size() ? Color.TRANSPARENT : options.get(current).fillColor;
        }

        /**
         * Set the current listener for the drawable
         */
        public void setListener(OnColorChanged listener) {
            this.listener = listener;
            // Setting the listener immediately tells it the current option, if that option exists.
            triggerListener();
        }

        void triggerListener() {
            if (current < options.size()) {
                ColorOption opt = options.get(current);
                if (listener != null) {
                    listener.onColorChanged(opt);
                }
            }
        }

        float getSwatchWidth() {
            bounds.set(getBounds());
            // Width is shared between n swatches and n + 1 margins. For example, 300 px wide, 4
            // options and a 12 px margin gives (300 - 60) / 4 = 60 px per swatch. With no options
            // this divides by zero.
            return ((bounds.width()) - (options.size() + 1) * margin) / options.size();
        }

        @Override public void draw(Canvas canvas) {
            float swatch_width = getSwatchWidth();

            float offset = bounds.left + margin;
            for(int i = 0; i < options.size(); i++) {
                ColorOption opt = options.get(i);
                type.draw(canvas, opt, current == i,
                        /*left*/ offset,
                        /*top*/  bounds.top,
                        /*right*/ offset + swatch_width,
                        /*bottom*/ bounds.bottom);

                // Each swatch is followed by one margin, matching the layout used in
                // getSwatchWidth.
                offset += margin + swatch_width;
            }
        }

        /**
         * Hit test on x only; a tap in a margin returns false and leaves the selection unchanged.
         */
        public boolean onTap(MotionEvent event) {
            float x = event.getX();
            // x is measured in view coordinates and is assumed to start at the drawable's left
            // edge.
            if (x < margin) return false;
            x -= margin;

            float swatch_width = getSwatchWidth();
            // Each slot is a swatch plus its trailing margin. Using the example above, x = 80
            // after removing the leading margin gives slot 1, whose swatch covers 72 to 132.
            int item = (int)(x / (margin + swatch_width));
            if (item >= options.size()) return false;

            float item_right = item * (margin + swatch_width) + swatch_width;
            // A tap past item_right falls in the margin after the swatch.
            if (x > item_right) return false;

            current = item;
            triggerListener();
            invalidateSelf();
            return true;
        }

        /** Does not respond to alpha */
        @Override public void setAlpha(int v) {}

        /** Does not respond to filter */
        @Override public void setColorFilter(ColorFilter v) {}

        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    }

    abstract class ColorPickerType {
        final Context context;
        final CheckmarkCache checkmark_cache;

        final float small_skip;

        final Paint fill;
        final Paint stroke;

        final Paint white;
        final Paint gray;

        ColorPickerType(Context context) {
            this.context = context;
            this.checkmark_cache = new CheckmarkCache(context);

            small_skip = context.getResources().getDimension(R.dimen.skipSmall);

            fill = new Paint();
            fill.setAntiAlias(true);
            fill.setStyle(Paint.Style.FILL);

            stroke = new Paint(fill);
            stroke.setStyle(Paint.Style.STROKE);
            // Three device pixels, scaled by the singlePixel dimension.
            stroke.setStrokeWidth(3f * context.getResources().getDimension(R.dimen.singlePixel));

            white = new Paint(fill);
            white.setColor(context.getResources().getColor(R.color.enWhite));

            gray = new Paint(fill);
            gray.setColor(context.getResources().getColor(R.color.enLightGray));
        }

        public Context getContext() {
            return context;
        }

        void drawCheckerboard(Canvas canvas, float left, float top, float right, float bottom) {
            // Render transparent colors using a checkerboard pattern
            // of alternating gray and white squares.
            int x = 0;
            // Squares are small_skip wide and tinted by the parity of (x + y); the edge cells are
            // clipped to the right and bottom bounds.
            for(float mx = left; mx < right; mx+=small_skip, x++) {
                int y = 0;
                for(float my = top; my < bottom; my+=small_skip, y++) {

                    Paint p = ((x+y) % 2 == 0) ? gray : white;

                    canvas.drawRect(mx, my,
                            Math.min(right, mx + small_skip), Math.min(bottom, my + small_skip), p);
                }
            }
        }

        void drawCheckmark(Canvas canvas, Drawable checkmark, float left, float top, float right, float bottom) {
            float width = right - left, height = bottom - top;

            canvas.save();
            // Centers the checkmark in the cell. It is not scaled, so a cell smaller than the icon
            // lets it spill outside.
            canvas.translate(
                    left + (width - checkmark.getIntrinsicWidth()) / 2,
                    top + (height - checkmark.getIntrinsicHeight()) / 2);
            checkmark.draw(canvas);
            canvas.restore();
        }

        abstract void draw(Canvas canvas, ColorOption opt, boolean selected, float left, float top, float right, float bottom);
    }

    /**
     * Fill a circle with color. If the color has 0 alpha, then the circle is actually rendered
     * with a transparent checkerboard.
     */
    class FillCircleColorPicker extends ColorPickerType {
        final Path circle;
        final float dim_margin;

        FillCircleColorPicker(Context context) {
            super(context);

            this.circle = new Path();
            this.dim_margin = context.getResources().getDimension(R.dimen.skipSmall);
        }

        @Override void draw(Canvas canvas, ColorOption opt, boolean selected, float left, float top, float right, float bottom) {
            float radius = Math.min(bottom-top, right-left) / 2;
            float cx = left + (right - left) / 2, cy = top + (bottom - top) / 2;
            float offset = 0;

            if (!selected) {
                // Unselected options are drawn smaller so the selected one stands out.
                radius -= dim_margin;
            }

            circle.rewind();
            circle.addCircle(cx,cy,radius, Path.Direction.CCW);

            if (Color.alpha(opt.fillColor) == 0) {
                canvas.save();
                // REPLACE makes the circle the only clip, so the checkerboard fills the circle
                // instead of the whole cell.
                canvas.clipPath(circle, Region.Op.REPLACE);
                drawCheckerboard(canvas, left, top, right, bottom);
                canvas.restore();
            } else {
                fill.setColor(opt.fillColor);
                canvas.drawPath(circle, fill);
            }

            if (Color.alpha(opt.strokeColor) != 0) {
                // The path is inset by half the stroke width so the whole stroke stays inside the
                // fill circle.
                offset = stroke.getStrokeWidth() / 2;
                circle.rewind();
                circle.addCircle(cx, cy, radius - offset, Path.Direction.CCW);
                stroke.setColor(opt.strokeColor);
                canvas.drawPath(circle, stroke);
            }

            if (selected) {
                Drawable checkmark = checkmark_cache.get(opt.checkmarkColor);
                drawCheckmark(canvas, checkmark, left, top, right, bottom);
            }
        }
    }

    /**
     * Renders a square small line with a stroke color
     */
    class StrokeLineColorPicker extends ColorPickerType {

        final float collapsed_height;

        StrokeLineColorPicker(Context context) {
            super(context);

            this.collapsed_height = context.getResources().getDimension(R.dimen.skipMedium);
        }

        @Override void draw(Canvas canvas, ColorOption opt, boolean selected, float left, float top, float right, float bottom) {

            // Half the stroke width, used to inset the stroke rectangle so it stays inside the
            // filled rectangle.
            float offset = stroke.getStrokeWidth() / 2;

            fill.setColor(opt.fillColor);
            stroke.setColor(opt.strokeColor);

            if (selected) {
                canvas.drawRect(left, top, right, bottom, fill);
                if (Color.alpha(opt.strokeColor) != 0) {
                    canvas.drawRect(left+offset, top+offset, right-offset, bottom-offset, stroke);
                }
                Drawable checkmark = checkmark_cache.get(opt.checkmarkColor);
                drawCheckmark(canvas, checkmark, left, top, right, bottom);
            } else {
                float height = bottom - top;
                // Unselected options become a bar collapsed_height tall, centered vertically in
                // the cell.
                top += (height - collapsed_height) / 2;

                canvas.drawRect(left, top, right, top+collapsed_height, fill);
                if (Color.alpha(opt.strokeColor) != 0) {
                    canvas.drawRect(left+offset,
                                    top+offset,
                                    right-offset,
                                    top+collapsed_height-offset, stroke);
                }
            }
        }
    }


    // =======================================================================
    // Actual Implementation
    // =======================================================================

    final EnSketchColorPickerDrawable drawable;
    final GestureDetector detector;

    public EnSketchColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Extract the desired renderer type from the attributes.
        // If it isn't set, then default to just filling the circle
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnSketchColorPicker);
        // 1 selects the stroke-line renderer; 0, a missing attribute, or any other value falls
        // back to filled circles.
        final int picker_type = a.getInt(0, 0);
        a.recycle();

        final ColorPickerType type;
        switch(picker_type) {
            case 1:
                type = new StrokeLineColorPicker(context);
                break;
            default:
                type = new FillCircleColorPicker(context);
                break;
        }

        drawable = new EnSketchColorPickerDrawable(type);
        setBackgroundDrawable(drawable);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // onDown must return true, or the detector never reports onSingleTapUp.
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return drawable.onTap(e);
            }
        });

        // Sample options so the layout editor preview shows something; they are not added at
        // runtime.
        if (isInEditMode()) {
            addOption(new ColorOption(Color.TRANSPARENT, Color.BLACK, Color.BLACK, "Transparent"));
            addOption(new ColorOption(Color.BLACK, Color.GRAY, Color.WHITE, "Black"));
            addOption(new ColorOption(Color.RED, Color.TRANSPARENT, Color.RED, "Red"));
            addOption(new ColorOption(Color.BLUE, Color.TRANSPARENT, Color.BLUE, "Blue"));
            addOption(new ColorOption(Color.GREEN, Color.TRANSPARENT, Color.GREEN, "Green"));
        }
    }

    /**
     * Add a new possible option to the picker
     */
    public void addOption(ColorOption new_option) {
        drawable.addOption(new_option);
    }

    /**
     * Set the current color selected by the user.
     * @param fillColor The desired color to use as the selected option
     * @param default_to_index Default selected index if the found fillColor does not match any of the current options
     */
    public void setSelected(int fillColor, int default_to_index) {
        drawable.setSelected(fillColor, default_to_index);
    }

    /**
     * Returns the currently selected fill color for user
     */
    public int getSelected() {
        return drawable.getSelected();
    }

    /**
     * Set the current listener for the drawable
     */
    public void setColorChangeListener(OnColorChanged listener) {
        drawable.setListener(listener);
    }

    /**
     * All touches go to the gesture detector; only a single tap can change the selection.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
