package com.jalriro.model.sketch.state.util;

import android.graphics.PointF;
import android.util.SparseArray;

import com.jalriro.model.sketch.SketchTouchSlop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sketch points snap against other sketch points, and this utility is responsible for computing snap points
 * for a whole stack of different snap descriptors (grid, shape point, shape line).
 *
 * A go between for intermediate drawing objects and PointHandle
 */
public class SnapStack {

    public enum SnapPointType {SHAPE_POINT, GRID_POINT, SHAPE_LINE}

    public static class SnapPoint {

        SnapPointType type;
        PointF point;

        public SnapPoint(SnapPointType type, PointF point) {
            this.type = type;
            this.point = point;
        }
    }

    /**
     * Intermediate drawing objects are expected to know how to return a series of snap points.
     */
    public interface Provider {

        public List<SnapPoint> snapPoints(PointHandle pointHandle, SketchTouchSlop sketchTouchSlop,
                                          PointF center, float drawDpi);
    }

    /**
     * Flattens several providers into one, concatenating their points in iteration order. A null
     * list returned by a member would throw here.
     */
    public static class Collection<T extends Provider> implements Provider {

        final Iterable<T> iter;

        public Collection(Iterable<T> iter) {
            this.iter = iter;
        }

        @Override
        public List<SnapPoint> snapPoints(PointHandle pointHandle, SketchTouchSlop sketchTouchSlop,
                                          PointF center, float drawDpi) {

            List<SnapPoint> snapPoints = new ArrayList<>();
            for (T stub : iter) {

                List<SnapPoint> points = stub.snapPoints(pointHandle, sketchTouchSlop, center, drawDpi);
                snapPoints.addAll(points);
            }

            return snapPoints;
        }
    }

    public static void addAll(List<SnapPoint> snapPoints, List<SnapPoint> points) {

        if (snapPoints == null || points == null) {

            return;
        }
        snapPoints.addAll(points);
    }

    /**
     * Snap to points that were part of drawable shapes, then to grid points and finally to line points.
     * First to match will return.
     *
     * @return true if snapped against any of the providers
     */
    public static boolean snap(final PointHandle pointHandle, final SketchTouchSlop sketchTouchSlop,
                               final PointF center, final float drawDpi,
                               Provider... providers) {

        // One bucket per SnapPointType, keyed by ordinal. Enum order therefore sets the snap
        // priority.
        SparseArray<ArrayList<SnapPoint>> snapPointSet = new SparseArray<>(3);
        for (SnapPointType value : SnapPointType.values()) {

            snapPointSet.put(value.ordinal(), new ArrayList<SnapPoint>());
        }

        for (Provider provider : providers) {

            List<SnapPoint> list = provider.snapPoints(pointHandle, sketchTouchSlop, center, drawDpi);
            // Providers may return null, which is treated as no points.
            if (list != null) {

                for (SnapPoint point : list) {

                    snapPointSet.get(point.type.ordinal()).add(point);
                }
            }
        }

        // Orders by distance to center. Within a type, the nearest candidate is tried first.
        Comparator<SnapPoint> comparator = new Comparator<SnapPoint>() {
            @Override
            public int compare(SnapPoint lhs, SnapPoint rhs) {
                return Double.compare(SketchTouchSlop.distance(center.x, center.y, lhs.point.x, lhs.point.y),
                        SketchTouchSlop.distance(center.x, center.y, rhs.point.x, rhs.point.y));
            }
        };

        for (int i = 0; i < snapPointSet.size(); i++) {

            List<SnapPoint> list = snapPointSet.valueAt(i);
            Collections.sort(list, comparator);
        }

        // consider closest shape point, then closest grid, then shape line
        for (SnapPointType type : SnapPointType.values()) {

            List<SnapPoint> list = snapPointSet.get(type.ordinal());
            for (SnapPoint snapPoint : list) {

                // snapPoint modifies center in place. Because the loop returns right after a snap,
                // later comparisons never see the moved center.
                if (pointHandle.snapPoint(sketchTouchSlop, snapPoint.point, drawDpi, center)) {

                    return true;
                }
            }
        }

        return false;
    }

}
