/*
 * Holds one immutable snapshot of a sketch: rooms, paths, text, measurements and arrows in
 * persistent vectors, an optional base scale, and the active touch handler with its per-handler
 * state. A state is either read from JSON or copied from another state. Every change goes through
 * mutate() and Mutator.build() or through setHandler(), and each returns a new SketchState that
 * shares every vector it did not touch; isEquivalent depends on that sharing to compare by
 * reference. Nodes are not stored here but are read from the StateOwner for hit testing and
 * snapping. Drawing runs from rooms up to arrows, then the handler overlay, and hit() searches in
 * the reverse of that order.
 */
package com.jalriro.model.sketch.state;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePathPaint;
import com.jalriro.model.sketch.shape.SketchArrow;
import com.jalriro.model.sketch.shape.SketchMeasurement;
import com.jalriro.model.sketch.shape.SketchNode;
import com.jalriro.model.sketch.shape.SketchPath;
import com.jalriro.model.sketch.shape.SketchRoom;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.shape.SketchText;
import com.jalriro.model.sketch.state.util.HitTest;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.util.EnDrawUtil;
import com.jalriro.util.JalriroError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pcollections.PVector;
import org.pcollections.TreePVector;

/**
 * A is the type of the active handler's state; setHandler returns a state with the new handler's
 * type in its place.
 */
public class SketchState<A> implements SnapStack.Provider {

    private static final String TAG = "SketchState";

    /**
     * Bit flags for the hitFilter argument of hit(), combined with |; for example HIT_PATH |
     * HIT_ROOM is 3 and tests only paths, then rooms.
     */
    public static final int HIT_ROOM = 1;
    public static final int HIT_PATH = 1 << 1;
    public static final int HIT_TEXT = 1 << 2;
    public static final int HIT_MEASUREMENT = 1 << 3;
    public static final int HIT_ARROW = 1 << 4;
    public static final int HIT_NODE = 1 << 5;
    public static final int HIT_ALL = HIT_ROOM | HIT_PATH | HIT_TEXT | HIT_MEASUREMENT | HIT_ARROW | HIT_NODE;

    /**
     * JSON keys read by the JSON constructor and written by serialize(); renaming one means JSON
     * written with the old key is no longer read.
     */
    private static final String BASE_SCALE  = "base_scale";
    private static final String ROOMS       = "rooms";
    private static final String PATHS       = "paths";
    private static final String TEXT        = "text";
    private static final String MEASUREMENTS = "measurements";
    private static final String ARROWS      = "arrows";

    /**
     * Points at one shape through the vector it was found in and its index there; layer is the
     * vector as it was at hit time, so it still holds the shape after later states remove it.
     */
    public static class Hit<T> {
        public final T shape;
        public final PVector<T> layer;
        public final int layerIndex;

        /**
         * layerIndex must lie within layer, because get() throws otherwise.
         */
        public Hit(PVector<T> layer, int layerIndex) {
            this.shape = layer.get(layerIndex);
            this.layer = layer;
            this.layerIndex = layerIndex;
        }

        /**
         * Switches to the edit handler matching the shape's class. setHandler first finishes the
         * current handler, and the shape is then removed from that finished state, so during
         * editing it is held by this Hit rather than by the state; paths with quad segments get
         * the freehand editor and all other paths the line editor. Nodes are not removed, since
         * they live in the owner, and an active DrawNodeHandler is passed on to the node editor.
         * Any other shape is logged and the state is returned unchanged.
         */
        public SketchState<?> editState(StateOwner owner, SketchState<?> state) {
            if (shape instanceof SketchPath) {
                if (((SketchPath) shape).getPath().hasQuad()) {
                    state = state.setHandler(new EditFreehandHandler(owner, (Hit<SketchPath>) this)).mutate().remove((SketchPath) shape).build();
                } else {
                    state = state.setHandler(new EditLineHandler(owner, (Hit<SketchPath>) this)).mutate().remove((SketchPath) shape).build();
                }
            } else if (shape instanceof SketchRoom) {
                state = state.setHandler(new EditRoomHandler(owner, (Hit<SketchRoom>) this)).mutate().remove((SketchRoom) shape).build();
            } else if (shape instanceof SketchText) {
                state = state.setHandler(new EditTextHandler(owner, (Hit<SketchText>) this)).mutate().remove((SketchText) shape).build();
            } else if (shape instanceof SketchMeasurement) {
                state = state.setHandler(new EditMeasurementHandler(owner, (Hit<SketchMeasurement>) this)).mutate().remove((SketchMeasurement) shape).build();
            } else if (shape instanceof SketchArrow) {
                state = state.setHandler(new EditArrowHandler(owner, (Hit<SketchArrow>) this)).mutate().remove((SketchArrow) shape).build();
            } else if (shape instanceof SketchNode) {
                DrawNodeHandler currentHandler = null;
                if (state.handler instanceof DrawNodeHandler) {
                    currentHandler = (DrawNodeHandler) state.handler;
                }
                state = state.setHandler(new EditNodeHandler(owner, (Hit<SketchNode>) this, currentHandler));
            } else {
                Log.e(TAG, "no edit state for " + shape.toString());
            }
            return state;
        }
    }

    /**
     * Shared by every state derived from this one; it supplies the nodes and receives finished
     * states.
     */
    final StateOwner owner;
    /** The scale of the state relative to the base scale of the sketch. All shapes in the state
     *  should be in a size corresponding to this value. */
    final Float base_scale;
    /**
     * Persistent vectors whose order is draw order, with later entries drawn on top; derived
     * states share any vector they did not change.
     */
    final PVector<SketchRoom> rooms;
    final PVector<SketchPath> paths;
    final PVector<SketchText> text;
    final PVector<SketchMeasurement> measurements;
    final PVector<SketchArrow> arrows;

    /**
     * May be null when a state was made with setHandler(null) or setHandlerNoFinish(null); draw()
     * and touch() then skip it, but finish() needs it to be non-null.
     */
    final StateHandler<A> handler;
    /**
     * Starts as the handler's getInitialState() and changes only through Mutator.set().
     */
    final A handlerState;

    /**
     * Loads shapes from JSON, and each missing array gives an empty vector. handler must be
     * non-null, because its initial state is read at the end.
     */
    public SketchState(StateOwner owner, SketchDeviceConfig config, JSONObject json, StateHandler<A> handler) {
        this.owner = owner;

        // A missing or non-numeric base_scale reads as NaN and is stored as null, meaning no scale
        // has been captured. It must be assigned before the loops below, because each of them
        // passes getBaseScale() to its shapes.
        double base_scale = json.optDouble(BASE_SCALE, Double.NaN);
        this.base_scale = Double.isNaN(base_scale) ? null : (float) base_scale;

        JSONArray rooms = json.optJSONArray(ROOMS);
        JSONArray paths = json.optJSONArray(PATHS);
        JSONArray text = json.optJSONArray(TEXT);
        JSONArray measurements = json.optJSONArray(MEASUREMENTS);
        JSONArray arrows = json.optJSONArray(ARROWS);

        if (rooms != null) {
            ArrayList<SketchRoom> deserializedRooms = new ArrayList<>(rooms.length());

            for (int i = 0; i < rooms.length(); i += 1) {
                // Rooms that fail isValid() are dropped on load, so this vector can be shorter
                // than the JSON array.
                SketchRoom room = new SketchRoom(config, rooms.optJSONObject(i), getBaseScale());
                if (room.isValid()) {
                    deserializedRooms.add(room);
                }
            }

            this.rooms = TreePVector.from(deserializedRooms);
        } else {
            this.rooms = TreePVector.empty();
        }

        if (paths != null) {
            ArrayList<SketchPath> deserializedPaths = new ArrayList<>(paths.length());

            for (int i = 0; i < paths.length(); i += 1) {
                SketchPath path = new SketchPath(config, paths.optJSONObject(i));
                // Paths with empty geometry are dropped; text, measurements and arrows below are
                // kept without any such check.
                if (!path.getPath().isEmpty()) {
                    deserializedPaths.add(path);
                }
            }

            this.paths = TreePVector.from(deserializedPaths);
        } else {
            this.paths = TreePVector.empty();
        }

        if (text != null) {
            ArrayList<SketchText> deserializedText = new ArrayList<>(text.length());

            for (int i = 0; i < text.length(); i += 1) {
                deserializedText.add(new SketchText(config, text.optJSONObject(i), getBaseScale()));
            }

            this.text = TreePVector.from(deserializedText);
        } else {
            this.text = TreePVector.empty();
        }

        if (measurements != null) {
            ArrayList<SketchMeasurement> deserializedMeasurements = new ArrayList<>(measurements.length());

            for (int i = 0; i < measurements.length(); i += 1) {
                deserializedMeasurements.add(new SketchMeasurement(config, measurements.optJSONObject(i), getBaseScale()));
            }

            this.measurements = TreePVector.from(deserializedMeasurements);
        } else {
            this.measurements = TreePVector.empty();
        }

        if (arrows != null) {
            ArrayList<SketchArrow> arrowlist = new ArrayList<>(arrows.length());
            for (int i = 0; i < arrows.length(); i += 1) {
                arrowlist.add(new SketchArrow(config, arrows.optJSONObject(i), getBaseScale()));
            }
            this.arrows = TreePVector.from(arrowlist);
        } else {
            this.arrows = TreePVector.empty();
        }

        this.handler = handler;
        this.handlerState = handler.getInitialState();
    }

    /**
     * Used by setHandlerNoFinish and Mutator.build; it stores the vectors as given, so the new
     * state shares them with its source.
     */
    private SketchState(StateOwner owner, Float base_scale, PVector<SketchRoom> rooms,
                        PVector<SketchPath> paths, PVector<SketchText> text,
                        PVector<SketchMeasurement> measurements, PVector<SketchArrow> arrows,
                        StateHandler<A> handler, A handlerState) {
        this.owner = owner;
        this.base_scale = base_scale;
        this.rooms = rooms;
        this.paths = paths;
        this.text = text;
        this.measurements = measurements;
        this.arrows = arrows;

        this.handler = handler;
        this.handlerState = handlerState;
    }

    /**
     * Writes every shape array even when it is empty, but writes base_scale only when one has been
     * captured, so a state loaded without it is saved without it. If a put fails, the error is
     * reported as nonfatal and the partly filled object is still returned.
     */
    public JSONObject serialize(SketchDeviceConfig config) {
        JSONObject target = new JSONObject();

        JSONArray rooms = new JSONArray();
        for (SketchRoom r : this.rooms) {
            rooms.put(r.serialize(config));
        }

        JSONArray paths = new JSONArray();
        for (SketchPath p : this.paths) {
            paths.put(p.serialize(config));
        }

        JSONArray text = new JSONArray();
        for (SketchText t : this.text) {
            text.put(t.serialize(config));
        }

        JSONArray measurements = new JSONArray();
        for (SketchMeasurement m : this.measurements) {
            measurements.put(m.serialize(config));
        }

        JSONArray arrows = new JSONArray();
        for (SketchArrow a : this.arrows) {
            arrows.put(a.serialize(config));
        }

        try {
            if (base_scale != null) {
                target.put(BASE_SCALE, base_scale.floatValue());
            }
            target.put(ROOMS, rooms);
            target.put(PATHS, paths);
            target.put(TEXT, text);
            target.put(MEASUREMENTS, measurements);
            target.put(ARROWS, arrows);
        } catch (JSONException e) {
            JalriroError.nonfatal(TAG, "error serializing state", e);
        }

        return target;
    }

    /**
     * Returns 1 while no base scale has been captured.
     */
    public float getBaseScale() {
        return base_scale == null ? 1 : base_scale;
    }

    public StateHandler<?> getHandler() {
        return this.handler;
    }

    /**
     * Lets the handler produce its final state and passes that to the owner; this needs a non-null
     * handler.
     */
    public void finish() {
        this.owner.pushState(this.handler.finish(this));
    }

    /**
     * Clears target and then unions the bounds of every stored shape, so with no shapes target
     * stays empty. Owner nodes are not included.
     */
    public void computeBounds(RectF target) {
        target.setEmpty();
        for (SketchRoom r : this.rooms) {
            EnDrawUtil.unionRect(target, r.getBounds());
        }
        for (SketchPath p : this.paths) {
            EnDrawUtil.unionRect(target, p.getPath().getBounds());
        }
        for (SketchText t : this.text) {
            EnDrawUtil.unionRect(target, t.getBounds());
        }
        for (SketchMeasurement m : this.measurements) {
            EnDrawUtil.unionRect(target, m.getBounds());
        }
        for (SketchArrow a : this.arrows) {
            EnDrawUtil.unionRect(target, a.getBounds());
        }
    }

    /**
     * Starts a change set; this state is never altered, and build() returns a new one.
     */
    public Mutator<A> mutate() {
        return new Mutator<>(this);
    }

    public <B> SketchState<B> setHandler(StateHandler<B> handler) {
        // Whatever the current handler's finish() returns, not this state, is the base the new
        // handler starts from; with no handler, this state is used as it is.
        SketchState<?> finished = this.handler == null ? this : this.handler.finish(this);
        return finished.setHandlerNoFinish(handler);
    }

    /**
     * Replaces the handler without calling finish() on the current one; a null handler gives a
     * null handler state.
     */
    public <B> SketchState<B> setHandlerNoFinish(StateHandler<B> handler) {
        return new SketchState<>(
                this.owner,
                this.base_scale,
                this.rooms,
                this.paths,
                this.text,
                this.measurements,
                this.arrows,
                handler,
                handler != null ? handler.getInitialState() : null
        );
    }

    /** Attempt to find a hit on this sketch at the given coordinates.
     *  This hit test goes in reverse draw order so that items that are drawn on top of others
     *  are found first. This returns an instance of Hit, which allows the caller to replace the
     *  hit object within the state. */
    public Hit<? extends SketchShape> hit(SketchTouchSlop slop, float x, float y, int hitFilter) {
        // Searches nodes, then arrows, measurements, text, paths and rooms, the reverse of draw().
        // For example, a point over both an arrow and a room returns the arrow with HIT_ALL and
        // the room with HIT_ROOM.
        if ((hitFilter & HIT_NODE) != 0) {
            Hit<SketchNode> nodeHit = hitNode(slop, x, y);
            if (nodeHit != null) return nodeHit;
        }

        if ((hitFilter & HIT_ARROW) != 0) {
            Hit<SketchArrow> arrowHit = hitArrow(slop, x, y);
            if (arrowHit != null) return arrowHit;
        }

        if ((hitFilter & HIT_MEASUREMENT) != 0) {
            Hit<SketchMeasurement> measurementHit = hitMeasurement(slop, x, y);
            if (measurementHit != null) return measurementHit;
        }

        if ((hitFilter & HIT_TEXT) != 0) {
            Hit<SketchText> textHit = hitText(slop, x, y);
            if (textHit != null) return textHit;
        }

        if ((hitFilter & HIT_PATH) != 0) {
            Hit<SketchPath> pathHit = hitPath(slop, x, y);
            if (pathHit != null) return pathHit;
        }

        if ((hitFilter & HIT_ROOM) != 0) {
            Hit<SketchRoom> roomHit = hitRoom(slop, x, y);
            if (roomHit != null) return roomHit;
        }

        return null;
    }

    public Hit<SketchPath> hitPath(SketchTouchSlop slop, float x, float y) {
        Hit<SketchPath> result = null;

        final int pathCount = this.paths.size();
        // Scans from the last path down, so where paths overlap, the one drawn last is returned;
        // the other hit methods below scan the same way.
        for (int i = pathCount - 1; i >= 0; i -= 1) {
            if (HitTest.path(this.paths.get(i), slop, x, y)) {
                result = new Hit<>(this.paths, i);
                break;
            }
        }

        return result;
    }

    public Hit<SketchText> hitText(SketchTouchSlop slop, float x, float y) {
        Hit<SketchText> result = null;

        final int textCount = this.text.size();
        for (int i = textCount - 1; i >= 0; i -= 1) {
            if (HitTest.text(this.text.get(i), slop, x, y)) {
                result = new Hit<>(this.text, i);
                break;
            }
        }

        return result;
    }

    public Hit<SketchRoom> hitRoom(SketchTouchSlop slop, float x, float y) {
        Hit<SketchRoom> result = null;

        final int roomCount = this.rooms.size();
        for (int i = roomCount - 1; i >= 0; i -= 1) {
            if (HitTest.room(this.rooms.get(i), slop, x, y)) {
                result = new Hit<>(this.rooms, i);
                break;
            }
        }

        return result;
    }

    public Hit<SketchMeasurement> hitMeasurement(SketchTouchSlop slop, float x, float y) {
        Hit<SketchMeasurement> result = null;

        final int measurementCount = this.measurements.size();
        for (int i = measurementCount - 1; i >= 0; i -= 1) {
            if (HitTest.measurement(this.measurements.get(i), slop, x, y)) {
                result = new Hit<>(this.measurements, i);
                break;
            }
        }

        return result;
    }

    public Hit<SketchArrow> hitArrow(SketchTouchSlop slop, float x, float y) {
        Hit<SketchArrow> result = null;

        final int arrowCount = this.arrows.size();
        for (int i = arrowCount - 1; i >= 0; i -= 1) {
            if (HitTest.arrow(this.arrows.get(i), slop, x, y)) {
                result = new Hit<>(this.arrows, i);
                break;
            }
        }

        return result;
    }

    public Hit<SketchNode> hitNode(SketchTouchSlop slop, float x, float y) {
        Hit<SketchNode> result = null;

        // Tests the owner's nodes rather than this state's vectors, so the returned Hit's layer is
        // the owner's vector and no Mutator method can remove it.
        final PVector<SketchNode> nodes = this.owner.getNodes();
        final int nodeCount = nodes.size();
        for (int i = nodeCount - 1; i >= 0; i -= 1) {
            if (HitTest.node(nodes.get(i), slop, x, y)) {
                result = new Hit<>(nodes, i);
                break;
            }
        }

        return result;
    }

    /**
     * Shapes draw in vector order by kind, from rooms up to arrows; the handler overlay is drawn
     * last so it lies on top. Nodes are not drawn here.
     */
    public void draw(Canvas canvas, QueryableMatrix matrix, RectF screenBounds) {
        for (SketchRoom r : this.rooms) {
            r.draw(canvas, matrix, screenBounds);
        }
        for (SketchPath p : this.paths) {
            p.draw(canvas, matrix, screenBounds, SerializablePathPaint.PathLife.normal);
        }
        for (SketchText t : this.text) {
            t.draw(canvas, matrix, screenBounds);
        }
        for (SketchMeasurement m : this.measurements) {
            m.draw(canvas, matrix, screenBounds);
        }
        for (SketchArrow a : this.arrows) {
            a.draw(canvas, matrix, screenBounds);
        }
        if (this.handler != null) {
            this.handler.draw(canvas, matrix, this);
        }
    }

    public boolean touch(SketchTouchSlop slop, MotionEvent screen, MotionEvent document) {
        // Passes both the screen and the document event to the handler, and returns false when
        // there is no handler.
        return this.handler != null ? this.handler.touch(slop, screen, document, this) : false;
    }

    /**
     * A cheap identity check rather than deep equality. It relies on persistent vectors being
     * shared between states that were not changed. Handlers count as the same when both are null
     * or both are of the same class.
     */
    public boolean isEquivalent(SketchState<?> other) {
        if (this == other) {
            return true;
        } else {
            // base_scale is a boxed Float, so it is compared with equals() after a null check.
            boolean sameBaseScale = this.base_scale == null ? other.base_scale == null : this.base_scale.equals(other.base_scale);
            // Handlers match when they are the same object or of the same class; handlerState is
            // then compared by reference only, so equal but distinct state objects count as
            // different.
            boolean sameHandler = this.handler == other.handler || (this.handler != null && other.handler != null && this.handler.getClass().equals(other.handler.getClass()));
            return sameBaseScale &&
                    this.rooms == other.rooms &&
                    this.measurements == other.measurements &&
                    this.arrows == other.arrows &&
                    this.paths == other.paths &&
                    this.text == other.text &&
                    sameHandler &&
                    this.handlerState == other.handlerState;
        }
    }

    @Override
    public List<SnapStack.SnapPoint> snapPoints(PointHandle base, SketchTouchSlop slop, PointF point, float threshold) {
        // Gathers candidates from nodes, arrows, measurements, paths and rooms; text items add
        // none.
        List<SnapStack.SnapPoint> result = new ArrayList<>();
        for (SketchNode node : this.owner.getNodes()) {
            SnapStack.addAll(result, node.snapPoints(base, slop, point, threshold));
        }
        for (SketchArrow arrow : this.arrows) {
            SnapStack.addAll(result, arrow.snapPoints(base, slop, point, threshold));
        }
        for (SketchMeasurement measurement : this.measurements) {
            SnapStack.addAll(result, measurement.snapPoints(base, slop, point, threshold));
        }
        for (SketchPath path : this.paths) {
            SnapStack.addAll(result, path.snapPoints(base, slop, point, threshold));
        }
        for (SketchRoom room : this.rooms) {
            SnapStack.addAll(result, room.snapPoints(base, slop, point, threshold));
        }
        return result;
    }

    /**
     * Collects changes to a state's fields. Each add or remove swaps in a new persistent vector,
     * so the source state is never changed and build() can be called more than once. The handler
     * is copied as it is and cannot be changed here.
     */
    static class Mutator<B> {

        StateOwner owner;
        Float base_scale;
        PVector<SketchRoom> rooms;
        PVector<SketchPath> paths;
        PVector<SketchText> text;
        PVector<SketchMeasurement> measurements;
        PVector<SketchArrow> arrows;
        StateHandler<B> handler;
        B handlerState;

        private Mutator(SketchState<B> state) {
            this.owner = state.owner;
            this.base_scale = state.base_scale;
            this.rooms = state.rooms;
            this.paths = state.paths;
            this.text = state.text;
            this.measurements = state.measurements;
            this.arrows = state.arrows;
            this.handler = state.handler;
            this.handlerState = state.handlerState;
        }

        /**
         * Appends, so the path is drawn above all others and is found first by hitPath.
         */
        public Mutator<B> add(SketchPath p) {
            this.paths = this.paths.plus(p);
            return this;
        }

        /**
         * Inserts at index and shifts later paths up; as with List.add, index must be from 0 to
         * the current size.
         */
        public Mutator<B> add(int index, SketchPath p) {
            this.paths = this.paths.plus(index, p);
            return this;
        }

        /**
         * Removes the first path equal to p; if none matches, the vector stays the same.
         */
        public Mutator<B> remove(SketchPath p) {
            this.paths = this.paths.minus(p);
            return this;
        }

        public Mutator<B> add(SketchText t) {
            this.text = this.text.plus(t);
            return this;
        }

        public Mutator<B> add(int i, SketchText t) {
            this.text = this.text.plus(i, t);
            return this;
        }

        public Mutator<B> remove(SketchText t) {
            this.text = this.text.minus(t);
            return this;
        }

        public Mutator<B> add(SketchRoom r) {
            this.rooms = this.rooms.plus(r);
            return this;
        }

        public Mutator<B> add(int i, SketchRoom r) {
            this.rooms = this.rooms.plus(i, r);
            return this;
        }

        /**
         * Appends the room and returns a Hit at the new last index of the updated vector; for
         * example, a room added after three rooms gets layerIndex 3.
         */
        public Hit<SketchRoom> addHit(SketchRoom room) {
            rooms = rooms.plus(room);
            return new Hit<>(rooms, rooms.size() - 1);
        }

        public Mutator<B> remove(SketchRoom r) {
            this.rooms = this.rooms.minus(r);
            return this;
        }

        public Mutator<B> add(SketchMeasurement m) {
            this.measurements = this.measurements.plus(m);
            return this;
        }

        public Mutator<B> add(int i, SketchMeasurement m) {
            this.measurements = this.measurements.plus(i, m);
            return this;
        }

        public Mutator<B> remove(SketchMeasurement m) {
            this.measurements = this.measurements.minus(m);
            return this;
        }

        public Mutator<B> add(SketchArrow a) {
            this.arrows = this.arrows.plus(a);
            return this;
        }

        public Mutator<B> add(int i, SketchArrow a) {
            this.arrows = this.arrows.plus(i, a);
            return this;
        }

        public Mutator<B> remove(SketchArrow a) {
            this.arrows = this.arrows.minus(a);
            return this;
        }

        /**
         * Stores the scale only when none is set yet, so later calls never overwrite a captured
         * value.
         */
        public Mutator<B> captureBaseScale(float scale) {
            if (base_scale == null) {
                base_scale = scale;
            }
            return this;
        }

        /**
         * Replaces the handler state that build() will store.
         */
        public Mutator<B> set(B state) {
            this.handlerState = state;
            return this;
        }

        /**
         * Vectors left untouched are the source state's own instances, which keeps isEquivalent
         * true for them.
         */
        public SketchState<B> build() {
            return new SketchState<>(
                    this.owner,
                    this.base_scale,
                    this.rooms,
                    this.paths,
                    this.text,
                    this.measurements,
                    this.arrows,
                    this.handler,
                    this.handlerState
            );
        }

        /**
         * Uses the same fallback of 1 as SketchState.getBaseScale, but also sees a scale captured
         * in this Mutator before build().
         */
        public float getBaseScale() {
            return base_scale == null ? 1 : base_scale;
        }
    }
}
