/*
 * Idle handler that reacts to single taps. It hit-tests the sketch at the tap point. Tapping a
 * node fires a "node:<namespace>:click" event with that node's data, and tapping any other shape
 * switches to that shape's edit state. A tap on empty space does nothing.
 */
package com.jalriro.model.sketch.state;

import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.shape.SketchNode;
import com.jalriro.model.sketch.shape.SketchShape;

public class MoveHandler extends StateHandler.SingleTap {

    public MoveHandler(StateOwner owner) {
        super(owner);
    }

    @Override void onSingleTap(SketchTouchSlop slop, SketchState<Void> state, float x, float y) {
        SketchState.Hit<? extends SketchShape> hit = state.hit(slop, x, y, 63);
        if (hit != null) {
            if (hit.shape instanceof SketchNode) {
                SketchNode node = (SketchNode) hit.shape;
                owner.trigger("node:" + node.getNamespace() + ":click", node.getData());
            } else {
                owner.pushState(hit.editState(owner, state));
            }
        }
    }
}
