package com.jalriro.model.sketch.state;

import android.content.Context;

/**
 * Handlers that implement this are for drawing.
 */
public interface DrawHandlerInterface {
    /**
     * Text shown in the minibar describing the active tool and its colors.
     */
    String getMinibarDescription(Context context);
}
