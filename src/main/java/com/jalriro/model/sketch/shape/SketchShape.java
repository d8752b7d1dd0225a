package com.jalriro.model.sketch.shape;

/**
 * A shape in the sketch
 */
public interface SketchShape {
}
