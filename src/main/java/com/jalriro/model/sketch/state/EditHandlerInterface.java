package com.jalriro.model.sketch.state;

import android.content.Context;

/**
 * Minibar hooks that shape-edit handlers provide: the description text, an optional button, and
 * its click handler.
 */
public interface EditHandlerInterface {
    /**
     * Get description of the editing tool (eg. "Tap and drag to move the arrow")
     * @param context context
     * @return A description string of the editing tool
     */
    String getMinibarDescription(Context context);

    /**
     * Get text for the button to appear to the very right of the minibar
     * @param context context
     * @return A string to display on the button, eg "DONE"
     */
    String getMinibarButton(Context context);

    /**
     * Called when the user presses the minibar button.
     * @param baseState the current (top of stack) state
     */
    void onMinibarButtonClick(SketchState<?> baseState);
}
