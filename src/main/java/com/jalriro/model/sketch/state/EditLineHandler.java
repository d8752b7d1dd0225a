/*
 * Lets the user edit a polyline sketch shape as an immutable state of vertices and segment
 * midpoints, rendering a live preview while a gesture runs. A touch-down picks, in order, a
 * vertex, a midpoint or the line body. Moves update only the handler's transient drag fields, with
 * grid and shape snapping applied. The lift turns the gesture into a new EditLineState (moved,
 * inserted, replaced or removed vertices) and pushes it through the owner. finish writes the
 * edited points back as a path at the layer index of the original hit, and the minibar methods
 * read or swap the state's paint.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.linalg.LineSegment;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePath;
import com.jalriro.model.sketch.serializable.SerializablePathPaint;
import com.jalriro.model.sketch.shape.SketchPath;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.util.JalriroError;

import java.util.ArrayList;
import java.util.List;

import org.pcollections.PVector;
import org.pcollections.TreePVector;

public class EditLineHandler
        extends StateHandler<EditLineHandler.EditLineState> implements EditHandlerInterface {

    private final static String TAG = "EditLineHandler";
    /**
     * Sentinel for "no vertex or midpoint selected"; -1 can never be a valid vector index.
     */
    private final static int INVALID_INDEX = -1;

    /**
     * Scratch path shared by draw and didTouch; each rewinds and rebuilds it, so neither can rely
     * on what the other left in it.
     */
    final Path path = new Path();

    /**
     * Current event position in sketch coordinates, overwritten at the start of every touch call.
     */
    final PointF eventPoint = new PointF();
    /**
     * Square of half-side equal to the touch slop around a touch, used by didTouch for segment and
     * fill hits.
     */
    final RectF downRect = new RectF();
    /**
     * eventDown and eventMove are sketch coordinates of the gesture's start and latest move; their
     * difference is the line translation.
     */
    final PointF eventDown = new PointF();
    final PointF eventMove = new PointF();
    /**
     * Raw screen positions, compared against the slop to decide whether the finger really moved,
     * independent of sketch zoom.
     */
    final PointF screenDown = new PointF();
    final PointF screenMove = new PointF();

    // for touch region hits
    final Region touchRegion = new Region();
    /**
     * Integer clip used to intersect the filled path with the touch square.
     */
    final Region touchClip = new Region();
    /**
     * Translation applied only to the preview path while the whole line is dragged.
     */
    final Matrix matrix = new Matrix();

    // temporary points for snapping
    final PointF closestLinePointToDown = new PointF();
    final PointF closestGridToDown = new PointF();
    /**
     * eDToCx/eDToCy hold how far snapping would shift the vertex nearest the touch-down;
     * eDoffX/eDoffY hold how far the raw touch-down lies from its own snapped position. Both are
     * added to each snapped move so the line keeps its grab offset.
     */
    float eDToCx;
    float eDToCy;
    float eDoffX;
    float eDoffY;

    // rendering style
    final PointHandle pointHandle;
    /**
     * Drawn on the vertices next to a dragged point or on the ends of a dragged segment, marking
     * where a drop cancels the insert or removes the vertex.
     */
    final PointHandle.Icon pointDeleteIcon;

    // editing state
    boolean isDragging = false;
    boolean didMove = false;
    /**
     * Index of the segment whose midpoint is dragged; midpoint i lies between vertices i and i+1.
     */
    int midpointIndex = INVALID_INDEX;
    final PointF midpointDrag = new PointF();
    /**
     * Index of the dragged vertex, with pointDrag as its live position for the preview.
     */
    int pointIndex = INVALID_INDEX;
    final PointF pointDrag = new PointF();

    // source hit details
    final SketchState.Hit<SketchPath> hit;

    /**
     * Immutable snapshot of the edited line; every edit returns a new instance, and the reference
     * check on lift relies on this. It also serves as a snap provider so moves can snap onto the
     * line's own vertices.
     */
    static class EditLineState implements SnapStack.Provider {

        final SerializablePathPaint paint;
        final PVector<PointF> points;
        final PVector<PointF> midpoints;

        /**
         * Reuses the given vectors unchanged, so callers must pass midpoints that match points, as
         * replacePaint does.
         */
        private EditLineState(
                SerializablePathPaint paint,
                PVector<PointF> points,
                PVector<PointF> midpoints) {
            this.paint = paint;
            this.points = points;
            this.midpoints = midpoints;
        }

        /**
         * Derives midpoints from the vertex list; it needs at least one point, since with none the
         * initial capacity is -1, which ArrayList rejects.
         */
        private EditLineState(SerializablePathPaint paint, ArrayList<PointF> mutablePoints) {

            this.paint = paint;

            // calculate midpoints
            ArrayList<PointF> mutableMidPoints = new ArrayList<>(mutablePoints.size() - 1);
            // Midpoint i is the centre of vertices i-1 and i shifted down by one, e.g. points
            // (0,0),(10,0),(10,10) give midpoints (5,0),(10,5).
            for (int i = 1; i < mutablePoints.size(); i++) {
                mutableMidPoints.add(LineSegment.midpoint(
                        new PointF(),
                        mutablePoints.get(i - 1),
                        mutablePoints.get(i)));
            }

            this.points = TreePVector.from(mutablePoints);
            this.midpoints = TreePVector.from(mutableMidPoints);
        }

        /**
         * Inserts newPoint right after vertex index, so passing a segment index puts it inside
         * that segment: [A,B,C] with index 0 becomes [A,P,B,C]. An index outside the list adds
         * nothing but still returns a new state.
         */
        EditLineState insert(int index, PointF newPoint) {
            ArrayList<PointF> mutablePoints = new ArrayList<>(points.size() + 1);
            for (int i = 0; i < points.size(); i++) {
                mutablePoints.add(LinAlgUtil.clone(points.get(i)));
                if (i == index) {
                    mutablePoints.add(LinAlgUtil.clone(newPoint));
                }
            }
            return new EditLineState(paint, mutablePoints);
        }

        /**
         * Keeps the point count and swaps only the vertex at index; midpoints are rebuilt so the
         * two touching segments update.
         */
        EditLineState replace(int index, PointF newPoint) {
            ArrayList<PointF> mutablePoints = new ArrayList<>(points.size());
            for (int i = 0; i < points.size(); i++) {
                mutablePoints.add(LinAlgUtil.clone(i == index ? newPoint : points.get(i)));
            }
            return new EditLineState(paint, mutablePoints);
        }

        /**
         * Drops the vertex at index, joining its neighbours into one segment: removing B from
         * [A,B,C] gives [A,C].
         */
        EditLineState remove(int index) {
            ArrayList<PointF> mutablePoints = new ArrayList<>(points.size());
            for (int i = 0; i < points.size(); i++) {
                if (i == index)
                    continue;
                mutablePoints.add(points.get(i));
            }
            return new EditLineState(paint, mutablePoints);
        }

        /**
         * Translates every vertex by (x, y) with the paint unchanged; used to commit a whole-line
         * drag.
         */
        EditLineState offset(float x, float y) {
            ArrayList<PointF> mutablePoints = new ArrayList<>(points.size());
            for (PointF orig : points) {
                mutablePoints.add(new PointF(orig.x + x, orig.y + y));
            }
            return new EditLineState(paint, mutablePoints);
        }

        /**
         * Geometry is unchanged, so the existing vertex and midpoint vectors are shared.
         */
        EditLineState replacePaint(SerializablePathPaint newPaint) {
            return new EditLineState(newPaint, points, midpoints);
        }

        /**
         * Builds an open polyline: the first vertex becomes a Move and each later one a Line, with
         * no closing action.
         */
        SketchPath asPath() {
            ArrayList<SerializablePath.Action> actions = new ArrayList<>(points.size());
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                actions.add(i == 0
                        ? new SerializablePath.Move(p)
                        : new SerializablePath.Line(p));
            }
            return new SketchPath(paint, new SerializablePath(actions));
        }

        /**
         * Offers every vertex that the point handle reports within 15 plus pointRadius of the
         * point, so several snap candidates can come back at once.
         */
        @Override
        public List<SnapStack.SnapPoint> snapPoints(PointHandle pointHandle, SketchTouchSlop slop, PointF point, float pointRadius) {

            ArrayList<SnapStack.SnapPoint> snapPoints = new ArrayList<>();

            // check for snap to any point
            for (PointF corner : points) {
                boolean didSnap = pointHandle.snapPoint(slop, corner, 15f + pointRadius, point);
                if (didSnap) {
                    snapPoints.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.SHAPE_LINE, corner));
                }
            }


            return snapPoints;
        }

        /**
         * Keeps only actions that carry a point; any other action is logged and dropped from the
         * edited shape.
         */
        static EditLineState fromPath(SketchPath path) {
            ArrayList<PointF> mutablePoints = new ArrayList<>(path.getPath().actionCount());
            for (SerializablePath.Action action : path.getPath().iterActions()) {
                if (action instanceof SerializablePath.PointAction) {
                    mutablePoints.add(((SerializablePath.PointAction) action).asPoint());
                } else {
                    Log.e(TAG, "tried to edit non line shape: " + action.toString());
                }
            }

            return new EditLineState(path.getPaint(), mutablePoints);
        }
    }

    /**
     * Handle colours and the delete icon come from the hit shape's paint and that paint's context.
     */
    public EditLineHandler(StateOwner owner, SketchState.Hit<SketchPath> hit) {
        super(owner);
        this.hit = hit;
        this.pointHandle = new PointHandle(hit.shape.getPaint());

        Resources res = hit.shape.getPaint().getContext().getResources();
        pointDeleteIcon = new PointHandle.Icon(res.getDrawable(R.drawable.sketch_handle_delete));
    }

    @Override
    EditLineState getInitialState() {
        return EditLineState.fromPath(hit.shape);
    }

    /**
     * Renders the preview, not the committed state: the dragged vertex is drawn at pointDrag, a
     * dragged midpoint bends its segment, and a line drag shifts the whole path. Handles and
     * midpoints appear only when no gesture is active.
     */
    @Override
    void draw(Canvas canvas, QueryableMatrix transform, SketchState<EditLineState> state) {

        pointHandle.setColor(state.handlerState.paint);
        this.path.rewind();
        for (int i = 0; i < state.handlerState.points.size(); i++) {

            // use the drag point if moving, else use the current point
            PointF point = i == pointIndex ? pointDrag : state.handlerState.points.get(i);

            // draw handle points
            if (!isDragging && pointIndex == INVALID_INDEX && midpointIndex == INVALID_INDEX) {
                pointHandle.drawPoint(canvas, transform, point);
            }

            if (i == 0) {
                this.path.moveTo(point.x, point.y);
            } else {
                this.path.lineTo(point.x, point.y);
            }

            // route the path through the dragged midpoint
            if (i == midpointIndex) {
                // After vertex i the path detours through the dragged midpoint before the next
                // vertex, e.g. midpointIndex 0 draws A, drag point, B.
                this.path.lineTo(midpointDrag.x, midpointDrag.y);
            }
        }

        // draw translated path if dragging
        if (isDragging) {
            matrix.reset();
            // Offset equals the snapped move minus the touch-down; the state itself is only
            // translated on lift.
            matrix.postTranslate(eventMove.x - eventDown.x, eventMove.y - eventDown.y);
            this.path.transform(matrix);
        }

        pointHandle.drawPath(canvas, transform, this.path, 200);

        // draw midpoints
        if (!isDragging && pointIndex == INVALID_INDEX && midpointIndex == INVALID_INDEX) {
            for (PointF p : state.handlerState.midpoints) {
                pointHandle.drawPoint(canvas, transform, p, 10f);
            }

            // draw point indicators
        } else if (midpointIndex != INVALID_INDEX) {
            // midpointIndex + 1 is always a valid vertex because there is one fewer midpoint than
            // vertices.
            pointHandle.drawIcon(canvas, transform, state.handlerState.points.get(midpointIndex), pointDeleteIcon);
            pointHandle.drawIcon(canvas, transform, state.handlerState.points.get(midpointIndex + 1), pointDeleteIcon);
            pointHandle.drawPoint(canvas, transform, midpointDrag, 15f);
        } else if (pointIndex != INVALID_INDEX) {
            // End vertices have only one neighbour, so each side is bounds-checked.
            if (pointIndex > 0) {
                pointHandle.drawIcon(canvas, transform, state.handlerState.points.get(pointIndex - 1), pointDeleteIcon);
            }
            if (pointIndex < state.handlerState.points.size() - 1) {
                pointHandle.drawIcon(canvas, transform, state.handlerState.points.get(pointIndex + 1), pointDeleteIcon);
            }
        }
    }

    /**
     * Hit-tests the line body: true if any segment crosses the slop square around (x, y), or, for
     * filled paints, if the filled outline overlaps that square.
     */
    boolean didTouch(SketchTouchSlop slop, SketchState<EditLineState> state, float x, float y) {

        downRect.set(x, y, x, y);
        // A negative inset grows the rectangle, e.g. slop 10 at (50,50) gives (40,40)-(60,60).
        downRect.inset(-slop.getSketchTouchSlop(), -slop.getSketchTouchSlop());
        // A single vertex has no segments, so only the fill check can report a hit.
        for (int i = 0; i < state.handlerState.points.size() - 1; i++) {
            PointF current = state.handlerState.points.get(i);
            PointF next = state.handlerState.points.get(i + 1);

            if (LineSegment.intersectRect(current, next, downRect)) {
                return true;
            }
        }

        // check filled region
        if (state.handlerState.paint.hasFill()) {
            path.rewind();

            for (int i = 0; i < state.handlerState.points.size(); i++) {
                PointF current = state.handlerState.points.get(i);

                if (i == 0) {
                    this.path.moveTo(current.x, current.y);
                } else {
                    this.path.lineTo(current.x, current.y);
                }
            }

            touchClip.set(
                    Math.round(downRect.left), Math.round(downRect.top),
                    Math.round(downRect.right), Math.round(downRect.bottom));

            // Region.setPath returns whether the fill clipped to the touch square is non-empty,
            // which is the hit result.
            return touchRegion.setPath(this.path, touchClip);
        }

        return false;
    }

    /**
     * Touch-down returns false when nothing on the line is hit, so the caller can handle it. Move,
     * lift and cancel always return true.
     */
    @Override
    boolean touch(SketchTouchSlop slop, MotionEvent screen, MotionEvent event, SketchState<EditLineState> state) {

        eventPoint.set(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // find the closest point to use for dragging
                float closestDistance = Float.POSITIVE_INFINITY;
                PointF closestPoint = null;
                // for snapping
                for (PointF p : state.handlerState.points) {
                    float distance = SketchTouchSlop.distance(eventPoint.x, eventPoint.y, p.x, p.y);
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestPoint = p;
                    }
                }

                // snap to edge or grid and offset distance for future snapping
                closestLinePointToDown.set(closestPoint);
                // Snaps a copy of the nearest vertex and keeps how far it moved, so a drag lands
                // that vertex on the snap target.
                SnapStack.snap(pointHandle, slop, closestLinePointToDown, 15f, owner.getGridSnapProvider(), state, state.handlerState);
                eDToCy = closestLinePointToDown.y - closestPoint.y;
                eDToCx = closestLinePointToDown.x - closestPoint.x;

                closestGridToDown.set(eventPoint);
                // Likewise snaps the raw touch and keeps the reverse offset, cancelling the snap
                // of the finger position itself.
                SnapStack.snap(pointHandle, slop, closestGridToDown, 15f, owner.getGridSnapProvider(), state, state.handlerState);
                eDoffY = eventPoint.y - closestGridToDown.y;
                eDoffX = eventPoint.x - closestGridToDown.x;

                eventDown.set(eventPoint);
                eventMove.set(eventPoint);
                screenDown.set(screen.getX(), screen.getY());
                screenMove.set(screenDown);
                isDragging = false;
                didMove = false;
                midpointIndex = INVALID_INDEX;


                // did touch any point?
                pointIndex = INVALID_INDEX;
                // Searches from the last vertex down, so where vertices overlap the later one is
                // picked; vertices use radius 15, midpoints the larger 20.
                for (int i = (int) state.handlerState.points.size() - 1; i >= 0; i--) {
                    PointF point = state.handlerState.points.get(i);
                    if (pointHandle.didTouch(slop, point, eventPoint, 15f)) {
                        pointIndex = i;
                        pointDrag.set(eventPoint);
                        owner.invalidate();
                        return true;
                    }
                }

                // otherwise did touch any midpoint?
                for (int i = (int) state.handlerState.midpoints.size() - 1; i >= 0; i--) {
                    PointF point = state.handlerState.midpoints.get(i);
                    if (pointHandle.didTouch(slop, point, eventPoint, 20f)) {
                        midpointIndex = i;
                        midpointDrag.set(eventPoint);
                        owner.invalidate();
                        return true;
                    }
                }

                // otherwise should we start dragging the line?
                isDragging = didTouch(slop, state, eventDown.x, eventDown.y);
                if (isDragging) {
                    owner.invalidate();
                    return true;
                }

                break;
            }

            // Drops the gesture without pushing a state, so the committed line is left as it was.
            case MotionEvent.ACTION_CANCEL: {

                isDragging = false;
                didMove = false;
                midpointIndex = INVALID_INDEX;
                pointIndex = INVALID_INDEX;

                return true;
            }

            case MotionEvent.ACTION_UP: {

                // Re-checks movement on lift because a quick gesture may deliver no move event.
                screenMove.set(screen.getX(), screen.getY());
                if (slop.didMove(screenDown, screenMove)) {
                    didMove = true;
                }

                EditLineState next = state.handlerState;

                // if dragging did move - apply offset
                if (isDragging && didMove) {
                    float tx = eventMove.x - eventDown.x;
                    float ty = eventMove.y - eventDown.y;
                    next = state.handlerState.offset(tx, ty);
                }

                // finish with a new midpoint?
                if (midpointIndex != INVALID_INDEX) {
                    // The lift position is snapped before being tested and used as the new vertex.
                    SnapStack.snap(pointHandle, slop, eventPoint, 15f, owner.getGridSnapProvider(), state, state.handlerState);

                    // ensure dragged midpoint isn't too close to the other points
                    boolean shouldAdd = false;
                    // The drop is rejected if it lies within 20 of either end of its segment, so
                    // no near-duplicate vertex is created.
                    if (midpointIndex < (int) state.handlerState.points.size() - 1) {
                        boolean touchLeft = pointHandle.didTouch(slop, state.handlerState.points.get(midpointIndex), eventPoint, 20f);
                        boolean touchRight = pointHandle.didTouch(slop, state.handlerState.points.get(midpointIndex + 1), eventPoint, 20f);
                        if (!touchLeft && !touchRight) {
                            shouldAdd = true;
                        }
                    }

                    if (shouldAdd) {
                        // The new vertex goes between vertices midpointIndex and midpointIndex +
                        // 1.
                        next = state.handlerState.insert(midpointIndex, eventPoint);
                    }
                }

                // finish with a modified point? ensure that it's not too close to its neighbors
                boolean touchLeft, touchRight;
                if (pointIndex != INVALID_INDEX) {
                    SnapStack.snap(pointHandle, slop, eventPoint, 15f, owner.getGridSnapProvider(), state, state.handlerState);

                    touchLeft = false;
                    touchRight = false;
                    // Dropping a vertex onto a neighbour merges them: with [A,B,C], B dropped on C
                    // yields [A,C].
                    if (pointIndex > 0) {
                        touchLeft = pointHandle.didTouch(slop, state.handlerState.points.get(pointIndex - 1), eventPoint, 20f);
                    }
                    if (pointIndex < (int) state.handlerState.points.size() - 1) {
                        touchRight = pointHandle.didTouch(slop, state.handlerState.points.get(pointIndex + 1), eventPoint, 20f);
                    }

                    // if it didn't touch a neighbor point, update it, otherwise, remove it
                    if (!touchLeft && !touchRight) {
                        // This runs even when the vertex was not moved, so tapping a vertex still
                        // pushes an equal new state.
                        next = state.handlerState.replace(pointIndex, eventPoint);
                    } else {
                        next = state.handlerState.remove(pointIndex);
                    }
                }

                // if didn't move - select the shape under the touch
                if (!didMove && !isDragging && midpointIndex == INVALID_INDEX && pointIndex == INVALID_INDEX) {
                    SketchState.Hit<? extends SketchShape> hit = state.hit(slop, eventDown.x, eventDown.y, 63);

                    // push edit state if applicable
                    if (hit != null) {
                        owner.pushState(hit.editState(owner, state));
                    } else {
                        owner.pushState(state.setHandler(new MoveHandler(this.owner)));
                    }
                }

                // Clearing the gesture fields before the push lets the next draw show idle handles
                // for the new state.
                isDragging = false;
                didMove = false;
                midpointIndex = INVALID_INDEX;
                pointIndex = INVALID_INDEX;
                // Identity comparison works because each edit builds a new state; a rejected
                // midpoint drop or an unmoved drag leaves the reference unchanged, and nothing is
                // pushed.
                if (next != state.handlerState) {
                    owner.pushState(state.mutate().set(next).build());
                    owner.invalidate();
                    return true;
                }

                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                eventMove.set(event.getX(), event.getY());

                screenMove.set(screen.getX(), screen.getY());
                if (slop.didMove(screenDown, screenMove)) {
                    didMove = true;
                }

                // Example with no grid snap: down at E, nearest vertex snapped by (2,0), move
                // snapped to M', so the line shifts by M' - E + (2,0).
                if (isDragging) {
                    // snap and translate by the previously recorded closest point offset
                    SnapStack.snap(pointHandle, slop, eventMove, 15f, owner.getGridSnapProvider(), state, state.handlerState);
                    eventMove.offset(eDoffX + eDToCx, eDoffY + eDToCy);
                    owner.invalidate();
                    return true;
                }

                // move midpoint if selected
                if (midpointIndex != INVALID_INDEX) {
                    // eventPoint already holds this move's position, set at the top of touch.
                    midpointDrag.set(eventPoint);
                    SnapStack.snap(pointHandle, slop, midpointDrag, 15f, owner.getGridSnapProvider(), state, state.handlerState);
                    owner.invalidate();
                    return true;
                }

                // or move point if selected
                if (pointIndex != INVALID_INDEX) {
                    pointDrag.set(eventPoint);
                    SnapStack.snap(pointHandle, slop, pointDrag, 15f, owner.getGridSnapProvider(), state, state.handlerState);
                    owner.invalidate();
                    return true;
                }

                // Moves with nothing selected only request a redraw.
                owner.invalidate();
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the edited points back as a path at the layer index of the original hit.
     */
    @Override
    SketchState<?> finish(SketchState<EditLineState> state) {
        return state
                .mutate()
                .add(this.hit.layerIndex, state.handlerState.asPath())
                .build();
    }

    @Override
    public String getMinibarDescription(Context context) {
        return context.getResources().getString(R.string.sketch_path_highlight_default);
    }

    /**
     * No minibar button is offered, so the click handler below does nothing.
     */
    @Override
    public String getMinibarButton(Context context) {
        return null;
    }

    @Override
    public void onMinibarButtonClick(SketchState<?> state) {

    }

    /**
     * Returns 0 and reports a nonfatal error when the state does not hold an EditLineState.
     */
    public int getStrokeColor(SketchState<?> stateObj) {

        if (!(stateObj.handlerState instanceof EditLineState)) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return 0;
        }

        EditLineState handlerState = (EditLineState) stateObj.handlerState;
        return handlerState.paint.getForeground();
    }

    /**
     * Same guard as getStrokeColor, reading the paint's background as the fill colour.
     */
    public int getFillColor(SketchState<?> stateObj) {
        if (!(stateObj.handlerState instanceof EditLineState)) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return 0;
        }

        EditLineState handlerState = (EditLineState) stateObj.handlerState;
        return handlerState.paint.getBackground();
    }

    /**
     * Builds a paint from the two colours and pushes a state with the same geometry; the
     * instanceof guard makes the unchecked cast hold.
     */
    public void replacePaint(SketchState<?> stateObj, int stroke, int fill) {
        if (!(stateObj.handlerState instanceof EditLineState)) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return;
        }

        SketchState<EditLineState> state = (SketchState<EditLineState>) stateObj;
        SerializablePathPaint paint = SerializablePathPaint.create(owner.getContext(), stroke, fill);
        owner.pushState(state.mutate().set(state.handlerState.replacePaint(paint)).build());
    }
}
