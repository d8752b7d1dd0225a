/*
 * Builds an arrow from a start point and an end point in sketch pixels. The constructor computes
 * its outline path, head corner points and bounding box once. The static draw helper derives that
 * geometry, and the instance keeps the path for rendering, the head points for hit testing and the
 * bounds for culling. Serialization writes the endpoints in dp, and the JSON constructor converts
 * them back to px. Zoom is not stored, so the head is rebuilt at whatever zoom the JSON
 * constructor is given.
 */
package com.jalriro.model.sketch.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalriro.R;
import com.jalriro.linalg.LineSegment;
import com.jalriro.linalg.Vector;
import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePaint;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.util.EnDrawUtil;
import com.jalriro.util.JalriroError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SketchArrow implements SketchShape, SnapStack.Provider {
    private static final String TAG = "SketchArrow";

    /**
     * Head sizes are in dp; the static draw converts them with px and multiplies by zoom, so the
     * head is sized for the zoom passed at construction. HEAD_ANGLE is PI/6, the angle each barb
     * makes with the shaft direction.
     */
    static final float HEAD_LENGTH = 20f;
    static final float HEAD_OFFSET = 10f;
    static final float HEAD_ANGLE = (float) Math.PI / 6f;

    final int color;
    final RectF bounds;
    final PointF start;
    final PointF end;
    final Paint paint;
    final Path path;
    final DrawInfo drawInfo;
    /**
     * Scratch path that every draw call overwrites with the screen-space copy of path; path itself
     * stays in sketch coordinates.
     */
    final Path drawPath = new Path();

    public SketchArrow(final SketchDeviceConfig sketchDeviceConfig, final float sketch_zoom, final int color, final PointF start, final PointF end) {
        this.color = color;
        this.start = start;
        this.end = end;
        this.paint = createPaint(sketchDeviceConfig.getContext(), color);
        this.path = new Path();

        // The static draw fills path and returns the head points that the bounds below need, so it
        // must run before bounds is built.
        this.drawInfo = draw(sketchDeviceConfig, sketch_zoom, start, end, path);
        // sort normalizes the rectangle when end lies left of or above start. The two head corners
        // are then unioned in because the barbs can stick out past the endpoints.
        this.bounds = new RectF(start.x, start.y, end.x, end.y);
        this.bounds.sort();
        this.bounds.union(drawInfo.headLeft.x, drawInfo.headLeft.y);
        this.bounds.union(drawInfo.headRight.x, drawInfo.headRight.y);
    }

    public SketchArrow(final SketchDeviceConfig sketchDeviceConfig, final JSONObject data, final float baseZoom) {
        // A missing coordinate key makes optDouble return NaN, and a missing color falls back to
        // black.
        this(sketchDeviceConfig,
                baseZoom,
                SerializablePaint.extractColor(data, "color", Color.BLACK),
                new PointF(
                        sketchDeviceConfig.px((float) data.optDouble("start_x")),
                        sketchDeviceConfig.px((float) data.optDouble("start_y"))),
                new PointF(
                        sketchDeviceConfig.px((float) data.optDouble("end_x")),
                        sketchDeviceConfig.px((float) data.optDouble("end_y"))));
    }

    public JSONObject serialize(final SketchDeviceConfig sketchDeviceConfig) {
        final JSONObject data = new JSONObject();
        try {
            data.put("color", SerializablePaint.colorToString(color));
            data.put("start_x", sketchDeviceConfig.dp(start.x));
            data.put("start_y", sketchDeviceConfig.dp(start.y));
            data.put("end_x", sketchDeviceConfig.dp(end.x));
            data.put("end_y", sketchDeviceConfig.dp(end.y));
        } catch (final JSONException e) {
            JalriroError.nonfatal(TAG, "error serializing measurement", e);
        }

        return data;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getColor() {
        return color;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

    public void draw(final Canvas canvas, final QueryableMatrix matrix, final RectF viewBounds) {
        // A null viewBounds skips culling, so the arrow always draws.
        if (viewBounds == null || EnDrawUtil.overlap(viewBounds, bounds)) {
            matrix.transformPath(path, drawPath);
            canvas.drawPath(drawPath, paint);
        }
    }

    @Override
    public List<SnapStack.SnapPoint> snapPoints(final PointHandle handle, final SketchTouchSlop touchSlop, final PointF location, final float sketchZoom) {
        final List<SnapStack.SnapPoint> points = new ArrayList<>();
        // Each endpoint within touch slop of location becomes a snap point; the list is empty when
        // neither is close.
        if (handle.snapPoint(touchSlop, start, sketchZoom, location)) {
            points.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.SHAPE_POINT, start));
        }
        if (handle.snapPoint(touchSlop, end, sketchZoom, location)) {
            points.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.SHAPE_POINT, end));
        }
        return points;
    }

    public static Paint createPaint(final Context context, final int color) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // FILL_AND_STROKE fills the head triangle, while the stroke gives the open shaft subpath
        // its width.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.sketchArrowStroke));
        return paint;
    }

    public boolean hit(final RectF touchRect) {
        // A touch hits the arrow if it crosses the shaft from start to endOffset or any of the
        // three edges of the head triangle.
        return LineSegment.intersectRect(start, drawInfo.endOffset, touchRect) ||
                LineSegment.intersectRect(drawInfo.headLeft, drawInfo.endOffset, touchRect) ||
                LineSegment.intersectRect(drawInfo.headRight, drawInfo.endOffset, touchRect) ||
                LineSegment.intersectRect(drawInfo.headLeft, drawInfo.headRight, touchRect);

    }

    public static DrawInfo draw(final SketchDeviceConfig sketchDeviceConfig, final float zoom, final PointF start, final PointF end, final Path dest) {
        // Example: if px turns 20 into 40 and 10 into 20, zoom 1.5 gives a head 60 long whose base
        // is set back 30 from end.
        final float headLength = zoom * sketchDeviceConfig.px(HEAD_LENGTH);
        final float headOffset = zoom * sketchDeviceConfig.px(HEAD_OFFSET);

        // direction is a unit vector from Vector(start, end) after flip. endOffset moves end by
        // headOffset along it, and each barb starts there, rotated by plus or minus HEAD_ANGLE and
        // scaled to headLength.
        final Vector direction = new Vector(start, end).flip().normalize();
        final PointF endOffset = direction.scale(headOffset).add(end);

        final PointF headLeft = direction.rotate(HEAD_ANGLE).scale(headLength).add(endOffset);
        final PointF headRight = direction.rotate(-HEAD_ANGLE).scale(headLength).add(endOffset);

        // rewind clears dest so repeated calls don't pile up segments. The shaft is an open line;
        // the head is a closed triangle running endOffset, headLeft, headRight, endOffset.
        dest.rewind();
        dest.moveTo(start.x, start.y);
        dest.lineTo(endOffset.x, endOffset.y);
        dest.moveTo(endOffset.x, endOffset.y);
        dest.lineTo(headLeft.x, headLeft.y);
        dest.lineTo(headRight.x, headRight.y);
        dest.lineTo(endOffset.x, endOffset.y);

        return new DrawInfo(endOffset, headLeft, headRight);
    }

    /**
     * Head geometry in sketch coordinates, returned by the static draw and used for hit testing
     * and bounds.
     */
    public static class DrawInfo {
        final PointF endOffset;
        final PointF headLeft;
        final PointF headRight;

        public DrawInfo(final PointF endOffset, final PointF headLeft, final PointF headRight) {
            this.endOffset = endOffset;
            this.headLeft = headLeft;
            this.headRight = headRight;
        }
    }
}
