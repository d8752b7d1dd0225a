/*
 * Places a block of wrapped, centred text at a sketch point, either centred on it or resting above
 * it, with an optional padded rectangular background. The constructor lays the text out once,
 * derives bounds from the chosen position and the padding, and builds the background path only
 * when the paint supplies a back paint. draw applies the view transform to the canvas and then
 * draws in sketch coordinates. serialize writes text, paint, location and position, which the JSON
 * constructor reads back.
 */
package com.jalriro.model.sketch.shape;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.jalriro.R;
import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializableTextPaint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store text elements and associated locations in the sketch.
 */
public class SketchText implements SketchShape {
    /**
     * Maps a location and the laid-out size to the unpadded text rectangle. With width 200 and
     * height 40 at (500, 300), above gives (400, 260, 600, 300) and center gives (400, 280, 600,
     * 320).
     */
    public enum TextPosition {
        above {
            @Override
            RectF getBounds(final PointF location, final CenterStaticLayout layout) {
                // Integer division: an odd width such as 201 yields 100.
                final float layoutWidth = layout.getWidth() / 2;

                return new RectF(
                        location.x - layoutWidth,
                        location.y - layout.getHeight(),
                        location.x + layoutWidth,
                        location.y
                );
            }
        }, center {
            @Override
            RectF getBounds(final PointF location, final CenterStaticLayout layout) {
                final float layoutWidth = layout.getWidth() / 2;
                final float layoutHeight = layout.getHeight() / 2;

                return new RectF(
                        location.x - layoutWidth,
                        location.y - layoutHeight,
                        location.x + layoutWidth,
                        location.y + layoutHeight
                );
            }
        };

        abstract RectF getBounds(final PointF location, final CenterStaticLayout layout);
    }

    /**
     * Wraps a StaticLayout but reports the widest line as its width, so the bounds hug the text
     * instead of the full wrap width.
     */
    public static class CenterStaticLayout {
        final StaticLayout layout;
        final int max_line_width;

        CenterStaticLayout(final String text, final TextPaint paint, final int maxWidth) {
            // Lines wrap at maxWidth and are centred within it, with normal line spacing and font
            // padding included.
            this.layout = new StaticLayout(
                    text,
                    paint,
                    maxWidth,
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f,  // spacing_multi
                    0.0f,  // spacing_add
                    true
            );

            float max_line_width = 0;
            for (int i = 0; i < layout.getLineCount(); i++) {
                max_line_width = Math.max(max_line_width, layout.getLineWidth(i));
            }
            this.max_line_width = (int) Math.round(max_line_width);
        }

        public int getWidth() {
            return max_line_width;
        }

        public int getHeight() {
            return layout.getHeight();
        }

        public void draw(final Canvas canvas) {
            canvas.save();
            // StaticLayout centres each line inside the full wrap width; shifting left by half the
            // unused width puts the widest line at x 0. With a wrap width of 300 and a widest line
            // of 200, the shift is 50.
            canvas.translate(-(layout.getWidth() - max_line_width)/2, 0);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    final SerializableTextPaint paint;
    final String text;
    final PointF location;
    final float base_scale;
    final TextPosition position;
    final CenterStaticLayout layout;
    final RectF bounds;
    final Path background;
    final Paint background_paint;
    final float background_padding;

    public SketchText(
            final SerializableTextPaint paint,
            final float base_scale,
            final PointF location,
            final String text,
            final TextPosition position
    ) {
        this.paint = paint;
        this.base_scale = base_scale;
        // Copies the location so later changes to the caller's point do not move the text.
        this.location = new PointF(location.x, location.y);
        this.text = text;
        this.position = position;

        Resources res = paint.getContext().getResources();
        this.background_padding = res.getDimension(R.dimen.skipSmall) * base_scale;

        this.layout = new CenterStaticLayout(
                text,
                paint.getTextPaint(base_scale),
                Math.round(res.getDimension(R.dimen.sketchTextWidth) * base_scale)
        );
        // Bounds come from the position, then the negative inset grows each side by the padding: a
        // padding of 8 turns (400, 260, 600, 300) into (392, 252, 608, 308).
        this.bounds = position.getBounds(location, layout);

        this.bounds.inset(-background_padding, -background_padding);

        this.background_paint = paint.getBackPaint();

        // Without a back paint there is no background path, and drawInSketchCoords skips it.
        if (this.background_paint == null) {
            this.background = null;
        } else {
            this.background = new Path();
            this.background.moveTo(bounds.left, bounds.top);
            this.background.lineTo(bounds.right, bounds.top);
            this.background.lineTo(bounds.right, bounds.bottom);
            this.background.lineTo(bounds.left, bounds.bottom);
            this.background.close();
        }
    }

    /**
     * Text saved without a position loads with the "above" position.
     */
    public SketchText(final SketchDeviceConfig config, final JSONObject json, final float baseScale) {
        // A missing location defaults to 0, missing text to an empty string and a missing position
        // to above; an unknown position name makes valueOf throw.
        this(
                SerializableTextPaint.create(config.getContext(), json.optJSONObject("paint")),
                baseScale,
                new PointF(
                        config.px((float) json.optDouble("location_x", 0)),
                        config.px((float) json.optDouble("location_y", 0))
                ),
                json.optString("text", ""),
                TextPosition.valueOf(json.optString("position", TextPosition.above.name()))
        );
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public String getText() {
        return text;
    }

    public PointF getLocation() {
        return location;
    }

    public SerializableTextPaint getPaint() {
        return this.paint;
    }

    public SerializableTextPaint.TextSize getSize() {
        return paint.getSize();
    }

    public float getBaseScale() {
        return base_scale;
    }

    public TextPosition getPosition() {
        return this.position;
    }

    public void draw(final Canvas canvas, final QueryableMatrix transform, final RectF screen_bounds) {
        canvas.save();
        // The transform is applied to the canvas rather than to the geometry, and save/restore
        // undoes it for later drawing.
        transform.mutableTransformCanvas(canvas);

        drawInSketchCoords(canvas);

        canvas.restore();
    }

    public void drawInSketchCoords(final Canvas drawCanvas) {
        if (this.background != null) {
            drawCanvas.drawPath(background, background_paint);
        }
        drawCanvas.save();
        // Moves to the padded inner corner so the text starts inside the background.
        drawCanvas.translate(bounds.left + background_padding, bounds.top + background_padding);
        layout.draw(drawCanvas);
        drawCanvas.restore();
    }

    /**
     * base_scale is not written; the loader passes it in again. A JSON error is only printed, and
     * the partial object is returned.
     */
    public JSONObject serialize(final SketchDeviceConfig config) {
        final JSONObject tmp = new JSONObject();

        try {
            tmp.put("text", this.text);
            tmp.put("paint", this.paint.serialize());
            tmp.put("location_x", config.dp(this.location.x));
            tmp.put("location_y", config.dp(this.location.y));
            tmp.put("position", this.position.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp;
    }
}
