package com.jalriro.linalg;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import java.util.Collection;

public class LineSegment {

    // temp vars for re-use
    private final static PointF intersectRectPoint1 = new PointF();
    /**
     * Shared static scratch points make intersectRect unsafe to call from more than one thread at
     * once.
     */
    private final static PointF intersectRectPoint2 = new PointF();

    /**
     * Start and end are held by reference; start() and end() return copies but line() and midpoint
     * inputs use the originals.
     */
    final PointF start;
    final PointF end;

    public LineSegment(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public Vector vector() {
        return new Vector(start, end);
    }

    public PointF start() {
        return LinAlgUtil.clone(start);
    }

    public PointF end() {
        return LinAlgUtil.clone(end);
    }

    public Line line() {
        return new Line(start, vector());
    }

    public LineSegment add(Vector vector) {
        return new LineSegment(vector.add(start), vector.add(end));
    }

    /**
     * midpoint between two points
     * ... {@link #midpoint(PointF, PointF, PointF)}
     */
    public PointF midpoint() {
        return midpoint(new PointF(), start, end);
    }

    /**
     * midpoint between two points (using linear intepolation such that:
     *   - p = p1 + ((p2 - p1) / 2)
     */
    public static PointF midpoint(PointF dst, PointF p1, PointF p2) {
        // linear interpolation : p = p1 + ((p2 - p1) / 2)
        dst.set( p1.x + (p2.x - p1.x) / 2f , p1.y + (p2.y - p1.y) / 2f );
        return dst;
    }

    /**
     * bounding area of a collection of line segments
     * @param lines collection of lines
     * @return area of bounding box
     */
    public static float boundingArea(Collection<LineSegment> lines) {

        // search for minima/maxima of lines in current shape
        float xmin = Float.POSITIVE_INFINITY;
        // With an empty collection the extremes stay infinite and the result is NaN (infinity
        // minus infinity times itself).
        float ymin = Float.POSITIVE_INFINITY;
        float xmax = Float.NEGATIVE_INFINITY;
        float ymax = Float.NEGATIVE_INFINITY;
        for (LineSegment shape_line: lines) {

            xmin = Math.min(xmin, Math.min(shape_line.start.x, shape_line.end.x));
            ymin = Math.min(ymin, Math.min(shape_line.start.y, shape_line.end.y));
            xmax = Math.max(xmax, Math.max(shape_line.start.x, shape_line.end.x));
            ymax = Math.max(ymax, Math.max(shape_line.start.y, shape_line.end.y));
        }

        // area of bounding box
        return (xmax - xmin) * (ymax - ymin);
    }

    /**
     * determine if two line segments intersect, unless they are even colinear
     * (i.e intersect at a point segment with size 0)
     */
    public static boolean intersect(PointF l0_start, PointF l0_end,
                                             PointF l1_start, PointF l1_end,
                                             @Nullable PointF out) {

        /*
         * calculate the vectors
         *   . A (l0): l0_start -> l0_end
         *   . B (l1): l1_start -> l1_end
         */
        float v0_i, v0_j, v1_i, v1_j;
        v0_i = l0_end.x - l0_start.x;
        v0_j = l0_end.y - l0_start.y;
        v1_i = l1_end.x - l1_start.x;
        v1_j = l1_end.y - l1_start.y;

        /*
         * calculate the denominators for the formulae to find magnitudes such that
         *   - l0_start + (v0 * t) = l1_start + (v1 * s)
         *
         * (i.e. Cramer's rule for little lin-alg gadget) as:
         *   - |  v0i  -v1i |   | t |   = |  l1_start.x - l0_start.x |
         *     | -v0j   v1j | * | s | =   | -l1_start.y + l0_start.y |
         *
         *   - [         | -v1i |] [     | t | ]     [   |v0i  -v0j] [  | s | ]
         *   - [ DET * |  v1j |]*[     | s | ] =   [ DET*| -v1i  v1j]*[ -t | ]
         */
        float v0i_v1j_v1i_v0j = -v1_i * v0_j + v0_i * v1_j;
        // Exact zero test only: parallel or colinear segments return false, while nearly parallel
        // ones can give huge s and t that the range check rejects.
        if (v0i_v1j_v1i_v0j == 0)
            return false;

        /*
         * calculate the constants for the formulae
         *   . Cramer's rule for little lin-alg gadget as:
         *       - |  v0i  -v1i |   | t |   = | r |
         *         | -v0j   v1j | * | s | =   | w |
         */
        float r = -v0_j * (l0_start.x - l1_start.x);
        float w = v0_i * (l0_start.y - l1_start.y);
        // s is the fraction along l1 and t the fraction along l0; both must lie in [0, 1],
        // endpoints included, for a hit.
        float s = (r + w) / v0i_v1j_v1i_v0j;

        r = v1_i * (l0_start.y - l1_start.y);
        w = v1_j * (l0_start.x - l1_start.x);
        float t = (r - w) / v0i_v1j_v1i_v0j;

        /*
         * determine if the input line segments intersect each other
         *   - this occurs when both line segments t and s vector ratios are between 0 <= {t,s} <= 1
         */
        if (!(s >= 0 && s <= 1 && t >= 0 && t <= 1))
            return false;

        /*
         * calculate the point where the two lines intersect and store in output vector
         *   . l0_start.x + (v0 * t) == l1_start.x + (v1 * s)
         *   . l0_start.y + (v0 * t) == l1_start.y + (v1 * s)
         */
        if (out != null)
            out.set(l0_start.x + t * v0_i, l0_start.y + t * v0_j);

        return true;
    }

    /**
     * rectangle.sort() mutates the caller's RectF so that left <= right and top <= bottom.
     */
    public static boolean intersectRect(PointF start, PointF end, RectF rectangle) {

        // sort vertical and horizontal position of rectangle for optimizing bounds testing
        rectangle.sort();

        // get lowest and highest x and y
        float xl = Math.min(start.x, end.x);
        float xh = Math.max(start.x, end.x);
        float yl = Math.min(start.y, end.y);
        float yh = Math.max(start.y, end.y);

        // optimize for when a line is completely inside of the rectangle
        if (xl >= rectangle.left && xh <= rectangle.right && yl >= rectangle.top && yh <= rectangle.bottom)
            return true;

        // check if line segment crosses rectangle on top, bottom, left, or right sides
        intersectRectPoint1.set(rectangle.left, rectangle.top);
        intersectRectPoint2.set(rectangle.right, rectangle.top);
        // Edges are tested top, bottom, left, right; a segment touching only at a corner counts
        // because endpoint fractions 0 and 1 are accepted.
        if (intersect(start, end, intersectRectPoint1, intersectRectPoint2, null))
            return true;
        intersectRectPoint1.set(rectangle.left, rectangle.bottom);
        intersectRectPoint2.set(rectangle.right, rectangle.bottom);
        if (intersect(start, end, intersectRectPoint1, intersectRectPoint2, null))
            return true;
        intersectRectPoint1.set(rectangle.left, rectangle.top);
        intersectRectPoint2.set(rectangle.left, rectangle.bottom);
        if (intersect(start, end, intersectRectPoint1, intersectRectPoint2, null))
            return true;
        intersectRectPoint1.set(rectangle.right, rectangle.top);
        intersectRectPoint2.set(rectangle.right, rectangle.bottom);
        // A segment colinear with an edge and outside the interior returns false because intersect
        // rejects parallel segments.
        return intersect(start, end, intersectRectPoint1, intersectRectPoint2, null);
    }

    /**
     * determine if a point is on a line segment
     */
    public static boolean isPointOnLine(PointF start, PointF end, PointF ref) {

        // check if ref is close to start or end of line segment
        if (LinAlgUtil.isClose(start, ref) || LinAlgUtil.isClose(end, ref))
            return true;

        // check if vector between start and ref has same direction as line, and smaller (if so, then ref is on line)
        Vector vecSegment = new Vector(start, end);
        // If ref equals start this would be a zero vector, but the isClose check above returns
        // first.
        Vector vecRef = new Vector(start, ref);
        if (!vecSegment.normalize().isEqual(vecRef.normalize()))
            return false;

        // Strictly shorter than the segment; a point at the end is already accepted by the isClose
        // check.
        return vecRef.magnitude() < vecSegment.magnitude();
    }

    /**
     * find perpindicular intersection point when projected from a line segment
     *
     * @param maxdist the maximum distance that a pointOnLine query will resolve
     * @param start the start point of the line segement
     * @param end the end point of the line segment
     * @param p a 'far' point that we wish to find the pointOnLine for
     * @param out dst point of perpindicular projection
     * @return true if match found, else false
     */
    public static boolean pointOnLine(float maxdist, PointF start, PointF end, PointF p, PointF out) {

        float vec_i = end.x - start.x;
        float vec_j = end.y - start.y;
        float ortho_i = vec_j;
        float ortho_j = -vec_i;

        float A[][] = {{vec_i, vec_j}, {ortho_i, ortho_j}};
        float det = A[0][0] * A[1][1] - A[0][1] * A[1][0];
        // det is -(vec_i² + vec_j²), so it is zero only for a degenerate segment where start
        // equals end.
        if (det == 0)
            return false;
        float b[] = {p.x - start.x, p.y - start.y};

        // solve inverted linear matrix for : -> start + n * line_vec = p + m * ortho_vec
        //    /   l_i p_i  \   /  m  \       / p_x - s_x  \    inv(A)  /   l_i p_i  \   /  m  \         / p_x - s_x  \
        //    | l_j p_j   |  *|      | = A * |            | -> A^ *  | l_j p_j   |  *|      |  ==   A^ *  |            |
        //    \  d_i n_i  /   \  n  /       \ p_y - s_y  /            \  d_i n_i  /   \  n  /           \ p_y - s_y  /
        float inv_A_det = 1 / det;
        float n = inv_A_det * ( b[0] * A[1][1] - b[1] * A[1][0]);
        // n is the fraction along the segment, and m is the multiple of the orthogonal vector from
        // the foot of the perpendicular to p.
        float m = inv_A_det * (-b[0] * A[0][1] + b[1] * A[0][0]);

        // if we are not on line between start or end, return none
        if (n < 0 || n > 1)
            return false;

        // compare dist away (scaled ortho_vec) and if larger than maxdist return nothing
        Vector scale_ortho = new Vector(ortho_i, ortho_j).scale(m);
        // The orthogonal vector has the segment's length, so this magnitude is the true
        // perpendicular distance: for a segment (0,0)-(10,0) and p (5,3), m=-0.3 gives distance 3.
        if (scale_ortho.magnitude() > maxdist)
            return false;

        out.set(start.x + n * vec_i, start.y + n * vec_j);
        return true;
    }

}
