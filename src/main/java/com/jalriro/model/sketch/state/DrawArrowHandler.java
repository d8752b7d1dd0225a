/*
 * Lets the user place an arrow in one of two ways: drag from the down point to the up point, or
 * tap once to fix a start point and then tap or drag again to fix the end. Touch events update
 * per-gesture fields on this handler, while the pending start point lives in the DrawArrowState
 * carried by SketchState, so each change to it goes through owner.pushState. draw reads both to
 * preview the handles and the arrow, and a finished arrow is added as a SketchArrow with the
 * pending point cleared.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.shape.SketchArrow;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;

public class DrawArrowHandler extends AbstractDrawHandler<DrawArrowHandler.DrawArrowState> {

    /**
     * Handler state kept in SketchState; a null initialPoint means no first tap is pending.
     */
    static class DrawArrowState {
        final PointF initialPoint;
        DrawArrowState(PointF ip) {
            this.initialPoint = LinAlgUtil.clone(ip);
        }
    }

    /**
     * Screen-space points feed only the touch-slop test; the event-space points are the ones
     * snapped and stored in shapes.
     */
    final PointF screenDownPoint = new PointF(); // in screen space; empty when not dragging
    final PointF screenMovePoint = new PointF();

    boolean isDown = false;
    boolean didMove = false;

    final PointF eventDownPoint = new PointF(); // in event space; only valid when isDown
    final PointF eventMovePoint = new PointF();

    final Path path = new Path();
    final Path drawPath = new Path();

    final int color;
    final Paint paint;
    final PointHandle pointHandle;

    public DrawArrowHandler(StateOwner owner, int color) {
        super(owner);
        this.color = color;
        this.paint = SketchArrow.createPaint(owner.getContext(), color);
        this.pointHandle = new PointHandle(owner.getContext(), color);
    }

    @Override
    DrawArrowState getInitialState() {
        return new DrawArrowState(null);
    }

    @Override
    boolean touch(SketchTouchSlop touchSlop, MotionEvent screenEvent, MotionEvent eventEvent, SketchState<DrawArrowState> state) {
        boolean handled;
        switch (eventEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                didMove = false;

                screenDownPoint.set(screenEvent.getX(), screenEvent.getY());
                screenMovePoint.set(screenDownPoint);

                eventDownPoint.set(eventEvent.getX(), eventEvent.getY());
                SnapStack.snap(pointHandle, touchSlop, eventDownPoint, 15.0F, state);

                eventMovePoint.set(eventDownPoint);

                // Each touch-down records the base scale into the state, and getBaseScale later
                // sizes both the preview and the committed arrow.
                owner.pushState(state.mutate()
                        .captureBaseScale(owner.captureBaseScale())
                        .build());

                handled = true;
                break;
            case MotionEvent.ACTION_UP: // TODO what if isDown unexpectedly false
                screenMovePoint.set(screenEvent.getX(), screenEvent.getY());

                eventMovePoint.set(eventEvent.getX(), eventEvent.getY());
                SnapStack.snap(pointHandle, touchSlop, eventMovePoint, 15.0F, state);

                // The slop test compares raw screen down and up positions, not the snapped event
                // points.
                if (touchSlop.didMove(screenDownPoint, screenMovePoint)) {
                    didMove = true;
                }
                // A tap with no pending start stores the up point as the start. Example: tap at A,
                // then tap at B; the second up finds initialPoint A, so from=A, to=B, and an arrow
                // from A to B is added.
                if (!didMove && (state.handlerState.initialPoint == null)) {
                    // first tap
                    owner.pushState(state.mutate().set(new DrawArrowState(eventMovePoint)).build());
                } else {
                    // A pending start takes precedence over this gesture's down point, so dragging
                    // after a first tap still anchors at the tapped point.
                    PointF from = LinAlgUtil.clone(state.handlerState.initialPoint != null ? state.handlerState.initialPoint : eventDownPoint);
                    PointF to = LinAlgUtil.clone(eventMovePoint);
                    // Tapping again on the pending start (equal points after snapping) clears it
                    // instead of making a zero-length arrow.
                    if (from.equals(to)) {
                        // clear when same
                        owner.pushState(state.mutate().set(new DrawArrowState(null)).build());
                    } else {
                        SketchArrow arrow = new SketchArrow(owner.getConfig(), state.getBaseScale(), color, from, to);
                        owner.pushState(state.mutate()
                                .add(arrow)
                                .set(new DrawArrowState(null))
                                .build());
                    }
                }

                isDown = false;
                didMove = false;

                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                screenMovePoint.set(screenEvent.getX(), screenEvent.getY());

                eventMovePoint.set(eventEvent.getX(), eventEvent.getY());
                SnapStack.snap(pointHandle, touchSlop, eventMovePoint, 15.0F, state);

                // Moves within the slop are reported unhandled; once beyond it, didMove stays true
                // for the rest of the gesture.
                if (touchSlop.didMove(screenDownPoint, screenMovePoint)) {
                    didMove = true;
                    handled = true;
                } else {
                    handled = false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                isDown = false;
                didMove = false;

                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    void draw(Canvas canvas, QueryableMatrix canvasTransform, SketchState<DrawArrowState> state) {
        if ((state.handlerState.initialPoint == null) && !isDown) {
            // inactive
        } else {
            PointF from = (state.handlerState.initialPoint != null)
                    ? state.handlerState.initialPoint
                    : eventDownPoint;
            // Outside a gesture only the pending start handle is drawn; during one, the end
            // follows the current move point.
            PointF to = isDown ? eventMovePoint : null;

            pointHandle.drawPoint(canvas, canvasTransform, from);
            if (to != null) {
                pointHandle.drawPoint(canvas, canvasTransform, to);

                // Arrow geometry is built into path in event space, then mapped through
                // canvasTransform into drawPath before drawing with paint.
                SketchArrow.draw(owner.getConfig(), state.getBaseScale(), from, to, path);
                canvasTransform.transformPath(path, drawPath);
                canvas.drawPath(drawPath, paint);
            }
        }
    }

    @Override
    SketchState<?> finish(SketchState<DrawArrowState> state) {
        return state;
    }

    @Override
    public String getMinibarDescription(Context c) {
        return "Arrow, " + getStrokeDescription(c, color);
    }
}
