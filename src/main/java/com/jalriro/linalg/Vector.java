package com.jalriro.linalg;

import android.graphics.PointF;

/**
 * lin alg vector (i.e. position or direction in 2D)
 * note that all operations on vectors return new vectors
 */
@SuppressWarnings("WeakerAccess")
public class Vector {

    public final float i;
    public final float j;

    /**
     * create a new vector
     * @param i i component
     * @param j j component
     */
    public Vector(float i, float j) {
        this.i = i;
        this.j = j;
    }

    /**
     * construct a vector from a segment
     * @param p1 start point
     * @param p2 end point
     */
    public Vector(PointF p1, PointF p2) {
        this(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * take the dot product of two vectors
     * @param that input vector
     * @return dot product
     */
    public float dot(Vector that) {
        return this.i * that.i + this.j * that.j;
    }

    /**
     * calculate the magnitude
     * @return magitude of vector
     */
    public float magnitude() {
        return (float)Math.sqrt(i*i+j*j);
    }

    /**
     * normalize the vector component (such that its magnitude == 1)
     * @return normalized representation of this vector
     */
    public Vector normalize() {
        float magnitude = magnitude();
        // A zero vector gives NaN components here because of division by zero.
        return new Vector(i/magnitude,j/magnitude);
    }

    /**
     * find the normal vector for this vector
     * @return normal vector for this vector
     */
    public Vector orthogonal() {
        // Rotates by -90 degrees: (1,0) becomes (0,-1).
        return new Vector(j,-i);
    }

    /**
     * flip the direction of the vector
     * @return vector pointing in the opposite direction
     */
    public Vector flip() {
        return new Vector(-i,-j);
    }

    /**
     * rotate clockwise using a 2x2 rotation matrix
     * @param theta angle in radians
     * @return vector rotated by theta
     */
    public Vector rotate(float theta) {
        // rotation matrix
        float sin = (float)Math.sin(theta), cos = (float)Math.cos(theta);

        // apply matrix and return
        return new Vector(
                i * cos - j * sin,
                i * sin + j * cos);
    }

    public Vector add(Vector that) {
        return new Vector(i + that.i, j + that.j);
    }

    public PointF add(PointF that) {
        return new PointF(that.x + i, that.y + j);
    }

    public Vector scale(float that) {
        return new Vector(i * that, j * that);
    }

    public boolean isEqual(Vector that) {
        // Component-wise relative closeness; components near zero must match almost exactly.
        return LinAlgUtil.isClose(this.i, that.i) && LinAlgUtil.isClose(this.j, that.j);
    }

}
