/*
 * Models a room as a closed ring of wall points, each tagged as solid wall or opening, and turns
 * it into one Android Path for drawing. The constructor derives a parallel ring of outer points
 * offset by the wall thickness. It then strokes inner and outer lines for solid walls, a connector
 * at every corner and, when enabled, a ceiling outline lifted clear above the plan. draw, hit and
 * snapPoints read the same walls, outerPoints and ceilingTranslation, and the last two share
 * scratch points that each call overwrites.
 */
package com.jalriro.model.sketch.shape;

import android.content.res.Resources;
import android.graphics.Canvas;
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
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.util.EnDrawUtil;
import com.jalriro.util.JalriroError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pcollections.PVector;
import org.pcollections.TreePVector;

/**
 * A room, with walls. A sequence of contiguous linear sections.
 */
public class SketchRoom implements SketchShape, SnapStack.Provider {
    private static final String TAG = "SketchRoom";

    /**
     * Wall thickness before scaling: it is converted by config.px and multiplied by baseScale and
     * wallHeightMultiple, so a baseScale of 2 and a multiple of 1.5 give three times px(50).
     */
    public static final float BASE_WALL_HEIGHT = 50f;
    /**
     * Offset modes for offsetPoints: OUTER keeps the offset ring with the larger bounding area,
     * and any other value keeps the smaller one.
     */
    public static final int OFFSET_MODE_INNER = 1;
    public static final int OFFSET_MODE_OUTER = 0;


    /**
     * Gap, scaled the same way as the wall thickness, kept between the top of the room drawing and
     * the bottom of the ceiling copy.
     */
    public static final float CEILING_MARGIN = BASE_WALL_HEIGHT;

    public enum WallType {wall, opening}

    /**
     * One corner of the room; its type decides how the edge from this point to the next point in
     * the ring is drawn.
     */
    public static class Wall {
        public final WallType type;
        public final PointF point;

        public Wall(final WallType type, final PointF point) {
            this.type = type;
            this.point = point;
        }

        public JSONObject serialize(final SketchDeviceConfig config) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("x", config.dp(point.x));
                obj.put("y", config.dp(point.y));
                obj.put("wall_type", type.toString());
            } catch (JSONException e) {
                JalriroError.nonfatal(TAG, "error serializing wall", e);
            }

            return obj;
        }

        public static Wall fromJSON(final SketchDeviceConfig config, final JSONObject json) {
            // A missing or unrecognised wall_type makes WallType.valueOf throw
            // IllegalArgumentException, and a missing coordinate is read as NaN by optDouble.
            return new Wall(
                    WallType.valueOf(json.optString("wall_type")),
                    new PointF(
                            config.px((float)json.optDouble("x")),
                            config.px((float)json.optDouble("y"))
                    )
            );
        }
    }

    final Path path;
    /**
     * Reused buffer that receives the transformed copy of path on each draw, leaving path itself
     * in sketch coordinates.
     */
    final Path drawPath = new Path();
    final RectF bounds;
    final Paint paint;
    final float wallHeight;
    public final float ceilingTranslation;
    public final PVector<Wall> walls;
    /**
     * Same length and order as walls: entry i is the outer corner matching wall point i.
     */
    public final PVector<PointF> outerPoints;
    public final boolean showCeiling;
    public final float wallHeightMultiple;
    final PointF currentCeiling = new PointF();
    final PointF nextCeiling = new PointF();

    private static ArrayList<Wall> createWalls(final SketchDeviceConfig config, final JSONArray wallsArray) {
        final ArrayList<Wall> mutableWalls;

        if (wallsArray == null) {
            mutableWalls = new ArrayList<>();
        } else {
            mutableWalls = new ArrayList<>(wallsArray.length());
            for (int i = 0; i < wallsArray.length(); i++) {
                mutableWalls.add(Wall.fromJSON(config, wallsArray.optJSONObject(i)));
            }
        }

        return mutableWalls;
    }

    /**
     * Reads the keys written by serialize; baseScale is not stored and must be supplied by the
     * caller, and a missing show_ceiling reads as false.
     */
    public SketchRoom(final SketchDeviceConfig config, final JSONObject json, final float baseScale) {
        this (config, baseScale, json.optBoolean("show_ceiling"),
                (float) json.optDouble("wall_height_multiple"),
                createWalls(config, json.optJSONArray("walls")));
    }

    /**
     * Create a drawable room
     *
     * @param config the sketch configuration.
     * @param walls      an ordered list of wall locations.
     */
    public SketchRoom(
            SketchDeviceConfig config,
            final float baseScale,
            final boolean showCeiling,
            final float wallHeightMultiple,
            final List<Wall> walls
            ) {
        this.showCeiling = showCeiling;
        this.wallHeightMultiple = wallHeightMultiple;
        this.wallHeight = config.px(BASE_WALL_HEIGHT) * baseScale * wallHeightMultiple;
        this.walls = TreePVector.from(walls);

        // Adapts the wall list to PointList so offsetPoints reads the wall positions in place; the
        // ring is pushed outward by the full wall thickness.
        this.outerPoints = TreePVector.from(offsetPoints(new PointList() {
            @Override
            public int size() {
                return walls.size();
            }

            @Override
            public PointF get(int index) {
                return walls.get(index).point;
            }
        }, this.wallHeight, OFFSET_MODE_OUTER));

        this.path = new Path();
        this.bounds = new RectF();

        RectF wallsBounds = new RectF();

        for (int current = 0; current < walls.size(); current++) {
            // The modulo closes the ring: with four walls, index 3 pairs with index 0.
            final int next = (current + 1) % walls.size();
            final Wall wallCurrent = walls.get(current);
            final Wall wallNext = walls.get(next);
            final PointF outerCurrent = outerPoints.get(current);
            final PointF outerNext = outerPoints.get(next);

            // Only solid walls get inner and outer lines; an opening leaves a gap between its two
            // points.
            if (wallCurrent.type == WallType.wall) {
                this.path.moveTo(wallCurrent.point.x, wallCurrent.point.y);
                this.path.lineTo(wallNext.point.x, wallNext.point.y);

                this.path.moveTo(outerCurrent.x, outerCurrent.y);
                this.path.lineTo(outerNext.x, outerNext.y);
            }

            // Every corner, including those bordering an opening, gets a connector from outer to
            // inner point, so openings appear framed at both ends.
            this.path.moveTo(outerCurrent.x, outerCurrent.y);
            this.path.lineTo(wallCurrent.point.x, wallCurrent.point.y);

            // update bounding box.

            if (current == 0) {
                // The first corner seeds both rectangles, because RectF.union on a fresh zero
                // rectangle would also pull in the origin.
                EnDrawUtil.setRect(wallsBounds, wallCurrent.point.x, wallCurrent.point.y);
                EnDrawUtil.setRect(this.bounds, wallCurrent.point.x, wallCurrent.point.y);
            } else {
                wallsBounds.union(wallCurrent.point.x, wallCurrent.point.y);
                this.bounds.union(wallCurrent.point.x, wallCurrent.point.y);
            }
            // Outer points widen only the overall bounds; wallsBounds stays limited to the inner
            // points.
            this.bounds.union(outerCurrent.x, outerCurrent.y);
        }

        // draw the ceiling.
        if (showCeiling && walls.size() > 0) {
            // Lifts the ceiling so its lowest point sits one margin above the top of the whole
            // drawing. Example: inner points from y 100 to 300, an overall top of 90 and a margin
            // of 50 give a translation of 260, so the ceiling spans y -160 to 40.
            ceilingTranslation = wallsBounds.bottom - this.bounds.top + config.px(CEILING_MARGIN) * baseScale;
            for (int i = 0; i < walls.size(); i++) {
                final Wall wall = walls.get(i);
                final float wX = wall.point.x;
                final float wY = wall.point.y - ceilingTranslation;

                this.bounds.union(wX, wY);

                // The ceiling is one polyline through every wall point, regardless of wall type,
                // closed by the line back to the first shifted point.
                if (i == 0) {
                    this.path.moveTo(wX, wY);
                } else {
                    this.path.lineTo(wX, wY);
                }
            }
            final Wall wall0 = walls.get(0);
            this.path.lineTo(wall0.point.x, wall0.point.y - ceilingTranslation);
        } else {
            ceilingTranslation = 0f;
        }

        // initialize paint stuff.

        Resources res = config.getContext().getResources();
        paint = new Paint();
        paint.setColor(res.getColor(R.color.enBlack));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(res.getDimension(R.dimen.sketchPathStroke));
    }

    public boolean isValid() {
        return walls.size() > 1;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public void draw(final Canvas canvas, final QueryableMatrix transform, final RectF screenBounds) {
        // Draws when no screen area is given or when the room's bounds overlap it; otherwise the
        // room is skipped.
        if (screenBounds == null ||
                screenBounds.contains(this.bounds) ||
                RectF.intersects(screenBounds, this.bounds)
                ) {
            transform.transformPath(this.path, this.drawPath);
            canvas.drawPath(this.drawPath, this.paint);
        }
    }

    /**
     * Tests the same edges that drawing produces and returns true on the first segment touching
     * the rectangle; unlike drawing, inner and outer edges are tested for openings as well.
     */
    public boolean hit(RectF touchRect) {
        for (int i = 0; i < walls.size(); i++) {
            final int next = (i + 1) % walls.size();
            final PointF wallCurrent = walls.get(i).point;
            final PointF wallNext = walls.get(next).point;
            final PointF outerCurrent = this.outerPoints.get(i);
            final PointF outerNext = this.outerPoints.get(next);

            if (LineSegment.intersectRect(wallCurrent, wallNext, touchRect)) {
                return true;
            }

            if (LineSegment.intersectRect(outerCurrent, outerNext, touchRect)) {
                return true;
            }

            if (LineSegment.intersectRect(outerCurrent, wallCurrent, touchRect)) {
                return true;
            }

            if (showCeiling) {
                // Ceiling edges are rebuilt into the shared scratch points instead of being
                // stored.
                currentCeiling.set(wallCurrent.x, wallCurrent.y - ceilingTranslation);
                nextCeiling.set(wallNext.x, wallNext.y - ceilingTranslation);
                if (LineSegment.intersectRect(currentCeiling, nextCeiling, touchRect)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stores only showCeiling, wallHeightMultiple and the walls; outer points, bounds and ceiling
     * offset are derived again by the constructor on load.
     */
    public JSONObject serialize(final SketchDeviceConfig config) {
        final JSONObject json = new JSONObject();

        try {
            json.put("show_ceiling", this.showCeiling);
            json.put("wall_height_multiple", this.wallHeightMultiple);

            final JSONArray jsonWalls = new JSONArray();

            for (final Wall wall : walls) {
                jsonWalls.put(wall.serialize(config));
            }

            json.put("walls", jsonWalls);
        } catch (JSONException e) {
            JalriroError.nonfatal(TAG, "error serializing room", e);
        }

        return json;
    }

    @Override
    public List<SnapStack.SnapPoint> snapPoints(
            final PointHandle point_handle,
            final SketchTouchSlop touch_slop,
            final PointF match_point,
            final float match_multiplier
    ) {
        // Checks each wall point, then its ceiling copy when shown, then every outer point against
        // the handle, keeping matches in that order. Wall and outer points are returned as the
        // room's own objects.
        List<SnapStack.SnapPoint> ret_val = new ArrayList<>();

        for (final Wall wall : walls) {
            if (point_handle.snapPoint(touch_slop, wall.point, match_multiplier, match_point)) {
                ret_val.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.SHAPE_POINT, wall.point));
            }

            if (showCeiling) {
                currentCeiling.set(wall.point.x, wall.point.y - ceilingTranslation);
                if (point_handle.snapPoint(touch_slop, currentCeiling, match_multiplier, match_point)) {
                    // This adds a copy of the shared scratch point, so each returned snap point
                    // keeps its own coordinates.
                    ret_val.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.SHAPE_POINT,
                            new PointF(currentCeiling.x, currentCeiling.y)));
                }
            }
        }

        for (final PointF outer : outerPoints) {
            if (point_handle.snapPoint(touch_slop, outer, match_multiplier, match_point)) {
                ret_val.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.SHAPE_POINT, outer));
            }
        }

        return ret_val;
    }

    public interface PointList {
        int size();
        PointF get(int index);
    }

    /**
     * Given a connected set of points, construct a set of points offset from the original by the given amount.
     */
    public static ArrayList<PointF> offsetPoints(
            final PointList walls,
            final float wallDistance,
            final int offsetMode
    ) {
        // For each edge from point i to point i+1, both sideways offsets are built. The side for
        // the whole ring is chosen by bounding area, and neighbouring offset lines are intersected
        // to find the corners. An empty list gives an empty result.
        final ArrayList<LineSegment> outerSegments90 = new ArrayList<>(walls.size());
        final ArrayList<LineSegment> outerSegments270 = new ArrayList<>(walls.size());

        for (int i = 0; i < walls.size(); i++) {
            PointF pA = walls.get(i);
            PointF pB = walls.get((i + 1) % walls.size());

            LineSegment line = new LineSegment(pA, pB);

            // iterate through adjacent points to get the next non-zero vector.
            Vector orthVec = new Vector(0, 0);
            // Direction comes from the first point after pA that differs from it, so a repeated
            // point borrows the next distinct point's direction; if every point coincides, the
            // offset stays zero.
            for (int adjIndex = 0; adjIndex < walls.size(); adjIndex++) {
                PointF adjP = walls.get((i + adjIndex + 1) % walls.size());
                Vector adj = new Vector(pA, adjP);

                if (adj.magnitude() != 0) {
                    orthVec = adj.normalize().orthogonal().scale(wallDistance);
                    break;
                }
            }

            outerSegments90.add(line.add(orthVec));
            outerSegments270.add(line.add(orthVec.flip()));
        }

        // The ring offset away from the interior spans more: a 100 by 100 square offset by 10
        // spans about 120 by 120 on one side and 80 by 80 on the other. On a tie, both modes take
        // the 270 set.
        final float bound90 = LineSegment.boundingArea(outerSegments90);
        final float bound270 = LineSegment.boundingArea(outerSegments270);
        final ArrayList<LineSegment> offsetSegments;

        if (offsetMode == OFFSET_MODE_OUTER) {
            offsetSegments = (bound90 > bound270) ? outerSegments90 : outerSegments270;
        } else {
            offsetSegments = (bound90 < bound270) ? outerSegments90 : outerSegments270;
        }

        // now that we've found the correct direction, find the intersection points
        final ArrayList<PointF> intersections = new ArrayList<>(offsetSegments.size());

        for (int i = 0; i < offsetSegments.size(); i++) {
            // Wrap-around neighbour: for i = 0 the previous segment is the last one.
            final int prev = (i - 1 + offsetSegments.size()) % offsetSegments.size();
            final LineSegment prevSegment = offsetSegments.get(prev);
            final LineSegment nextSegment = offsetSegments.get(i);
            // Corner i lies where the extended lines of the previous and current offset edges
            // meet, so output point i matches wall point i. When intersect returns null, the start
            // of the current offset edge is used instead.
            PointF intersect = prevSegment.line().intersect(nextSegment.line());

            if (intersect == null) {
                intersect = nextSegment.start();
            }

            intersections.add(intersect);
        }

        return intersections;
    }
}
