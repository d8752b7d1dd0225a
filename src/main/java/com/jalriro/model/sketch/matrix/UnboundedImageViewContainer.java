/*
 * Adapts an UnboundedImageView to the sketch drawable container interface by exposing the view's
 * draw matrix as a QueryableMatrix.
 */
package com.jalriro.model.sketch.matrix;

import com.jalriro.imagezoom.UnboundedImageView;
import com.jalriro.ui.sketch.EnSketchViewDrawable;

/** {@link com.jalriro.ui.sketch.EnSketchViewDrawable.SketchViewDrawableContainer} wrapping an {@link UnboundedImageView}.
 */
public class UnboundedImageViewContainer implements EnSketchViewDrawable.SketchViewDrawableContainer {
    final UnboundedImageView image_view;
    final QueryableMatrix matrix;

    public UnboundedImageViewContainer(UnboundedImageView view) {
        image_view = view;
        matrix = new QueryableMatrix(image_view.getDrawMatrix());
    }

    @Override
    public QueryableMatrix getMatrix() {
        // Re-reads the view's draw matrix on every call so the cached values match it; the same
        // wrapper instance is returned each time and is shared by all callers.
        matrix.setValues(image_view.getDrawMatrix());
        return matrix;
    }
}
