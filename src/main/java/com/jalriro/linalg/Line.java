package com.jalriro.linalg;

import android.graphics.PointF;
import android.support.annotation.Nullable;

/**
 * Line in the cartesian plane (represented in point-vector form)
 * note that the {@link Vector} representing this line is normalized upon construction (for computational optimization)
 */
public class Line {

    final PointF point;
    final Vector vector;

    /**
     * The vector is normalized here, so a zero-length vector yields NaN components and intersect
     * then returns null or NaN.
     */
    public Line(PointF point, Vector vector) {
        this.point = point;
        this.vector = vector.normalize();
    }

    /**
     * find the intersection between two lines (by solving the point-vector equations for each line)
     */
    @Nullable
    public PointF intersect(Line that) {

        // lines pointing in the same direction are parallel
        if (vector.isEqual(that.vector))
            return null;

        /*
         * calculate the denominators for the formulae to find magnitudes such that
         *   - A.point + A.vector * t_A = B.point + B.vector * t_B
         *
         * (i.e. Cramer's rule for little lin-alg gadget) as:
         *   - |  ai bi |   | t_A |   = |  B(x) - A(x) |
         *     | -aj bj | * | t_B |   = | -B(y) + A(y) |
         *
         *   - [       | bi | ] [     | t_A | ]     [    |ai |  ai ] [  | t_B | ]
         *   - [ DET * | bj |]*[     | t_B | ]  =  [ DET*| aj |  bj ]*[ -t_A | ]
         */
        float aiXbj_aj_bi = vector.i * that.vector.j - vector.j * that.vector.i;
        // Near-zero determinant means parallel or anti-parallel lines; the isEqual check above
        // only catches same direction, this also catches opposite.
        if (Math.abs(aiXbj_aj_bi) <= 1e-9)
            return null;

        /*
         * calculate the constants for the formulae
         *   . Cramer's rule for little lin-alg gadget as:
         *       - |  ai bi |   | t_A |   = | d(x) |
         *         | -aj bj | * | t_B |   = | d(y) |
         */
        float dyai_dxaj = that.vector.i * (point.y - that.point.y);
        // t is the parameter along this line's unit vector, so it is a distance from point, not a
        // fraction of any segment.
        float dxbj_dybi = that.vector.j * (point.x - that.point.x);
        float t = (dyai_dxaj - dxbj_dybi) / aiXbj_aj_bi;

        /*
         * x = x1 + t * (x2 - x1)
         * y = y1 + t * (y2 - y1)
         */
        return vector.scale(t).add(point);
    }
}
