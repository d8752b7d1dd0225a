/*
 * Lets the user edit one arrow picked from the sketch: drag either endpoint handle to reposition
 * that end, or drag the shaft to move the whole arrow. The arrow's color and endpoints live in an
 * immutable EditArrowState inside the SketchState. touch() records the gesture's progress in
 * mutable fields, draw() previews the gesture from those fields, and only ACTION_UP pushes a new
 * state. finish() turns the final state back into a SketchArrow in the hit's layer, and the public
 * getters and replace() let outside code read or recolor the arrow while it is being edited.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.linalg.LineSegment;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.shape.SketchArrow;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.util.JalriroError;

public class EditArrowHandler extends StateHandler<EditArrowHandler.EditArrowState> implements EditHandlerInterface {

    private static final String TAG = "EditArrowHandler";

    /**
     * Immutable snapshot of the edited arrow, so every change returns a new instance. replaceStart
     * and replaceEnd clone their argument because touch() passes the reused eventMovePoint field,
     * which the next gesture overwrites.
     */
    static class EditArrowState {
        final int color;
        final PointF start;
        final PointF end;

        EditArrowState(int color, PointF start, PointF end) {
            this.color = color;
            this.start = start;
            this.end = end;
        }

        EditArrowState(SketchArrow arrow) {
            this(arrow.getColor(), arrow.getStart(), arrow.getEnd());
        }

        public EditArrowState replaceStart(PointF newStart) {
            return new EditArrowState(color, LinAlgUtil.clone(newStart), end);
        }

        public EditArrowState replaceEnd(PointF newEnd) {
            return new EditArrowState(color, start, LinAlgUtil.clone(newEnd));
        }

        /**
         * Moves both endpoints by the same amount. For example, start (0,0) and end (100,0) with
         * dx 30 and dy 15 become (30,15) and (130,15).
         */
        public EditArrowState offset(float dx, float dy) {
            return new EditArrowState(
                    color,
                    new PointF(start.x + dx, start.y + dy),
                    new PointF(end.x + dx, end.y + dy)
            );
        }
    }

    final Path path = new Path();
    /**
     * Current event in sketch coordinates, refreshed at the top of every touch() call.
     */
    final PointF eventPoint = new PointF();
    final PointF eventDownPoint = new PointF();
    final PointF eventMovePoint = new PointF();
    /**
     * Screen-space copies of the down and latest points, used only for the slop test that sets
     * didMove, while positions are taken from event coordinates.
     */
    final PointF screenDownPoint = new PointF();
    final PointF screenMovePoint = new PointF();
    final RectF touchRect = new RectF();
    final Matrix matrix = new Matrix();
    /**
     * isDragging means the gesture began on the shaft and moves the whole arrow. didMove turns
     * true once slop.didMove reports movement and stays true until the gesture ends.
     */
    boolean isDragging = false;
    boolean didMove = false;

    final PointHandle pointHandle;
    final SketchState.Hit<SketchArrow> hit;

    /**
     * Set on ACTION_DOWN when the finger lands on the start or end handle. After the down event at
     * most one of them is true, and start takes priority.
     */
    boolean isDraggingStart = false;
    boolean isDraggingEnd = false;

    public EditArrowHandler(StateOwner owner, SketchState.Hit<SketchArrow> hit) {
        super(owner);
        this.hit = hit;

        // The handle gets the arrow's color for both of its color arguments and the arrow stroke
        // width from resources.
        this.pointHandle = new PointHandle(
                owner.getContext(),
                hit.shape.getColor(),
                hit.shape.getColor(),
                owner.getContext().getResources().getDimension(R.dimen.sketchArrowStroke)
        );
    }

    @Override
    EditArrowState getInitialState() {
        return new EditArrowState(hit.shape);
    }

    @Override
    void draw(Canvas canvas, QueryableMatrix transform, SketchState<EditArrowState> state) {
        pointHandle.setColor(state.handlerState.color, state.handlerState.color);
        // While an endpoint is dragged, its live position replaces the stored one, so the preview
        // follows the finger before anything is committed.
        PointF start = isDraggingStart ? eventMovePoint : state.handlerState.start;
        PointF end = isDraggingEnd ? eventMovePoint : state.handlerState.end;
        // Handles are hidden during a whole-arrow drag.
        if(!isDragging) {
            pointHandle.drawPoint(canvas, transform, start);
            pointHandle.drawPoint(canvas, transform, end);
        }
        path.rewind();
        SketchArrow.draw(owner.getConfig(), state.getBaseScale(), start, end, path);
        // The whole-arrow preview translates the rebuilt path by the distance from the down point
        // to the latest point. It stays put until the slop is passed, which matches the commit
        // rule on ACTION_UP.
        if (isDragging && didMove) {
            matrix.reset();
            matrix.postTranslate(
                    eventMovePoint.x - eventDownPoint.x,
                    eventMovePoint.y - eventDownPoint.y
            );
            path.transform(matrix);
        }
        pointHandle.drawPath(canvas, transform, path, 255);
    }

    @Override
    boolean touch(SketchTouchSlop slop, MotionEvent screen, MotionEvent event, SketchState<EditArrowState> state) {
        eventPoint.set(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                didMove = false;
                screenDownPoint.set(screen.getX(), screen.getY());
                screenMovePoint.set(screenDownPoint);
                eventDownPoint.set(eventPoint);
                eventMovePoint.set(eventPoint);

                // Both handles are tested with the same 15f radius. On a short arrow both can hit,
                // and the block below keeps only the start.
                isDraggingStart = pointHandle.didTouch(slop, state.handlerState.start, eventPoint, 15f);
                isDraggingEnd = pointHandle.didTouch(slop, state.handlerState.end, eventPoint, 15f);

                // A zero-size rectangle at the down point, grown by the touch slop on every side,
                // so the shaft counts as hit when it passes within slop of the finger.
                touchRect.set(eventDownPoint.x, eventDownPoint.y, eventDownPoint.x, eventDownPoint.y);
                touchRect.inset(-slop.getSketchTouchSlop(), -slop.getSketchTouchSlop());
                isDragging = LineSegment.intersectRect(state.handlerState.start, state.handlerState.end, touchRect);

                // Endpoint handles win over the shaft, so a touch near an endpoint adjusts that
                // endpoint instead of moving the arrow.
                if (isDraggingStart) {
                    isDraggingEnd = false;
                    isDragging = false;
                } else if (isDraggingEnd) {
                    isDraggingStart = false;
                    isDragging = false;
                }

                // Returns false, leaving the down event unconsumed, when neither a handle nor the
                // shaft was touched.
                if (isDragging || isDraggingStart || isDraggingEnd) {
                    owner.invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                screenMovePoint.set(screen.getX(), screen.getY());
                if (slop.didMove(screenDownPoint, screenMovePoint)) {
                    didMove = true;
                }
                eventMovePoint.set(eventPoint);

                // Only endpoint drags go through SnapStack.snap, with eventMovePoint and the same
                // 15f radius. Whole-arrow moves are not snapped.
                if (isDraggingStart || isDraggingEnd) {
                    SnapStack.snap(pointHandle, slop, eventMovePoint, 15f, state);
                }

                if (isDragging || isDraggingStart || isDraggingEnd) {
                    owner.invalidate();
                    return true;
                }

                return false;
            case MotionEvent.ACTION_UP:
                screenMovePoint.set(screen.getX(), screen.getY());
                if (slop.didMove(screenDownPoint, screenMovePoint)) {
                    didMove = true;
                }
                eventMovePoint.set(eventPoint);

                if (isDraggingStart || isDraggingEnd) {
                    SnapStack.snap(pointHandle, slop, eventMovePoint, 15f, state);
                }
                SketchState<EditArrowState> nextState = state;
                // A shaft drag commits only past the slop. For example, down at (10,10) and up at
                // (40,25) offsets both endpoints by (30,15). Endpoint drags below commit even a
                // tiny movement. Each branch starts from state.handlerState, which works because
                // the down logic leaves at most one flag set.
                if (isDragging && didMove) {
                    float dx = eventMovePoint.x - eventDownPoint.x;
                    float dy = eventMovePoint.y - eventDownPoint.y;
                    nextState = nextState.mutate().set(state.handlerState.offset(dx, dy)).build();
                }
                if (isDraggingStart) {
                    nextState = nextState.mutate().set(state.handlerState.replaceStart(eventMovePoint)).build();
                }
                if (isDraggingEnd) {
                    nextState = nextState.mutate().set(state.handlerState.replaceEnd(eventMovePoint)).build();
                }
                // A tap that hit neither a handle nor the shaft re-runs the hit test at the down
                // point. Another shape opens its own edit state, and empty space switches to
                // MoveHandler.
                if (!didMove && !isDragging && !isDraggingStart && !isDraggingEnd) {
                    SketchState.Hit<? extends SketchShape> hit = state.hit(
                            slop,
                            eventDownPoint.x,
                            eventDownPoint.y,
                            63
                    );
                    if (hit != null) {
                        owner.pushState(hit.editState(owner, state));
                    } else {
                        owner.pushState(state.setHandler(new MoveHandler(owner)));
                    }
                }
                // Flags are cleared before pushing, so no later draw applies the preview on top of
                // the committed state.
                isDragging = false;
                didMove = false;
                isDraggingStart = false;
                isDraggingEnd = false;

                // Identity comparison that is true only if a branch above built a new state. The
                // tap-off branch pushes its own state but still returns false here.
                if(nextState != state) {
                    owner.pushState(nextState);
                    return true;
                }
                return false;
            // Cancel drops the gesture without pushing anything, so the stored arrow is unchanged.
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                didMove = false;
                isDraggingStart = false;
                isDraggingEnd = false;
                return false;
        }
        return false;

    }

    @Override
    SketchState<?> finish(SketchState<EditArrowState> state) {
        // Rebuilds the arrow from the edited color and endpoints at the state's current base
        // scale, then adds it into the layer recorded in the hit.
        SketchArrow arrow = new SketchArrow(
                owner.getConfig(),
                state.getBaseScale(),
                state.handlerState.color,
                state.handlerState.start,
                state.handlerState.end
        );
        return state.mutate().add(hit.layerIndex, arrow).build();
    }

    @Override
    public String getMinibarDescription(Context context) {
        return "Tap and drag to move arrow";
    }

    @Override
    public String getMinibarButton(Context context) {
        return null;
    }

    @Override
    public void onMinibarButtonClick(SketchState<?> state) {

    }

    public int getColor(SketchState<?> state) {
        // Returns 0 and reports a nonfatal error when the state does not belong to this handler.
        // getStart and getEnd do the same but return null.
        if ((!(state.handlerState instanceof EditArrowState))) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return 0;
        }
        EditArrowState editTextState = (EditArrowState) state.handlerState;
        return editTextState.color;
    }

    public PointF getStart(SketchState<?> state) {
        if ((!(state.handlerState instanceof EditArrowState))) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return null;
        }
        EditArrowState editTextState = (EditArrowState) state.handlerState;
        // Returns the state's own PointF rather than a copy, so changing it would alter the stored
        // state.
        return editTextState.start;
    }

    public PointF getEnd(SketchState<?> state) {
        if ((!(state.handlerState instanceof EditArrowState))) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return null;
        }
        EditArrowState editTextState = (EditArrowState) state.handlerState;
        return editTextState.end;
    }


    public void replace(SketchState<?> baseState, int newColor) {
        // Recolors the arrow by pushing a new state that keeps both endpoints. A state from
        // another handler is reported and ignored.
        if ((!(baseState.handlerState instanceof EditArrowState))) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return;
        }

        SketchState<EditArrowState> state = (SketchState<EditArrowState>) baseState;

        EditArrowState newState = new EditArrowState(
                newColor,
                state.handlerState.start,
                state.handlerState.end
        );
        owner.pushState(state.mutate().set(newState).build());
    }
}
