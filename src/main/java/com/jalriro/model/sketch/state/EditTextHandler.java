/*
 * Handles touch input and drawing while one piece of text in a sketch is selected for editing. The
 * per-state value wraps the selected SketchText. Dragging the text pushes a new state with the
 * text offset. A tap on the text opens the toolbar's text editor, and a tap elsewhere passes
 * control to whatever shape was hit, or to a MoveHandler. During a drag, the down and latest
 * positions are kept in fields, and draw uses them to preview the move before any state is pushed.
 * finish puts the edited text back into the layer it came from.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializableTextPaint;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.shape.SketchText;
import com.jalriro.ui.brand.Brand;
import com.jalriro.ui.sketch.EnSketchEditToolbar;
import com.jalriro.util.EnDrawUtil;
import com.jalriro.util.JalriroError;

/* For a piece of text */
public class EditTextHandler extends StateHandler<EditTextHandler.EditTextState> implements EditHandlerInterface {
    private static final String TAG = "EditTextHandler";

    /**
     * Snapshot of the selected text; each edit builds a new instance rather than changing this
     * one.
     */
    static class EditTextState {
        final SketchText text;

        EditTextState(SketchText text) {
            this.text = text;
        }

        /**
         * Treats the touch as a square with half-side equal to the slop, centred on (x, y), so a
         * finger slightly outside the text bounds still counts as touching it.
         */
        boolean didTouch(SketchTouchSlop slop, float x, float y) {
            RectF bounds = text.getBounds();
            return EnDrawUtil.overlap(bounds,
                    x - slop.getSketchTouchSlop(), y - slop.getSketchTouchSlop(),
                    x + slop.getSketchTouchSlop(), y + slop.getSketchTouchSlop());
        }

        /**
         * Example: a location of (10, 20) offset by (5, -3) gives a new text at (15, 17), keeping
         * the same paint, base scale, string and position.
         */
        EditTextState offset(float x, float y) {
            PointF loc = LinAlgUtil.clone(text.getLocation());
            loc.x += x;
            loc.y += y;
            SketchText text = new SketchText(
                    this.text.getPaint(), this.text.getBaseScale(), loc, this.text.getText(), this.text.getPosition());

            return new EditTextState(text);
        }

        /**
         * Changes only the string; paint, scale, location and position carry over.
         */
        EditTextState replaceText(String newText) {
            SketchText text = new SketchText(
                    this.text.getPaint(), this.text.getBaseScale(), this.text.getLocation(), newText, this.text.getPosition());
            return new EditTextState(text);
        }

    }

    /**
     * The hit that opened this handler; it supplies the initial text and the layer index that
     * finish writes back to.
     */
    final SketchState.Hit<SketchText> hit;
    /**
     * Outline paint for the selection rectangle drawn around the text bounds.
     */
    final Paint paint;

    public EditTextHandler(StateOwner owner, SketchState.Hit<SketchText> hit) {
        super(owner);
        this.hit = hit;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle (Paint.Style.STROKE);
        this.paint.setStrokeWidth(owner.getContext().getResources().getDimension(R.dimen.sketchPathStroke));
        this.paint.setColor(Brand.getPrimary());
    }

    @Override
    EditTextState getInitialState() {
        return new EditTextState(hit.shape);
    }

    /**
     * Screen coordinates are used only to decide, through the slop, whether the gesture has moved
     * far enough to count as a drag.
     */
    final PointF screenDown = new PointF(), screenMove = new PointF();
    boolean didMove = false;

    /**
     * Event coordinates give the drag offset, which draw previews and ACTION_UP commits; didTouch
     * records whether the gesture began on the text.
     */
    final PointF eventDown = new PointF(), eventMove = new PointF();
    boolean didTouch = false;

    /**
     * Returns true only when this handler consumed the event.
     */
    @Override boolean touch(SketchTouchSlop slop, MotionEvent screen, MotionEvent event, SketchState<EditTextState> state) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                screenDown.set(screen.getX(), screen.getY());
                screenMove.set(screenDown);
                didMove = false;

                eventDown.set(event.getX(), event.getY());
                eventMove.set(eventDown);
                didTouch = state.handlerState.didTouch(slop, event.getX(), event.getY());
                if (didTouch) {
                    owner.invalidate();
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                screenMove.set(screen.getX(), screen.getY());
                // didMove is sticky: once the slop is exceeded it stays true until the gesture
                // ends.
                if (slop.didMove(screenDown, screenMove))
                    didMove = true;

                eventMove.set(event.getX(), event.getY());

                // Example: down at (100, 50) and up at (130, 40) push the text offset by (30,
                // -10). The flags are cleared here because this branch returns before the shared
                // reset below, and leaving them set would make draw translate the already moved
                // text a second time.
                if (didTouch && didMove) {
                    didMove = false;
                    didTouch = false;

                    SketchState<EditTextState> newState = state.mutate().set(state.handlerState.offset(
                            eventMove.x - eventDown.x,
                            eventMove.y - eventDown.y
                    )).build();
                    owner.pushState(newState);
                    return true;
                } else if (didTouch && !didMove) {
                    // user has invoked text editor properly
                    EnSketchEditToolbar toolbar = owner.getDrawable().getToolbar();
                    if (toolbar != null)
                        toolbar.editText();
                } else if (!didTouch && !didMove) {
                    // if user taps on something not this text element, we don't want to forget
                    // this text element. So we go to the next handler instead. If they
                    // end up on this text element again, we'll bring up the edit text dialog again
                    SketchState.Hit<? extends SketchShape> hit = state.hit(slop, eventDown.x, eventDown.y, 63);
                    if (hit != null) {
                        owner.pushState(hit.editState(owner, state));
                    } else {
                        owner.pushState(state.setHandler(new MoveHandler(owner)));
                    }
                }

                // Cleared so that the next gesture starts with no drag preview.
                didMove = false;
                didTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                screenMove.set(screen.getX(), screen.getY());
                if (slop.didMove(screenDown, screenMove))
                    didMove = true;

                eventMove.set(event.getX(), event.getY());

                // Redraws while the text is dragged, so that draw shows the moved preview.
                if (didTouch) {
                    owner.invalidate();
                    return true;
                }
                break;

            // A cancelled gesture drops any drag without pushing a state.
            case MotionEvent.ACTION_CANCEL:
                didMove = false;
                didTouch = false;
                break;
        }

        return false;
    }

    @Override
    void draw(Canvas canvas, QueryableMatrix transform, SketchState<EditTextState> state) {
        canvas.save();
        transform.mutableTransformCanvas(canvas);
        // Applies the same offset that ACTION_UP would commit, so the preview matches the result.
        if (didTouch && didMove) {
            canvas.translate(eventMove.x - eventDown.x, eventMove.y - eventDown.y);
        }

        state.handlerState.text.drawInSketchCoords(canvas);

        // The selection rectangle is drawn under the same transform and translation as the text.
        canvas.drawRect(state.handlerState.text.getBounds(), paint);

        canvas.restore();
    }

    @Override
    SketchState<?> finish(SketchState<EditTextState> state) {
        // Returns the edited text to the layer it was originally hit in.
        return state.mutate().add(hit.layerIndex, state.handlerState.text).build();
    }

    @Override
    public String getMinibarDescription(Context context) {
        return context.getResources().getString(R.string.sketch_text_highlight_default);
    }

    @Override
    public String getMinibarButton(Context context) {
        // No minibar button is offered for text editing.
        return null;
    }

    @Override
    public void onMinibarButtonClick(SketchState<?> state) {
        // nothing
    }

    public String getText(SketchState<?> stateObj) {
        // If the state belongs to another handler, this logs a nonfatal error and returns a
        // fallback value; the getters below follow the same pattern.
        if (!(stateObj.handlerState instanceof EditTextState)) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return "";
        }
        EditTextState state = (EditTextState)stateObj.handlerState;
        return state.text.getText();
    }

    public SerializableTextPaint.TextSize getSize(SketchState<?> stateObj) {
        if (!(stateObj.handlerState instanceof EditTextState)) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return SerializableTextPaint.TextSize.normal;
        }
        EditTextState state = (EditTextState)stateObj.handlerState;
        return state.text.getSize();
    }

    public int getColor(SketchState<?> stateObj) {
        if (!(stateObj.handlerState instanceof EditTextState)) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return 0;
        }
        EditTextState state = (EditTextState)stateObj.handlerState;
        return state.text.getPaint().getForeground();
    }

    public void replace(SketchState<?> stateObj, String text, SerializableTextPaint.TextSize newSize, int newColor) {
        if (!(stateObj.handlerState instanceof EditTextState)) {
            JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
            return;
        }
        SketchState<EditTextState> state = (SketchState<EditTextState>) stateObj;

        // Takes the new foreground colour and size, and keeps the existing background colour.
        SerializableTextPaint paint = SerializableTextPaint.create(owner.getContext(), newColor, state.handlerState.text.getPaint().getBackground(), newSize);

        SketchText newText = new SketchText(paint, state.handlerState.text.getBaseScale(), state.handlerState.text.getLocation(), text, state.handlerState.text.getPosition());

        // Pushes a new state instead of changing the current text, so the edit becomes its own
        // state.
        owner.pushState(state.mutate().set(new EditTextState(newText)).build());
    }
}
