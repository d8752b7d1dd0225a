/*
 * Draws straight lines and polylines. Dragging while no polyline is started commits a two-point
 * line on touch-up; taps instead build a polyline whose points live in the immutable DrawLineState
 * inside SketchState, with each change pushed through owner.pushState. A tap near the first point
 * closes the shape, a tap near the last point ends it open, and any other tap adds a point, while
 * finish commits an unfinished polyline. Every event position is snapped through SnapStack,
 * including the grid snap provider, before the handler uses it.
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
import com.jalriro.model.sketch.state.util.SnapStack;

import java.util.ArrayList;

import org.pcollections.PVector;
import org.pcollections.TreePVector;

public class DrawLineHandler extends AbstractDrawHandler<DrawLineHandler.DrawLineState> {

    /**
     * Immutable list of polyline points, replaced rather than changed; an empty list means no
     * polyline is in progress.
     */
    static class DrawLineState {
        final PVector<PointF> points;

        DrawLineState() {
            this.points = TreePVector.empty();
        }

        private DrawLineState(PVector<PointF> points) {
            this.points = points;
        }

        boolean isDrawingPoly() {
            return points.size() > 0;
        }

        boolean hasOnePoint() {
            return points.size() == 1;
        }

        /**
         * Both accessors need at least one point, so callers check isDrawingPoly first.
         */
        PointF getFirstPoint() {
            return points.get(0);
        }

        PointF getLastPoint() {
            return points.get(points.size() - 1);
        }

        DrawLineState addPoint(PointF p) {
            // A new PointF is stored because callers pass the reused segmentStart or segmentEnd
            // fields, which later events overwrite.
            PointF clone = new PointF();
            clone.set(p);

            return new DrawLineState(points.plus(clone));
        }

        PVector<PointF> close() {
            // Appends the first point again to close the shape, e.g. [A, B, C] becomes [A, B, C,
            // A].
            return points.plus(getFirstPoint());
        }
    }

    /**
     * Snapped event-space position of the current event, rewritten at the top of every touch call.
     */
    final PointF eventPoint = new PointF();

    final PointF screenDownPoint = new PointF(); // in screen space; empty when not dragging
    final PointF screenMovePoint = new PointF();
    /**
     * Screen positions serve only the touch-slop tests and are not snapped.
     */
    final PointF screenUpPoint = new PointF();

    boolean isDown = false;
    boolean didMove = false;

    // only valid when isDown
    final PointF segmentStart = new PointF();
    /**
     * segmentStart to segmentEnd is the rubber-band segment previewed while a finger is down.
     */
    final PointF segmentEnd = new PointF();

    final Path segmentPath = new Path();

    final SerializablePathPaint paint;
    final PointHandle pointHandle;

    public DrawLineHandler(StateOwner owner, SerializablePathPaint paint) {
        super(owner);
        this.paint = paint;
        this.pointHandle = new PointHandle(paint);
    }

    @Override
    DrawLineState getInitialState() {
        return new DrawLineState();
    }

    @Override
    boolean touch(SketchTouchSlop touchSlop, MotionEvent screenEvent, MotionEvent eventEvent, SketchState<DrawLineState> state) {
        eventPoint.set(eventEvent.getX(), eventEvent.getY());
        SnapStack.snap(pointHandle, touchSlop, eventPoint, 15.0F, owner.getGridSnapProvider(), state);

        switch (eventEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                screenDownPoint.set(screenEvent.getX(), screenEvent.getY());
                screenMovePoint.set(screenEvent.getX(), screenEvent.getY());

                isDown = true;
                didMove = false;

                // With a polyline in progress the preview segment starts at its last point;
                // otherwise it starts and ends at the down point.
                if (state.handlerState.isDrawingPoly()) {
                    segmentStart.set(state.handlerState.getLastPoint());
                    segmentEnd.set(eventPoint);
                } else {
                    segmentStart.set(eventPoint);
                    segmentEnd.set(eventPoint);
                }

                owner.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                screenUpPoint.set(screenEvent.getX(), screenEvent.getY());

                segmentEnd.set(eventPoint);

                // A gesture becomes a standalone line only if movement passed the slop, the up
                // point is also beyond it from the down point, and no polyline is in progress.
                // Anything else counts as a tap, so a drag during a polyline adds, ends or closes
                // at its up point.
                if (didMove && touchSlop.didMove(screenDownPoint, screenUpPoint) && !state.handlerState.isDrawingPoly()) {
                    ArrayList<SerializablePath.Action> actions = new ArrayList<SerializablePath.Action>(2);
                    actions.add(new SerializablePath.Move(segmentStart));
                    actions.add(new SerializablePath.Line(segmentEnd));

                    SketchState<?> newState = state.mutate()
                            .add(new SketchPath(paint, new SerializablePath(actions)))
                            .build();
                    owner.pushState(newState);
                } else {
                    // tap
                    if (state.handlerState.isDrawingPoly()) {
                        // Start is tested before end, so with one point both match and the start
                        // branch wins. Example: points [A], tap on A: commit = [A, A], but
                        // hasOnePoint is true, so the state resets and nothing is added.
                        boolean touchedStartPoint = pointHandle.didTouch(touchSlop, state.handlerState.getFirstPoint(), segmentEnd, 15.0F);
                        boolean touchedEndPoint = pointHandle.didTouch(touchSlop, state.handlerState.getLastPoint(), segmentEnd, 15.0F);
                        PVector<PointF> commit = null;

                        if (touchedStartPoint) {
                            // close polygon
                            commit = state.handlerState.close();
                        } else if (touchedEndPoint) {
                            // end polygon
                            commit = state.handlerState.points;
                        } else {
                            // add point
                        }

                        if (commit == null) {
                            SketchState<?> newState = state.mutate()
                                    .set(state.handlerState.addPoint(segmentEnd))
                                    .build();
                            owner.pushState(newState);
                        } else {
                            // A polyline of a single point is discarded rather than committed.
                            if (state.handlerState.hasOnePoint()) {
                                owner.pushState(state.mutate().set(new DrawLineState()).build());
                            } else {
                                SketchState<?> newState = state.mutate()
                                        .add(createPath(commit))
                                        .set(new DrawLineState())
                                        .build();
                                owner.pushState(newState);
                            }
                        }
                    } else {
                        // first tap
                        SketchState<?> newState = state.mutate()
                                .set(state.handlerState.addPoint(segmentStart))
                                .build();
                        owner.pushState(newState);
                    }
                }

                isDown = false;
                didMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                screenMovePoint.set(screenEvent.getX(), screenEvent.getY());

                segmentEnd.set(eventPoint);

                if (touchSlop.didMove(screenDownPoint, screenMovePoint)) {
                    didMove = true;
                }

                // Once beyond the slop the move is handled and redrawn; below it, control falls
                // through to the shared invalidate and false return.
                if (didMove) {
                    owner.invalidate();
                    return true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                isDown = false;
                didMove = false;
                break;
            default:
                break;
        }

        // Down returns earlier with true; up, cancel, small moves and other actions all reach here
        // and report false after a redraw.
        owner.invalidate();

        return false;
    }

    @Override
    void draw(Canvas canvas, QueryableMatrix canvasTransform, SketchState<DrawLineState> state) {
        if (state.handlerState.isDrawingPoly()) {
            // draw all points
            for (PointF point : state.handlerState.points) {
                pointHandle.drawPoint(canvas, canvasTransform, point);
            }
            // While down, segmentStart equals the last stored point, so only segmentEnd adds a new
            // handle.
            if (isDown) {
                pointHandle.drawPoint(canvas, canvasTransform, segmentStart);
                pointHandle.drawPoint(canvas, canvasTransform, segmentEnd);
            }

            // draw connections
            {
                PointF point = state.handlerState.getFirstPoint();
                segmentPath.rewind();
                segmentPath.moveTo(point.x, point.y);

                for (int i = 1; i < state.handlerState.points.size(); i++) {
                    point = state.handlerState.points.get(i);
                    segmentPath.lineTo(point.x, point.y);
                }

                // The path runs through all stored points and, while down, on to the finger's
                // current snapped position.
                if (isDown) {
                    segmentPath.lineTo(segmentEnd.x, segmentEnd.y);
                }

                pointHandle.drawPath(canvas, canvasTransform, segmentPath, 50);
            }

        } else {
            // With no polyline, a preview appears only after the drag has passed the slop,
            // matching the commit rule.
            if (didMove) {
                // draw endpoints
                pointHandle.drawPoint(canvas, canvasTransform, segmentStart);
                pointHandle.drawPoint(canvas, canvasTransform, segmentEnd);

                // draw path
                {
                    segmentPath.rewind();
                    segmentPath.moveTo(segmentStart.x, segmentStart.y);
                    segmentPath.lineTo(segmentEnd.x, segmentEnd.y);
                    pointHandle.drawPath(canvas, canvasTransform, segmentPath, 50);
                }

            } else {
                // untouched, draw nothing
            }
        }
    }

    @Override
    SketchState<?> finish(SketchState<DrawLineState> state) {
        // Unlike the tap handling, a one-point polyline is committed here too, as a path holding
        // only a Move.
        if (state.handlerState.isDrawingPoly()) {
            return state.mutate()
                    .add(createPath(state.handlerState.points))
                    .set(new DrawLineState())
                    .build();
        } else {
            return state;
        }
    }

    SketchPath createPath(PVector<PointF> points) {
        // Needs at least one point. Example: [A, B, C] gives Move A, Line B, Line C; a closed list
        // adds a final Line back to A.
        ArrayList<SerializablePath.Action> actions = new ArrayList<SerializablePath.Action>(points.size());

        actions.add(new SerializablePath.Move(points.get(0)));
        for (int i = 1; i < points.size(); i++) {
            actions.add(new SerializablePath.Line(points.get(i)));
        }

        return new SketchPath(paint, new SerializablePath(actions));
    }

    @Override
    public String getMinibarDescription(Context c) {
        // Same format as the freehand tool, with the line button label as the tool name.
        return c.getResources().getString(
                R.string.sketch_minibar_draw_text,
                c.getResources().getString(R.string.sketch_button_line),
                getStrokeDescription(c, paint.getForeground()),
                getFillDescription(c, paint.getBackground()));
    }
}
