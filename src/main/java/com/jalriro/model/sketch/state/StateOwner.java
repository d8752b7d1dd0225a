/*
 * Callbacks that states and handlers use to reach the object owning the sketch: the shared nodes
 * and config, redraws, accepting new states, capturing a base scale, showing dialogs and firing
 * events.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.shape.SketchNode;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.ui.sketch.EnSketchViewDrawable;

import org.pcollections.PVector;

public interface StateOwner {

    EnSketchViewDrawable getDrawable();
    SnapStack.Provider getGridSnapProvider();
    PVector<SketchNode> getNodes();
    Context getContext();
    SketchDeviceConfig getConfig();
    void invalidate();
    void pushState(SketchState<?> state);
    float captureBaseScale();
    void showDialog(DialogFragment dialog);
    void trigger(Object... data);

}
