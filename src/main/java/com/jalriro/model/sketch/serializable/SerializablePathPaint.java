/*
 * Strokes paths in view space, and optionally fills them, using one cached paint object per
 * foreground and background color pair. create looks up or builds an instance in a static map, so
 * callers with equal colors share the same Paints and scratch path. draw maps a model-space Path
 * through the caller's QueryableMatrix into that scratch path, fills it with an alpha chosen by
 * PathLife, then strokes it. serialize writes the colors in the format that the JSON create reads
 * back.
 */
package com.jalriro.model.sketch.serializable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalriro.R;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.util.JalriroError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Paint used to draw {@link SerializablePath}s.
 */
public class SerializablePathPaint extends SerializablePaint {
    private static final String TAG = "SerializablePathPaint";
    /**
     * Scratch target for the transformed path; it is overwritten on every draw call and shared by
     * every user of this cached instance.
     */
    final Path drawPath = new Path();
    final Paint stroke;
    final Paint fill;
    final int foreground;
    final int background;

    /**
     * A background of 0, which is fully transparent, means no fill. Otherwise the fill copies the
     * stroke's settings, such as anti-aliasing and width, and changes only its style and color.
     */
    private SerializablePathPaint(Context context, int foreground, int background) {
        super(context);
        this.foreground = foreground;
        this.background = background;
        Resources res = context.getResources();

        stroke = new Paint();
        stroke.setColor(foreground);
        stroke.setAntiAlias(true);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeWidth(res.getDimension(R.dimen.sketchPathStroke));

        if (background != 0) {
            fill = new Paint(stroke);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(background);
        } else
            fill = null;
    }

    public boolean hasFill() {
        return fill != null;
    }

    public int getForeground() {
        return foreground;
    }

    public int getBackground() {
        return background;
    }

    /** Draws a {@link SerializablePath} onto the canvas.
     * @param canvas the canvas to draw on
     * @param matrix caller's model-to-view coordinate transformation
     * @param path the path to draw
     */
    public void draw(Canvas canvas, QueryableMatrix matrix, Path path, PathLife life) {
        draw(canvas, matrix, null, path, null, life);
    }

    /** Draws a {@link SerializablePath} onto the canvas.
     * @param canvas the canvas to draw on
     * @param matrix caller's model-to-view coordinate transformation
     * @param clip_in_canvas_space clipping rect checked against bounds, or null to always draw
     * @param path the path to draw
     */
    public void draw(Canvas canvas, QueryableMatrix matrix, RectF clip_in_canvas_space,
                     Path path, RectF bounds, PathLife life) {
        // Skips drawing only when the bounds neither lie inside the clip nor overlap it; bounds
        // must be non-null whenever a clip is given.
        if (clip_in_canvas_space != null && !clip_in_canvas_space.contains(bounds) &&
                !RectF.intersects(clip_in_canvas_space, bounds))
            return;
        matrix.transformPath(path, drawPath);
        if (hasFill()) {
            // Replaces the background color's own alpha on each call, so a fill stored with alpha
            // 255 is drawn at 200 for normal paths and at 50 for ephemeral ones; the stroke keeps
            // its color's alpha.
            fill.setAlpha(life.getFillAlpha());
            canvas.drawPath(drawPath, fill);
        }
        // The stroke is drawn after the fill so the outline stays on top.
        canvas.drawPath(drawPath, stroke);
    }

    @Override
    public JSONObject serialize() {
        JSONObject json_object = new JSONObject();
        try {
            json_object.put("stroke", colorToString(foreground));
            // Omitted for a zero background; the JSON create then reads its default of 0, which
            // again means no fill.
            if (background != 0)
                json_object.put("fill", colorToString(background));
        } catch (JSONException e) {
            JalriroError.nonfatal(TAG, "error serializing paint", e);
        }
        return json_object;
    }

    /**
     * Lives for the whole process and keeps each instance's Context; the stroke width comes from
     * the resources of whichever Context first created that color pair.
     */
    static private HashMap<String, SerializablePathPaint> cache = new HashMap<>();

    public static SerializablePathPaint create(Context context, int foreground, int background) {
        StringBuilder stringBuilder = new StringBuilder();
        appendColor(stringBuilder, foreground);
        stringBuilder.append(':');
        appendColor(stringBuilder, background);
        // The key is the foreground's RGBA hex digits, a colon, then the background's, so an equal
        // color pair maps to one instance whatever Context is passed.
        String cachekey = stringBuilder.toString();
        SerializablePathPaint paint = cache.get(cachekey);
        if (paint == null) {
            paint = new SerializablePathPaint(context, foreground, background);
            cache.put(cachekey, paint);
        }
        return paint;
    }

    public static SerializablePathPaint create(Context context, JSONObject json_object) {
        // Missing or malformed colors fall back to a black stroke and no fill.
        int foreground = extractColor(json_object, "stroke", Color.BLACK);
        int background = extractColor(json_object, "fill", 0x00000000);
        return create(context, foreground, background);
    }

    /**
     * Chooses the fill alpha that draw uses; stroke opacity does not depend on it.
     */
    public enum PathLife {
        normal {
            public int getFillAlpha() {
                return 200;
            }
        },
        ephemeral {
            public int getFillAlpha() {
                return 50;
            }
        };

        public abstract int getFillAlpha();
    }
}
