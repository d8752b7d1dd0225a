/*
 * Lets the user move one freehand path picked from the sketch by dragging it, and recolor its
 * stroke and fill through the public methods. The path lives in an immutable EditFreehandState
 * inside the SketchState. During a drag, touch() only updates eventTranslateX/Y and draw() renders
 * a translated copy; ACTION_UP then commits the translation as a new pushed state. finish() adds
 * the edited path into the layer recorded in the hit.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePath;
import com.jalriro.model.sketch.serializable.SerializablePathPaint;
import com.jalriro.model.sketch.shape.SketchPath;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.state.util.HitTest;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.util.JalriroError;

public class EditFreehandHandler extends StateHandler<EditFreehandHandler.EditFreehandState> implements EditHandlerInterface {

    private static final String TAG = "EditFreehandHandler";

    /**
     * Immutable holder where both changes build a new SketchPath. offset passes dx and dy along
     * with the current path to a new SerializablePath, and replacePaint keeps the geometry and
     * swaps only the paint.
     */
    static class EditFreehandState {
        final SketchPath path;

        EditFreehandState(SketchPath path) {
            this.path = path;
        }

        EditFreehandState offset(float dx, float dy) {
            return new EditFreehandState(new SketchPath(path.getPaint(), new SerializablePath(path.getPath(), dx, dy)));
        }

        EditFreehandState replacePaint(SerializablePathPaint newPaint) {
            return new EditFreehandState(new SketchPath(newPaint, path.getPath()));
        }
    }

    final PointF eventDown = new PointF();
    final PointF eventMove = new PointF();
    final PointF screenDown = new PointF();
    final PointF screenMove = new PointF();

    final Matrix matrix = new Matrix();
    final Path path = new Path();

    final PointHandle pointHandle;
    final SketchState.Hit<SketchPath> hit;
    /**
     * didTouch marks a gesture that began on the path. eventTranslateX/Y is the live drag offset,
     * used only for drawing and reset to 0 once the drag is committed or cancelled.
     */
    boolean didTouch = false;
    boolean didMove = false;
    float eventTranslateX = 0f;
    float eventTranslateY = 0f;


    public EditFreehandHandler(StateOwner owner, SketchState.Hit<SketchPath> hit) {
        super(owner);
        this.hit = hit;
        // The handle starts with the path's paint colors, and draw() refreshes them from the
        // current state so that a recolor shows on the next repaint.
        this.pointHandle = new PointHandle(hit.shape.getPaint());
    }

    @Override
    EditFreehandState getInitialState() {
        return new EditFreehandState(hit.shape);
    }

    @Override
    void draw(Canvas canvas, QueryableMatrix transform, SketchState<EditFreehandState> state) {
        pointHandle.setColor(state.handlerState.path.getPaint());
        // Path.transform with a destination writes the translated copy into the path field and
        // leaves the stored path untouched, so the preview never alters the state.
        matrix.reset();
        matrix.postTranslate(eventTranslateX, eventTranslateY);
        state.handlerState.path.getPath().getPath().transform(matrix, path);
        pointHandle.drawPath(canvas, transform, path, 200);
    }

    @Override
    boolean touch(SketchTouchSlop slop, MotionEvent screen, MotionEvent event, SketchState<EditFreehandState> state) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventDown.set(event.getX(), event.getY());
                eventMove.set(eventDown);
                screenDown.set(screen.getX(), screen.getY());
                screenMove.set(screenDown);
                didTouch = false;
                didMove = false;
                // Only a touch that hit-tests on the path itself starts a drag; any other down
                // event is left unconsumed.
                if (HitTest.path(state.handlerState.path, slop, event.getX(), event.getY())) {
                    didTouch = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                eventMove.set(event.getX(), event.getY());
                screenMove.set(screen.getX(), screen.getY());
                if (slop.didMove(screenDown, screenMove)) {
                    didMove = true;
                }
                // A tap off the path re-runs the hit test at the down point to open another
                // shape's editor, or switches to MoveHandler on empty space.
                if(!didMove && !didTouch) {
                    SketchState.Hit<? extends SketchShape> hit = state.hit(
                            slop,
                            eventDown.x,
                            eventDown.y,
                            63
                    );
                    if(hit != null) {
                        owner.pushState(hit.editState(owner, state));
                    } else {
                        owner.pushState(state.setHandler(new MoveHandler(owner)));
                    }
                }
                // The drag commits even if it never passed the slop. For example, down at (50,50)
                // and up at (53,48) shifts the path by (3,-2).
                if(didTouch) {
                    eventTranslateX = 0;
                    eventTranslateY = 0;
                    owner.pushState(state.mutate().set(state.handlerState.offset(
                            event.getX() - eventDown.x,
                            event.getY() - eventDown.y
                    )).build());
                }
                didTouch = false;
                didMove = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                eventMove.set(event.getX(), event.getY());
                screenMove.set(screen.getX(), screen.getY());
                if (slop.didMove(screenDown, screenMove)) {
                    didMove = true;
                }
                // Without a touch on the path the move is not consumed. Otherwise the offset is
                // only stored for the preview and the view is redrawn.
                if (!didTouch) {
                    return false;
                } else {
                    eventTranslateX = event.getX() - eventDown.x;
                    eventTranslateY = event.getY() - eventDown.y;
                    owner.invalidate();
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                // Clearing the preview offset discards the drag, and nothing is pushed.
                eventTranslateX = 0;
                eventTranslateY = 0;
                didTouch = false;
                owner.invalidate();
                return true;
        }
        return false;
    }

    @Override
    SketchState<?> finish(SketchState<EditFreehandState> state) {
        // Puts the edited path, with any committed offset and paint, into the layer recorded in
        // the hit.
        return state.mutate().add(hit.layerIndex, state.handlerState.path).build();
    }

    @Override
    public String getMinibarDescription(Context context) {
        return context.getResources().getString(R.string.sketch_path_highlight_default);
    }

    @Override
    public String getMinibarButton(Context context) {
        return null;
    }

    @Override
    public void onMinibarButtonClick(SketchState<?> state) {

    }

    public int getStrokeColor(SketchState<?> state) {
        // Stroke color is the paint's foreground and fill color its background. Both getters
        // return 0 and report a nonfatal error for a state from another handler.
        if ((!(state.handlerState instanceof EditFreehandState))) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return 0;
        }
        EditFreehandState editTextState = (EditFreehandState) state.handlerState;
        return editTextState.path.getPaint().getForeground();
    }

    public int getFillColor(SketchState<?> state) {
        if ((!(state.handlerState instanceof EditFreehandState))) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return 0;
        }
        EditFreehandState editTextState = (EditFreehandState) state.handlerState;
        return editTextState.path.getPaint().getBackground();
    }

    public void replacePaint(SketchState<?> baseState, int strokeColor, int fillColor) {
        // Builds a fresh paint from the two colors and pushes a state whose path keeps its
        // geometry. A mismatched state is reported and ignored.
        if ((!(baseState.handlerState instanceof EditFreehandState))) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return;
        }

        SketchState<EditFreehandState> state = (SketchState<EditFreehandState>) baseState;

        SerializablePathPaint newPaint = SerializablePathPaint.create(
                owner.getContext(),
                strokeColor,
                fillColor
        );
        owner.pushState(state.mutate()
                .set(state.handlerState.replacePaint(newPaint))
                .build()
        );
    }
}
