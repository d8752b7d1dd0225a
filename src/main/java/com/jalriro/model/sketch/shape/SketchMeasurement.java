/*
 * Builds a dimension annotation: a line drawn parallel to a measured segment and pushed off to the
 * side chosen by Placement. It has a short nub at each end and a text label centred on the line.
 * DrawInfo computes all geometry once in sketch coordinates from the zoom, text and paint, and the
 * shape keeps it for drawing, hit testing and bounds. ButtonInfo separately picks direction labels
 * from the segment's angle. Endpoints round-trip through JSON in dp, together with the text, the
 * size ordinal and the placement name.
 */
package com.jalriro.model.sketch.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.jalriro.R;
import com.jalriro.linalg.LineSegment;
import com.jalriro.linalg.Vector;
import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePaint;
import com.jalriro.model.sketch.serializable.SerializableTextPaint;
import com.jalriro.model.sketch.serializable.SerializableTextPaint.TextSize;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.util.EnDrawUtil;
import com.jalriro.util.JalriroError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SketchMeasurement implements SketchShape, SnapStack.Provider {
    private static final String TAG = "SketchMeasurement";

    public static class ButtonInfo {

        public final String labels[];
        public final int direction;
        public final boolean inverted;

        public ButtonInfo(String labels[], int direction, boolean inverted) {
            this.labels = labels;
            this.direction = direction;
            this.inverted = inverted;
        }

        /**
         * Takes the segment's angle from the (0,-1) axis, mirrored into 0 to 2PI, and sorts it
         * into four quarter-turn sectors. Example: start (0,0) and end (10,0) give a dot product
         * of 0 and acos(0) = PI/2, which selects top/bottom labels, index 1 for right placement,
         * not inverted. If the angle comes out NaN, it fails every range test and falls to the
         * last branch.
         */
        public static ButtonInfo getButtonInfo(final Context context, final Placement placement, final float startX, final float startY, final float endX, final float endY) {
            final String topbottom[] = new String[]{context.getString(R.string.direction_top), context.getString(R.string.direction_bottom)};
            final String leftright[] = new String[]{context.getString(R.string.direction_left), context.getString(R.string.direction_right)};

            final Vector direction = new Vector(new PointF(startX, startY), new PointF(endX, endY));
            final Vector bisect = new Vector(new PointF(0f, 0f), new PointF(0f, -1f));
            double angle = Math.acos(direction.dot(bisect) / (direction.magnitude() * bisect.magnitude()));
            // acos only covers 0 to PI, so a negative i component reflects the angle into the
            // other half turn.
            if (direction.i < 0) {
                angle = 2d * Math.PI - angle;
            }

            final boolean iSRight = placement.equals(Placement.right);
            final String labels[];
            final int direction_index;
            final boolean inverted;

            if (angle >= Math.PI / 4d && angle < 3d * Math.PI / 4d) {
                labels = topbottom;
                direction_index = iSRight ? 1 : 0;
                inverted = false;
            } else if (angle >= 3d * Math.PI / 4d && angle < 5d * Math.PI / 4d) {
                labels = leftright;
                direction_index = iSRight ? 0 : 1;
                inverted = true;
            } else if (angle >= 5d * Math.PI / 4d && angle < 7d * Math.PI / 4d) {
                labels = topbottom;
                direction_index = iSRight ? 0 : 1;
                inverted = true;
            } else {
                labels = leftright;
                direction_index = iSRight ? 1 : 0;
                inverted = false;
            }

            return new ButtonInfo(labels, direction_index, inverted);
        }
    }

    /**
     * Geometry for one measurement, all in sketch coordinates. path and clipPath are built once
     * here, while drawPath and drawClipPath are scratch buffers rewritten on every draw.
     */
    public static class DrawInfo {

        public final Path path;
        public final Path clipPath;

        public final SketchText.CenterStaticLayout textLayout;
        public final RectF textBounds;
        public final float textPadding;
        public final Vector orthoMiddle;
        public final Vector orthoNubNear;
        public final Vector orthoNubFar;
        public final PointF offsetStart;
        public final PointF offsetEnd;
        public final PointF offsetMiddle;
        public final PointF nubNearStart;
        public final PointF nubFarStart;
        public final PointF nubNearEnd;
        public final PointF nubFarEnd;

        public final Path drawPath = new Path();
        public final Path drawClipPath = new Path();

        public DrawInfo(final SketchDeviceConfig sketchDeviceConfig, float sketch_zoom, final Placement placement, final PointF start, final PointF end, final String text, final SerializableTextPaint paint) {
            // Both lengths scale with zoom. nubFixed pads the text box and sets the label's gap
            // from the segment; nubRatio is how far each nub reaches beyond its two anchor points.
            final float nubFixed = sketch_zoom * sketchDeviceConfig.getResources().getDimension(R.dimen.skipSmall);
            final float nubRatio = sketch_zoom * sketchDeviceConfig.getResources().getDimension(R.dimen.skipMedium);

            // Unit vector perpendicular to the segment, on the side picked by placement.
            final Vector direction = placement.offsetVector(new Vector(start, end)).normalize();

            this.textLayout = new SketchText.CenterStaticLayout(text, paint.getTextPaint(sketch_zoom),
                    Math.round(sketchDeviceConfig.getResources().getDimension(R.dimen.sketchTextWidth) * sketch_zoom));
            // The text box starts centred on the origin and is grown by nubFixed on every side. It
            // is moved onto the line only once the line's position is known.
            this.textBounds = new RectF(-textLayout.getWidth() / 2, -textLayout.getHeight() / 2, textLayout.getWidth() / 2, textLayout.getHeight() / 2);
            this.textBounds.inset(-nubFixed, -nubFixed);
            this.textPadding = nubFixed;

            final Vector corners[] = new Vector[]{
                    new Vector(textBounds.left, textBounds.top),
                    new Vector(textBounds.right, textBounds.top),
                    new Vector(textBounds.left, textBounds.bottom),
                    new Vector(textBounds.right, textBounds.bottom),};
            // max is the largest projection of a corner onto direction, which is how far the
            // centred box reaches along the offset. Example: a 100 by 40 box gives max 50 with
            // direction (1,0) and 20 with (0,1).
            float max = 0f;
            for (final Vector corner : corners) {
                max = Math.max(max, corner.dot(direction));
            }


            // Offsetting the line by max plus padding keeps the label, centred on the line, one
            // padding clear of the measured segment. Each nub runs from nubRatio off its endpoint
            // to nubRatio past the line.
            this.orthoMiddle = direction.scale(max + textPadding);
            this.orthoNubNear = direction.scale(nubRatio);
            this.orthoNubFar = direction.scale(max + textPadding + nubRatio);

            this.offsetStart = orthoMiddle.add(start);
            this.offsetEnd = orthoMiddle.add(end);
            this.offsetMiddle = LineSegment.midpoint(new PointF(), offsetStart, offsetEnd);
            // Only now is the text box moved to the line's midpoint; clipPath below copies this
            // final rectangle.
            this.textBounds.offset(offsetMiddle.x, offsetMiddle.y);

            this.nubNearStart = orthoNubNear.add(start);
            this.nubFarStart = orthoNubFar.add(start);
            this.nubNearEnd = orthoNubNear.add(end);
            this.nubFarEnd = orthoNubFar.add(end);

            this.path = new Path();
            this.path.moveTo(offsetStart.x, offsetStart.y);
            this.path.lineTo(offsetEnd.x, offsetEnd.y);

            this.path.moveTo(nubNearStart.x, nubNearStart.y);
            this.path.lineTo(nubFarStart.x, nubFarStart.y);

            this.path.moveTo(nubNearEnd.x, nubNearEnd.y);
            this.path.lineTo(nubFarEnd.x, nubFarEnd.y);

            this.clipPath = new Path();
            this.clipPath.addRect(textBounds, Path.Direction.CCW);
        }

        /**
         * The line path is drawn with the text rectangle clipped out, which leaves a gap where the
         * label sits. The label is then drawn with the matrix applied to the canvas, at the box's
         * top-left plus padding, so the layout stays in sketch units. Each save is matched by a
         * restore so the clip and transform don't carry into later shapes.
         */
        public void draw(final Canvas canvas, final QueryableMatrix matrix, final Paint paint) {
            matrix.transformPath(clipPath, drawClipPath);
            matrix.transformPath(path, drawPath);

            canvas.save();
            canvas.clipPath(drawClipPath, Region.Op.DIFFERENCE);
            canvas.drawPath(drawPath, paint);
            canvas.restore();

            canvas.save();
            matrix.mutableTransformCanvas(canvas);
            canvas.translate(textBounds.left + textPadding, textBounds.top + textPadding);
            textLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * left uses the vector's orthogonal and right uses its flipped orthogonal, so the two put the
     * line on opposite sides; flip swaps between them.
     */
    public enum Placement {
        left {
            @Override
            Vector offsetVector(Vector vector) {
                return vector.orthogonal();
            }

            @Override
            public Placement flip() {
                return right;
            }
        },
        right {
            @Override
            Vector offsetVector(Vector vector) {
                return vector.orthogonal().flip();
            }

            @Override
            public Placement flip() {
                return left;
            }
        };

        final public static Placement VALUES[] = Placement.values();

        public abstract Placement flip();

        abstract Vector offsetVector(final Vector vector);

        /**
         * A missing key gives an empty string, which valueOf rejects like any unknown name; the
         * error is logged and def is returned. serialize writes the constant's name, which valueOf
         * reads back.
         */
        static Placement extract(final JSONObject data, final String key, final Placement def) {
            Placement placement = def;
            try {
                placement = Placement.valueOf(data.optString(key));
            } catch (final IllegalArgumentException e) {
                JalriroError.nonfatal(TAG, "could not extract placement: " + data.toString(), e);
            }
            return placement;
        }
    }

    final int color;
    final TextSize size;
    final String text;
    final PointF start;
    final PointF end;
    final Placement placement;
    final DrawInfo drawInfo;
    final RectF bounds;
    final Paint paint;

    public SketchMeasurement(final SketchDeviceConfig sketchDeviceConfig, final float sketch_zoom, final int color, final TextSize size, final PointF start, final PointF end, final String text, final Placement placement) {
        this.color = color;
        this.size = size;
        this.start = start;
        this.end = end;
        this.text = text;
        this.placement = placement;

        // This text paint only sizes and draws the label inside DrawInfo; the line strokes use the
        // paint from createPaint.
        final SerializableTextPaint paint = SerializableTextPaint.create(sketchDeviceConfig.getContext(), color, 0, size);
        this.drawInfo = new DrawInfo(sketchDeviceConfig, sketch_zoom, placement, start, end, text, paint);
        // Bounds cover the offset line, the final text box and all four nub ends; the measured
        // start and end are not added on their own.
        this.bounds = new RectF(drawInfo.offsetStart.x, drawInfo.offsetStart.y, drawInfo.offsetEnd.x, drawInfo.offsetEnd.y);
        this.bounds.sort();
        this.bounds.union(drawInfo.textBounds);
        this.bounds.union(drawInfo.nubNearStart.x, drawInfo.nubNearStart.y);
        this.bounds.union(drawInfo.nubFarStart.x, drawInfo.nubFarStart.y);
        this.bounds.union(drawInfo.nubNearEnd.x, drawInfo.nubNearEnd.y);
        this.bounds.union(drawInfo.nubFarEnd.x, drawInfo.nubFarEnd.y);

        this.paint = createPaint(sketchDeviceConfig.getContext(), color);
    }

    public SketchMeasurement(final SketchDeviceConfig sketchDeviceConfig, final JSONObject data, final float baseZoom) {
        // A missing color becomes 0, which as a color int is transparent. Missing text becomes the
        // empty string, and a missing placement defaults to left.
        this(sketchDeviceConfig,
                baseZoom,
                SerializablePaint.extractColor(data, "color", 0),
                TextSize.extract(data, "text_size", TextSize.normal),
                new PointF(
                        sketchDeviceConfig.px((float) data.optDouble("start_x")),
                        sketchDeviceConfig.px((float) data.optDouble("start_y"))),
                new PointF(
                        sketchDeviceConfig.px((float) data.optDouble("end_x")),
                        sketchDeviceConfig.px((float) data.optDouble("end_y"))),
                data.optString("text"),
                Placement.extract(data, "placement", Placement.left));
    }

    public void draw(final Canvas canvas, final QueryableMatrix matrix, final RectF viewBounds) {
        if (viewBounds == null || EnDrawUtil.overlap(viewBounds, bounds)) {
            drawInfo.draw(canvas, matrix, paint);
        }
    }

    public JSONObject serialize(final SketchDeviceConfig sketchDeviceConfig) {
        final JSONObject data = new JSONObject();
        try {
            data.put("color", SerializablePaint.colorToString(color));
            data.put("start_x", sketchDeviceConfig.dp(start.x));
            data.put("start_y", sketchDeviceConfig.dp(start.y));
            data.put("end_x", sketchDeviceConfig.dp(end.x));
            data.put("end_y", sketchDeviceConfig.dp(end.y));
            data.put("text", text);
            // Text size is saved as its ordinal, so reordering the TextSize constants changes how
            // stored sketches read back.
            data.put("text_size", size.ordinal());
            data.put("placement", placement.toString());
        } catch (final JSONException e) {
            JalriroError.nonfatal(TAG, "error serializing measurement", e);
        }

        return data;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

    public int getColor() {
        return color;
    }

    public TextSize getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Placement getPlacement() {
        return placement;
    }

    public boolean hit(final RectF touchRect) {
        // A touch hits if it overlaps the label box or crosses the offset line or either nub.
        return EnDrawUtil.overlap(drawInfo.textBounds, touchRect) ||
                LineSegment.intersectRect(drawInfo.offsetStart, drawInfo.offsetEnd, touchRect) ||
                LineSegment.intersectRect(drawInfo.nubNearStart, drawInfo.nubFarStart, touchRect) ||
                LineSegment.intersectRect(drawInfo.nubNearEnd, drawInfo.nubFarEnd, touchRect);

    }

    @Override
    public List<SnapStack.SnapPoint> snapPoints(final PointHandle handle, final SketchTouchSlop touchSlop, final PointF location, final float sketchZoom) {
        final List<SnapStack.SnapPoint> points = new ArrayList<>();
        // Returns start and/or end when each is within touch slop of location, otherwise an empty
        // list.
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
        // Plain STROKE, because the measurement is drawn only as lines.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.sketchMeasurementStroke));
        return paint;
    }
}
