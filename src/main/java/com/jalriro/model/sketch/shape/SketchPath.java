/*
 * Pairs a serializable path with the paint that renders it, so the sketch can draw, save and snap
 * to a freehand shape. An instance is built either directly or from a JSON object holding "path"
 * and "paint" entries, the same two keys serialize writes back. Drawing hands all geometry to the
 * paint, and snapping exposes the path's point actions as snap targets.
 */
package com.jalriro.model.sketch.shape;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePath;
import com.jalriro.model.sketch.serializable.SerializablePathPaint;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A painted path in the sketch
 */
public class SketchPath implements SketchShape, SnapStack.Provider {
    final SerializablePath path;
    final SerializablePathPaint paint;

    public SketchPath(final SerializablePathPaint paint, final SerializablePath path) {
        this.paint = paint;
        this.path = path;
    }

    /**
     * Reads back the object produced by serialize; the path gets the device config and the paint
     * gets the config's context.
     */
    public SketchPath(SketchDeviceConfig config, JSONObject obj) {
        this.path = new SerializablePath(config, obj.optJSONObject("path"));
        this.paint = SerializablePathPaint.create(
                config.getContext(), obj.optJSONObject("paint"));
    }

    public boolean hasFill() {
        return paint.hasFill();
    }

    public int getStrokeColor() {
        return paint.getForeground();
    }

    public int getFillColor() {
        return paint.getBackground();
    }

    public SerializablePath getPath() {
        return path;
    }

    public SerializablePathPaint getPaint() {
        return paint;
    }

    public void draw(
                final Canvas canvas,
                final QueryableMatrix transform,
                final RectF screen_bounds,
                final SerializablePathPaint.PathLife life
    ) {
        // The paint does all the rendering, receiving the raw path, its precomputed bounds, the
        // current transform, the visible screen area and the life stage.
        paint.draw(canvas, transform, screen_bounds, path.getPath(), path.getBounds(), life);
    }

    public JSONObject serialize(SketchDeviceConfig config) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("path", path.serialize(config));
            obj.put("paint", paint.serialize());
        } catch (JSONException e) {
            // A JSON error is only printed; the partly filled object is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public List<SnapStack.SnapPoint> snapPoints(
            final PointHandle point_handle,
            final SketchTouchSlop touch_slop,
            final PointF match_point,
            final float match_multiplier
    ) {
        List<SnapStack.SnapPoint> ret_val = new ArrayList<>();
        // A path containing any quad segment offers no snap points; otherwise each point action
        // contributes one SHAPE_POINT at its position, and other action types are skipped.
        if (!path.hasQuad()) {
            for (SerializablePath.Action action : path.iterActions()) {
                if (action instanceof SerializablePath.PointAction) {
                    SerializablePath.PointAction pa = (SerializablePath.PointAction) action;
                    ret_val.add(new SnapStack.SnapPoint(
                            SnapStack.SnapPointType.SHAPE_POINT, pa.asPoint()
                    ));
                }
            }
        }
        return ret_val;
    }
}
