/*
 * Holds an Android Matrix together with a snapshot of its nine values, so scale and other entries
 * can be read from a float array instead of querying the matrix each time. The snapshot is taken
 * in setValues and is not refreshed when the wrapped matrix changes afterwards, so code that
 * mutates the matrix must call setValues again. Path, point, rect and canvas operations pass
 * straight through to the wrapped matrix.
 */
package com.jalriro.model.sketch.matrix;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/** Wrapper for {@link android.graphics.Matrix} that returns the matrix
 * values when they are known (without calling {@link android.graphics.Matrix#getValues(float[])}).
 */
public class QueryableMatrix {
    final float[] values = new float[9];
    float[] point;
    Matrix matrix;

    public QueryableMatrix(Matrix matrix) {
        setValues(matrix);
    }

    /**
     * Keeps a reference to the given matrix, not a copy, and snapshots its current values.
     */
    void setValues(Matrix matrix) {
        this.matrix = matrix;
        this.matrix.getValues(values);
    }

    public float getScale() {
        return getValue(Matrix.MSCALE_X);
    }

    public float getValue(int index) {
        return values[index];
    }

    public void transformPath(Path src, Path dst) {
        src.transform(matrix, dst);
    }

    public void mutableTransformPath(Path path) {
        path.transform(matrix);
    }

    /**
     * Reuses one lazily allocated two-element array across calls; dst_point may be the same object
     * as point, since the input is read before any output is written.
     */
    public void mapPoint(PointF dst_point, PointF point) {
        if (this.point == null)
            this.point = new float[2];
        this.point[0] = point.x;
        this.point[1] = point.y;
        mapPoints(this.point);
        dst_point.x = this.point[0];
        dst_point.y = this.point[1];
    }

    public void mapPoints(float[] points) {
        matrix.mapPoints(points);
    }

    public boolean mapRect(RectF dst, RectF rect) {
        return matrix.mapRect(dst, rect);
    }

    public boolean mutableMapRect(RectF rect) {
        return matrix.mapRect(rect);
    }

    public void mutableSet(Matrix mutable) {
        mutable.set(matrix);
    }

    public void mutableInvert(Matrix mutable) {
        matrix.invert(mutable);
    }

    /**
     * Inverts into the other wrapper's matrix, then re-snapshots that wrapper's values; without
     * the second step its getValue results would still describe the matrix as it was before
     * inversion.
     */
    public void mutableInvert(QueryableMatrix mutable) {
        mutableInvert(mutable.matrix);
        mutable.setValues(mutable.matrix);
    }

    public void mutableTransformCanvas(Canvas canvas) {
        canvas.concat(matrix);
    }
}
