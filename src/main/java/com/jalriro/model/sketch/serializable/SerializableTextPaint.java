/*
 * Holds the paints for drawing sketch text: a text paint in the foreground color, an optional
 * semi-opaque background paint, and a highlight stroke in the brand primary color. Instances are
 * cached per foreground, background and size, so every caller with the same key shares one object,
 * and getTextPaint changes the shared text size on each call. TextSize maps each size to a
 * dimension resource and a label resource. Its ordinal is what serialize stores and what the JSON
 * create reads back, clamped into range.
 */
package com.jalriro.model.sketch.serializable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.jalriro.R;
import com.jalriro.ui.EnTypeface;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.JalriroError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Paint used to draw {@link SerializableText}s.
 */
public class SerializableTextPaint extends SerializablePaint {
    private static final String TAG = "SerializablePaint";
    /**
     * Its text size is reset by each getTextPaint call rather than fixed at construction.
     */
    final TextPaint text_paint;
    final Paint back_paint;
    /**
     * Its color is read from Brand once, when the instance is created, and stays fixed for the
     * cached object.
     */
    final Paint highlight_paint;
    final int foreground;
    final int background;
    final TextSize size;

    private SerializableTextPaint(Context context, int foreground, int background, TextSize size) {
        super(context);
        this.foreground = foreground;
        this.background = background;
        this.size = size;
        // Loads the regular font from assets through EnTypeface for every new instance.
        Typeface font = EnTypeface.get(context.getAssets(), "font/proximanovaregular.ttf");

        text_paint = new TextPaint();
        text_paint.setTypeface(font);
        text_paint.setColor(foreground);
        text_paint.setAntiAlias(true);
        text_paint.setStyle(Paint.Style.FILL);

        // A zero background leaves back_paint null, which getBackPaint passes on to callers to
        // mean no background.
        if (background != 0) {
            back_paint = new Paint();
            back_paint.setAntiAlias(true);
            back_paint.setStyle(Paint.Style.FILL);
            back_paint.setColor(background);
            // Overrides whatever alpha the background color carried: a background stored with
            // alpha 255, or with alpha 0 but a nonzero color, is drawn at alpha 200.
            back_paint.setAlpha(200);
        } else
            back_paint = null;

        highlight_paint = new Paint();
        highlight_paint.setColor(Brand.getPrimary());
        highlight_paint.setAntiAlias(true);
        highlight_paint.setStyle(Paint.Style.STROKE);
        highlight_paint.setStrokeJoin(Paint.Join.ROUND);
        highlight_paint.setStrokeCap(Paint.Cap.ROUND);

        highlight_paint.setStrokeWidth(getHighlightStrokeWidth());
    }

    public int getForeground() {
        return foreground;
    }

    public int getBackground() {
        return background;
    }

    public float getHighlightStrokeWidth() {
        // Read from resources on every call rather than stored.
        return context.getResources().getDimension(R.dimen.sketchHighlightStroke);
    }

    /** Get the {@link TextPaint} (configured with foreground color) for the text.
     * @return the TextPaint object used to draw the text
     */
    public TextPaint getTextPaint(float view_scale) {
        text_paint.setTextSize(size.getSize(context) * view_scale);
        return text_paint;
    }

    /** Get the {@link Paint} (configured with background color) for the background, or null for no background.
     * @return the Paint object used to draw the background, or null for no background
     */
    public Paint getBackPaint() {
        return back_paint;
    }

    public TextSize getSize() {
        return size;
    }

    @Override
    public JSONObject serialize() {
        JSONObject json_object = new JSONObject();
        try {
            // Stored as the enum's ordinal, so reordering TextSize changes how saved sketches
            // load.
            json_object.put("text_size", size.ordinal());
            json_object.put("text_paint", colorToString(foreground));
            if (background != 0)
                json_object.put("back_paint", colorToString(background));
        } catch (JSONException e) {
            JalriroError.nonfatal(TAG, "error serializing paint", e);
        }
        return json_object;
    }

    /**
     * Process-wide map; like the path paint cache, it keeps the Context of each instance's first
     * creation.
     */
    static private HashMap<String, SerializableTextPaint> cache = new HashMap<>();

    public static SerializableTextPaint create(Context context, int foreground, int background, TextSize size) {
        StringBuilder stringBuilder = new StringBuilder();
        appendColor(stringBuilder, foreground);
        stringBuilder.append(':');
        appendColor(stringBuilder, background);
        stringBuilder.append(':');
        // The size ordinal is part of the key, so the same colors at two sizes give two separate
        // instances.
        stringBuilder.append(size.ordinal());
        String cachekey = stringBuilder.toString();
        SerializableTextPaint paint = cache.get(cachekey);
        if (paint == null) {
            paint = new SerializableTextPaint(context, foreground, background, size);
            cache.put(cachekey, paint);
        }
        return paint;
    }

    public static SerializableTextPaint create(Context context, JSONObject json_object) {
        int foreground = extractColor(json_object, "text_paint", Color.BLACK);
        int background = extractColor(json_object, "back_paint", 0x00000000);
        // Clamps into the valid ordinal range instead of rejecting: 9 becomes 4 (extra_large), -3
        // becomes 0, and a missing key gives small's ordinal, 1.
        int text_size = Math.max(0, Math.min(TextSize.VALUES.length - 1,
                json_object.optInt("text_size", TextSize.small.ordinal())));
        return create(context, foreground, background, TextSize.VALUES[text_size]);
    }

    /** Defines the name and pixel size of text sizes available for use with this Paint.
     */
    public enum TextSize {
        extra_small {
            public float getSize(Context context) {
                return context.getResources().getDimension(R.dimen.sketchTextSize0);
            }

            public String getDescription(Context context) {
                return context.getString(R.string.sketch_text_size0);
            }
        },
        small {
            public float getSize(Context context) {
                return context.getResources().getDimension(R.dimen.sketchTextSize1);
            }

            public String getDescription(Context context) {
                return context.getString(R.string.sketch_text_size1);
            }
        },
        normal {
            public float getSize(Context context) {
                return context.getResources().getDimension(R.dimen.sketchTextSize2);
            }

            public String getDescription(Context context) {
                return context.getString(R.string.sketch_text_size2);
            }
        },
        large {
            public float getSize(Context context) {
                return context.getResources().getDimension(R.dimen.sketchTextSize3);
            }

            public String getDescription(Context context) {
                return context.getString(R.string.sketch_text_size3);
            }
        },
        extra_large {
            public float getSize(Context context) {
                return context.getResources().getDimension(R.dimen.sketchTextSize4);
            }

            public String getDescription(Context context) {
                return context.getString(R.string.sketch_text_size4);
            }
        };

        /**
         * values() returns a new array on each call; this shared copy avoids that allocation for
         * lookups and indexing.
         */
        public static final TextSize[] VALUES = TextSize.values();

        public abstract float getSize(Context context);

        public abstract String getDescription(Context context);

        /**
         * Unlike the JSON create, this does not clamp: a missing, negative or too-large value such
         * as 7 gives defaultValue.
         */
        public static TextSize extract(JSONObject json, String key, TextSize defaultValue) {
            int value = json.optInt(key, -1);
            return value >= 0 && value < VALUES.length ? VALUES[value] : defaultValue;
        }
    }
}
