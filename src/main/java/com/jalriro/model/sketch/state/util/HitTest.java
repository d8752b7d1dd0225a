package com.jalriro.model.sketch.state.util;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;

import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.shape.SketchArrow;
import com.jalriro.model.sketch.shape.SketchMeasurement;
import com.jalriro.model.sketch.shape.SketchNode;
import com.jalriro.model.sketch.shape.SketchPath;
import com.jalriro.model.sketch.shape.SketchRoom;
import com.jalriro.model.sketch.shape.SketchText;
import com.jalriro.util.EnDrawUtil;

/**
 * Methods for hit testing against the sketch's model.
 */
public class HitTest {

    /**
     * Shared scratch objects, reused on every call to avoid allocation, so these methods are not
     * reentrant and must only be called from one thread at a time.
     */
    final static RectF bounds = new RectF();
    final static Region clip = new Region();
    final static Region region = new Region();
    final static PathMeasure measure = new PathMeasure();
    final static float[] path_point = new float[2];

    /**
     * Text has no concept of filled area, so just test the text bounds.
     */
    public static boolean text(SketchText text, SketchTouchSlop sketchTouchSlop,
                               float touchX, float touchY) {

        return text.getBounds().contains(touchX, touchY);
    }

    /**
     * See if a path was touched. There are two scenarios, one for the path having some background
     * area (or the path being closed), which is easy to test and fairly quick (because it just tests
     * a region surrounding the finger in a small rect against the path). Otherwise, we have to test
     * against the path itself which is super expensive because we have to sample the polygon to test.
     * This works ok on simple shapes with few points but gets unmanageable on complex shapes without
     * optimization across touch events.
     */
    public static boolean path(SketchPath shape, SketchTouchSlop sketchTouchSlop,
                               float touchX, float touchY) {

        final float thresh = sketchTouchSlop.getSketchTouchSlop();

        final android.graphics.Path path = shape.getPath().getPath();

        // quick check with rectangular bounds overlap
        bounds.set(shape.getPath().getBounds());
        // Negative inset grows the bounds by the slop on every side, so touches just outside a
        // stroke still pass the quick check.
        bounds.inset(-thresh, -thresh);
        if (bounds.contains(touchX, touchY)) {

            // requires precise stroke and/or background fill test
            if (shape.hasFill()) {

                // fill + stroke

                // set region with path encoded into it
                clip.set(Math.round(touchX - thresh), Math.round(touchY - thresh),
                        Math.round(touchX + thresh), Math.round(touchY + thresh));
                // setPath returns true only when the path's fill covers some pixel inside the clip
                // square, so a touch counts if any part of the fill lies within the slop of the
                // finger.
                if (region.setPath(path, clip)) {

                    // if touch is within the slop of the fill region then it counts
                    return true;
                }
            }

            // stroke only - sample the path to do the hit test (ooph)

            // step along the path by the distance from the last sample to the finger, but never less than
            // a minimum step, because large paths at low resolution can get expensive fast
            measure.setPath(path, false);
            float prevd = 0;
            // The ratio of sketch slop to screen slop is the view scale, so the minimum step stays
            // about ten screen pixels at any zoom.
            final float minStep = thresh / sketchTouchSlop.getScreenTouchSlop() * 10;
            // Each step advances by the previous sample's distance to the finger, since no point
            // of the path within that arc length can be closer than that minus the arc walked.
            // Example: slop 20, screen slop 10 gives minStep 20 * 10 / 10 = 20.
            for (float d = 0; d < measure.getLength(); d += Math.max(prevd, minStep)) {

                // get the sample point identified by length along the path
                measure.getPosTan(d, path_point, null);

                // if the sample point is within the threshold of the finger then the win
                boolean didTouch = SketchTouchSlop.withinThreshold(touchX, touchY,
                        path_point[0], path_point[1], thresh);
                if (didTouch) {

                    return true;
                }
                // Must be updated after the threshold test, because the loop step reads it to
                // decide how far to jump next.
                prevd = SketchTouchSlop.distance(touchX, touchY,
                        path_point[0], path_point[1]);
            }
        }

        return false;
    }

    /**
     * See if a room was touched
     */
    public static boolean room(SketchRoom shape, SketchTouchSlop sketchTouchSlop,
                               float touchX, float touchY) {

        bounds.set(touchX, touchY, touchX, touchY);
        bounds.inset(-sketchTouchSlop.getSketchTouchSlop(), -sketchTouchSlop.getSketchTouchSlop());
        // The touch becomes a square of side twice the slop centred on the finger, and the shape
        // decides what overlap means.
        return shape.hit(bounds);
    }

    /**
     * See if a measurement was touched
     */
    public static boolean measurement(SketchMeasurement shape, SketchTouchSlop sketchTouchSlop,
                                      float touchX, float touchY) {

        bounds.set(touchX, touchY, touchX, touchY);
        bounds.inset(-sketchTouchSlop.getSketchTouchSlop(), -sketchTouchSlop.getSketchTouchSlop());

        return shape.hit(bounds);
    }

    /**
     * See if an arrow was touched
     */
    public static boolean arrow(SketchArrow shape, SketchTouchSlop sketchTouchSlop,
                                float touchX, float touchY) {

        bounds.set(touchX, touchY, touchX, touchY);
        bounds.inset(-sketchTouchSlop.getSketchTouchSlop(), -sketchTouchSlop.getSketchTouchSlop());

        return shape.hit(bounds);
    }

    /**
     * See if a Node was touched
     */
    public static boolean node(SketchNode shape, SketchTouchSlop sketchTouchSlop,
                               float touchX, float touchY) {

        // Start as a zero-size rect at the touch, then grow it by the slop below before the
        // overlap test.
        bounds.set(touchX, touchY, touchX, touchY);

        final RectF shapeBounds;
        // Only the "moisture" namespace uses scaled bounds; every other namespace relies on the
        // plain bounds.
        if (shape.getNamespace().equals("moisture")) {

            // moisture drawables are rendered at a scaled size, so tap detection checks against the scaled size.
            shapeBounds = shape.getScaledBounds(sketchTouchSlop.getDrawableScale());
        } else {

            // can rely on whatever the shape says.
            shapeBounds = shape.getBounds();
        }

        bounds.inset(-sketchTouchSlop.getSketchTouchSlop(), -sketchTouchSlop.getSketchTouchSlop());

        return EnDrawUtil.overlap(bounds, shapeBounds);
    }

}
