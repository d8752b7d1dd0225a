/*
 * Records a freehand stroke as a chain of quadratic segments, kept twice: in freehandPath for the
 * live preview and in actions, which become the SerializablePath of a SketchPath added on
 * touch-up. A stroke counts only after movement exceeds the touch slop; a press without such
 * movement commits nothing, and cancel discards the stroke. No handler state is kept in
 * SketchState, so the stroke in progress lives only in these fields until pushState.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePath;
import com.jalriro.model.sketch.serializable.SerializablePathPaint;
import com.jalriro.model.sketch.shape.SketchPath;
import com.jalriro.model.sketch.state.util.PointHandle;

import java.util.ArrayList;

public class DrawFreehandHandler extends AbstractDrawHandler<Void> {

    /**
     * screenLastPoint advances to each accepted point, so every new segment needs fresh movement
     * beyond the slop rather than distance from the down point.
     */
    final PointF screenLastPoint = new PointF(); // in screen space
    final PointF screenCurrentPoint = new PointF();
    boolean didMove = false;

    final PointF eventPoint = new PointF(); // in event space
    final PointF lastDrawnPoint = new PointF();

    final Path freehandPath = new Path();
    final ArrayList<SerializablePath.Action> actions = new ArrayList<SerializablePath.Action>(); // actions when freehand is finished

    final SerializablePathPaint paint;
    final PointHandle pointHandle;

    public DrawFreehandHandler(StateOwner owner, SerializablePathPaint paint) {
        super(owner);
        this.paint = paint;
        this.pointHandle = new PointHandle(paint);
    }

    @Override
    Void getInitialState() {
        return null;
    }

    @Override
    boolean touch(SketchTouchSlop touchSlop, MotionEvent screenEvent, MotionEvent eventEvent, SketchState<Void> state) {
        boolean handled;
        // Set before the switch because both down and move read the latest event position; unlike
        // the other drawing handlers, it is not snapped.
        eventPoint.set(eventEvent.getX(), eventEvent.getY());
        switch (eventEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                screenLastPoint.set(screenEvent.getX(), screenEvent.getY());
                screenCurrentPoint.set(screenLastPoint);
                didMove = false;

                freehandPath.rewind();
                freehandPath.moveTo(eventPoint.x, eventPoint.y);
                lastDrawnPoint.set(eventPoint);

                actions.clear();
                actions.add(new SerializablePath.Move(eventPoint));

                owner.invalidate();
                // The down is reported unhandled even though a stroke is started; handling begins
                // once a move passes the slop.
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
                if (didMove) {
                    // The new state is built before actions and the preview path are reset, and
                    // pushed only after that reset.
                    SketchState<?> newState = state.mutate()
                            .add(new SketchPath(paint, new SerializablePath(actions)))
                            .build();

                    didMove = false;
                    freehandPath.rewind();
                    actions.clear();

                    owner.pushState(newState);
                    handled = true;
                } else {
                    // quick tap/no-op
                    handled = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                screenCurrentPoint.set(screenEvent.getX(), screenEvent.getY());
                if (touchSlop.didMove(screenLastPoint, screenCurrentPoint)) {
                    // Each segment uses the last drawn point as control and the midpoint to the
                    // current point as its end. Example: last (0,0), current (10,4) gives
                    // quadTo(0,0,5,2); the next segment then uses (10,4) as its control.
                    float quad_x1 = lastDrawnPoint.x;
                    float quad_y1 = lastDrawnPoint.y;
                    float quad_x2 = (lastDrawnPoint.x + eventPoint.x) / 2f;
                    float quad_y2 = (lastDrawnPoint.y + eventPoint.y) / 2f;

                    didMove = true;
                    freehandPath.quadTo(quad_x1, quad_y1, quad_x2, quad_y2);
                    actions.add(new SerializablePath.Quad(quad_x1, quad_y1, quad_x2, quad_y2));

                    screenLastPoint.set(screenCurrentPoint);
                    lastDrawnPoint.set(eventPoint);

                    owner.invalidate();
                    handled = true;
                } else {
                    // Below the slop, the move is still reported handled if a stroke is already
                    // under way.
                    handled = didMove;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                didMove = false;
                freehandPath.rewind();
                actions.clear();

                owner.invalidate();
                handled = true;

                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    void draw(Canvas canvas, QueryableMatrix canvasTransform, SketchState<Void> state) {
        // Nothing is drawn for a press that has not yet passed the slop.
        if (didMove) {
            pointHandle.drawPath(canvas, canvasTransform, freehandPath, 50);
        }
    }

    @Override
    SketchState<?> finish(SketchState<Void> state) {
        // An in-progress stroke is not committed here; only touch-up adds a shape.
        return state;
    }

    @Override
    public String getMinibarDescription(Context c) {
        // Fills the sketch_minibar_draw_text format with the freehand button label and the stroke
        // and fill descriptions of the paint.
        return c.getResources().getString(
                R.string.sketch_minibar_draw_text,
                c.getResources().getString(R.string.sketch_button_freehand),
                getStrokeDescription(c, paint.getForeground()),
                getFillDescription(c, paint.getBackground()));
    }

}
