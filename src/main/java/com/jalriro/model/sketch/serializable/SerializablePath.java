/*
 * Stores a drawn path as an ordered list of move, line and quadratic actions that can be rebuilt
 * from JSON and written back to it. Each constructor replays the actions into an Android Path in
 * order and computes its bounds once, so the Path, the bounds and the hasQuad flag are derived
 * from the stored actions. JSON coordinates are converted through SketchDeviceConfig.px on load
 * and config.dp on save. Iterating the path yields one snap point per action, but only when every
 * action is a move or a line.
 */
package com.jalriro.model.sketch.serializable;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.util.JalriroError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A mostly immutable path, serializable to JSON.
 */
public class SerializablePath implements Iterable<PointF> {
    private static final String TAG = "SerializablePath";
    /**
     * Built once by performing every action in list order; the order matters because each line or
     * quad starts where the previous action ended.
     */
    final Path path;
    final ArrayList<Action> actions;
    final boolean hasQuad;
    /**
     * Computed with exact=true after all actions have been performed, and not updated afterwards.
     */
    final RectF bounds;

    /**
     * Entries whose type is unknown are logged and skipped, so the resulting path can hold fewer
     * actions than the JSON array.
     */
    public SerializablePath(SketchDeviceConfig config, JSONObject json_object) {
        path = new Path();
        JSONArray json_actions = json_object.optJSONArray("actions");
        actions = new ArrayList<>(json_actions.length());
        boolean hasQuad = false;
        for (int i = 0; i < json_actions.length(); i++) {
            Action action = Action.create(config, json_actions.optJSONObject(i));
            if (action != null) {
                actions.add(action);
                action.perform(path);
                if (action instanceof Quad)
                    hasQuad = true;
            }
        }
        this.hasQuad = hasQuad;
        bounds = new RectF();
        path.computeBounds(bounds, true);
    }

    /**
     * The actions are replayed into the Path and then copied into a new list, so later changes to
     * the caller's list do not alter this path.
     */
    public SerializablePath(ArrayList<Action> mutable) {
        path = new Path();
        boolean hasQuad = false;
        for (Action a : mutable) {
            a.perform(path);
            if (a instanceof Quad)
                hasQuad = true;
        }
        this.hasQuad = hasQuad;
        bounds = new RectF();
        path.computeBounds(bounds, true);

        actions = new ArrayList<>(mutable);
    }

    /**
     * Builds a translated copy: every action is shifted by dx and dy and replayed. hasQuad is
     * copied because offset keeps each action's kind.
     */
    public SerializablePath(SerializablePath path, float dx, float dy) {
        hasQuad = path.hasQuad;
        this.path = new Path();
        actions = new ArrayList<>(path.actions.size());
        for (Action action : path.actions) {
            Action offset = action.offset(dx, dy);
            actions.add(offset);
            offset.perform(this.path);
        }
        bounds = new RectF();
        this.path.computeBounds(bounds, true);
    }

    public Path getPath() {
        return path;
    }

    /**
     * True when there are no actions or only moves, since moves draw nothing; for example [Move,
     * Move] is empty while [Move, Line] is not.
     */
    public boolean isEmpty() {
        for (Action a : actions)
            if (!(a instanceof Move))
                return false;
        return true;
    }

    public boolean hasQuad() {
        return hasQuad;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Writes the actions in order under "actions"; if that put fails, the failure is logged and
     * the object is returned without the key.
     */
    public JSONObject serialize(SketchDeviceConfig config) {
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        for (Action action : actions)
            arr.put(action.serialize(config));
        try {
            obj.put("actions", arr);
        } catch (JSONException e) {
            JalriroError.nonfatal(TAG,
                    "failed to serialize actions: " + arr.toString(), e);
        }
        return obj;
    }

    @Override
    public Iterator<PointF> iterator() {
        return new SnapPointIterator(actions);
    }

    public int actionCount() {
        return actions.size();
    }

    /**
     * Returns the backing list itself rather than a copy.
     */
    public Iterable<Action> iterActions() {
        return actions;
    }

    public static abstract class Action {
        /**
         * Looks up the enum constant named by the "type" string. optString yields an empty string
         * when the key is absent, and Enum.valueOf throws IllegalArgumentException for that just
         * as for any unknown name, so both cases log and return null.
         */
        static Action create(SketchDeviceConfig config, JSONObject json_object) {
            Action action;
            try {
                action = Type.valueOf(json_object.optString("type")).create(config, json_object);
            } catch (IllegalArgumentException e) {
                //invalid action type
                JalriroError.nonfatal(TAG, "unknown action: " + json_object.toString(), e);
                action = null;
            }
            return action;
        }

        abstract void perform(Path path);

        abstract JSONObject serialize(SketchDeviceConfig config);

        /**
         * Writes the action's end point into the caller's point instead of allocating a new one.
         */
        abstract void getSnapPoint(PointF point);

        /**
         * Returns a new shifted action; existing actions are never mutated.
         */
        abstract Action offset(float dx, float dy);

        /**
         * The constant names are the "type" strings written by serialize and read by create, so
         * renaming one breaks loading of saved paths.
         */
        enum Type {
            move {
                public Action create(SketchDeviceConfig config, JSONObject json_object) {
                    return new Move(config, json_object);
                }
            },
            line {
                public Action create(SketchDeviceConfig config, JSONObject json_object) {
                    return new Line(config, json_object);
                }
            },
            quad {
                public Action create(SketchDeviceConfig config, JSONObject json_object) {
                    return new Quad(config, json_object);
                }
            };

            public abstract Action create(SketchDeviceConfig config, JSONObject json_object);
        }
    }

    /**
     * Actions that end at a single point, which asPoint returns as a new PointF.
     */
    public static abstract class PointAction extends Action {
        public abstract PointF asPoint();
    }

    public static final class Move extends PointAction {
        private final float x;
        private final float y;

        public Move(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Move(PointF point) {
            this.x = point.x;
            this.y = point.y;
        }

        /**
         * Reads dp values from JSON and converts them to pixels; a missing x or y gives NaN from
         * optDouble before the conversion.
         */
        public Move(SketchDeviceConfig config, JSONObject json_object) {
            this(
                    config.px((float)json_object.optDouble("x")),
                    config.px((float)json_object.optDouble("y")));
        }

        @Override
        void perform(Path path) {
            path.moveTo(x, y);
        }

        /**
         * Writes coordinates back through config.dp, the counterpart of the config.px used on
         * load.
         */
        @Override
        JSONObject serialize(SketchDeviceConfig config) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", Type.move.toString());
                obj.put("x", config.dp(x));
                obj.put("y", config.dp(y));
            } catch (JSONException e) {
                JalriroError.nonfatal(TAG, "error serializing move: " + toString(), e);
            }
            return obj;
        }

        @Override
        Action offset(float dx, float dy) {
            return new Move(x + dx, y + dy);
        }

        @Override
        public PointF asPoint() {
            return new PointF(x, y);
        }

        @Override
        void getSnapPoint(PointF point) {
            point.set(x, y);
        }
    }

    public static final class Line extends PointAction {
        private final float x;
        private final float y;

        public Line(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Line(PointF point) {
            this.x = point.x;
            this.y = point.y;
        }

        public Line(SketchDeviceConfig config, JSONObject json_object) {
            this(
                    config.px((float)json_object.optDouble("x")),
                    config.px((float)json_object.optDouble("y")));
        }

        @Override
        void perform(Path path) {
            path.lineTo(x, y);
        }

        @Override
        JSONObject serialize(SketchDeviceConfig config) {
            JSONObject json_object = new JSONObject();
            try {
                json_object.put("type", Type.line.toString());
                json_object.put("x", config.dp(x));
                json_object.put("y", config.dp(y));
            } catch (JSONException e) {
                JalriroError.nonfatal(TAG, "error serializing line: " + toString(), e);
            }
            return json_object;
        }

        @Override
        Action offset(float dx, float dy) {
            return new Line(x + dx, y + dy);
        }

        @Override
        public PointF asPoint() {
            return new PointF(x, y);
        }

        @Override
        void getSnapPoint(PointF point) {
            point.set(x, y);
        }
    }

    /**
     * Quadratic curve from the current point, with control point (x1, y1) and ending at (x2, y2),
     * as Path.quadTo takes them.
     */
    public static final class Quad extends Action {
        private final float x1;
        private final float y1;
        private final float x2;
        private final float y2;

        public Quad(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public Quad(SketchDeviceConfig config, JSONObject json_object) {
            this(
                    config.px((float)json_object.optDouble("x1")),
                    config.px((float)json_object.optDouble("y1")),
                    config.px((float)json_object.optDouble("x2")),
                    config.px((float)json_object.optDouble("y2")));
        }

        @Override
        void perform(Path path) {
            path.quadTo(x1, y1, x2, y2);
        }

        @Override
        JSONObject serialize(SketchDeviceConfig config) {
            JSONObject json_object = new JSONObject();
            try {
                json_object.put("type", Type.quad.toString());
                json_object.put("x1", config.dp(x1));
                json_object.put("y1", config.dp(y1));
                json_object.put("x2", config.dp(x2));
                json_object.put("y2", config.dp(y2));
            } catch (JSONException e) {
                JalriroError.nonfatal(TAG, "error serializing quad: " + toString(), e);
            }
            return json_object;
        }

        @Override
        Action offset(float dx, float dy) {
            return new Quad(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
        }

        @Override
        void getSnapPoint(PointF point) {
            // The snap point is the curve's end point, not its control point.
            point.set(x2, y2);
        }
    }

    /**
     * Returns the same PointF from every next call and overwrites it each time, so callers must
     * copy a point before advancing if they need to keep it.
     */
    static class SnapPointIterator implements Iterator<PointF> {
        final PointF point = new PointF();
        final Iterator<Action> iterator;

        SnapPointIterator(List<Action> actions) {
            // only paths made purely of moves and lines yield snap points
            for (Action action : actions)
                if (!(action instanceof Move) && !(action instanceof Line)) {
                    // A null iterator makes hasNext return false, so a path containing any quad
                    // yields no points at all.
                    this.iterator = null;
                    return;
                }
            this.iterator = actions.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator != null && iterator.hasNext();
        }

        @Override
        public PointF next() {
            iterator.next().getSnapPoint(point);
            return point;
        }

        @Override
        public void remove() { }
    }
}
