package com.jalriro.linalg;

import android.graphics.PointF;

/**
 * linalg util
 */
public class LinAlgUtil {

    // tolerance for floating point rounding errors
    public static final float TOLERANCE = 1e-4f;

    /**
     * check if two floats are close (using relative precision)
     */
    public static boolean isClose(float x, float y) {
        // Relative tolerance scaled by either operand, so near zero almost nothing counts as
        // close; x == y handles exact zeros and equal infinities.
        return x == y || Math.abs(y - x) <= Math.abs(TOLERANCE * y) || Math.abs(y - x) <= Math.abs(TOLERANCE * x);
    }

    /**
     * check if two points are approximately equal
     */
    static public boolean isClose(PointF p1, PointF p2) {
        return isClose(p1.x, p2.x) && isClose(p1.y, p2.y);
    }

    /**
     * Returns a detached copy so callers cannot mutate the original point; null passes through as
     * null.
     */
    public static PointF clone(PointF input) {
        return input == null ? null : new PointF(input.x, input.y);
    }

}
