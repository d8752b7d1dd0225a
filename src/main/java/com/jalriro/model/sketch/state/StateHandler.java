/*
 * Base for touch handlers that drive a SketchState. Each handler supplies an initial per-handler
 * state of type S, draws an overlay, consumes touch events and, through finish(), returns the
 * state that remains when it is replaced. SingleTap turns a down and up with no movement beyond
 * touch slop into one onSingleTap call.
 */
package com.jalriro.model.sketch.state;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;

/**
 * This is the class that represents what happens when the document receives touch events.
 */
public abstract class StateHandler<S> {

    final StateOwner owner;

    protected StateHandler(StateOwner owner) {
        this.owner = owner;
    }

    private static float square(float num) {
        return num * num;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(square(x1 - x2) + square(y1 - y2));
    }

    /**
     * Compares squared distances to avoid a square root, and the bound is inclusive; for example
     * (0,0) and (3,4) give 25, which passes a threshold of 5.
     */
    public static boolean withinThreshold(float x1, float y1, float x2, float y2, float threshold) {
        float dist_squared = square(x1 - x2) + square(y1 - y2);
        return dist_squared <= square(threshold);
    }

    public static boolean withinThreshold(PointF p1, PointF p2, float threshold) {
        return withinThreshold(p1.x, p1.y, p2.x, p2.y, threshold);
    }

    abstract S getInitialState();

    /** Draw any per-state specific stuff */
    abstract void draw(Canvas canvas, QueryableMatrix matrix, SketchState<S> state);

    /**
     * Called by SketchState.setHandler and SketchState.finish; the returned state is what the next
     * handler or the owner receives.
     */
    abstract SketchState<?> finish(SketchState<S> state);

    /** Returns true if the touch was consumed */
    abstract boolean touch(SketchTouchSlop slop, MotionEvent screenAction, MotionEvent documentAction, SketchState<S> state);

    public abstract static class SingleTap extends StateHandler<Void> {

        final PointF screenDown = new PointF();
        final PointF screenMove = new PointF();
        /**
         * Cleared on each down; once it is set, the following up is not reported as a tap.
         */
        boolean didMove = false;

        protected SingleTap(StateOwner owner) {
            super(owner);
        }

        @Override
        Void getInitialState() { return null; }

        @Override
        void draw(Canvas canvas, QueryableMatrix matrix, SketchState<Void> state) { }

        @Override
        SketchState<?> finish(SketchState<Void> state) {
            return state;
        }

        abstract void onSingleTap(SketchTouchSlop slop, SketchState<Void> state, float tx, float ty);

        @Override
        boolean touch(SketchTouchSlop slop, MotionEvent screenAction, MotionEvent documentAction, SketchState<Void> state) {
            boolean consumed = false;
            // Movement is measured in screen coordinates, while the tap is reported in document
            // coordinates. Down and move return false; cancel and a reported tap return true.
            switch (documentAction.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    screenDown.set(screenAction.getX(), screenAction.getY());
                    screenMove.set(screenDown);
                    didMove = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    didMove = true;
                    consumed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!didMove) {
                        onSingleTap(slop, state, documentAction.getX(), documentAction.getY());
                        // Stops a repeated up in the same gesture from firing a second tap before
                        // the next down.
                        didMove = true;
                        consumed = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    screenMove.set(screenAction.getX(), screenAction.getY());
                    if (slop.didMove(screenDown, screenMove)) {
                        didMove = true;
                    }
            }
            return consumed;
        }
    }
}
