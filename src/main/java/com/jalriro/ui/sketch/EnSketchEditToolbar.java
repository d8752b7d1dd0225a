/*
 * Drives the sketch editor's toolbar as a small state machine: each constant of the nested enum is
 * one panel that can inflate its own views into this layout and render them from the sketch
 * history's current handler. Most clicks either switch panels through setState, or install a new
 * handler through setHandler, which pushes a new history state and returns to the primary panel.
 * Once attached, the toolbar observes the sketch history, so each history notification refreshes
 * the undo and redo buttons and the current panel. It reaches the sketch, the history and the
 * undo/redo views only through its parent, which must be an EnSketchContainer.
 */
package com.jalriro.ui.sketch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalriro.R;
import com.jalriro.modal.SketchMeasurementEditorDialog;
import com.jalriro.modal.SketchTextEditorDialog;
import com.jalriro.model.sketch.SketchHistory;
import com.jalriro.model.sketch.serializable.SerializablePathPaint;
import com.jalriro.model.sketch.serializable.SerializableTextPaint;
import com.jalriro.model.sketch.shape.SketchMeasurement;
import com.jalriro.model.sketch.state.DrawArrowHandler;
import com.jalriro.model.sketch.state.DrawFreehandHandler;
import com.jalriro.model.sketch.state.DrawHandlerInterface;
import com.jalriro.model.sketch.state.DrawLineHandler;
import com.jalriro.model.sketch.state.DrawMeasurementHandler;
import com.jalriro.model.sketch.state.DrawNodeHandler;
import com.jalriro.model.sketch.state.DrawRoomHandler;
import com.jalriro.model.sketch.state.DrawTextHandler;
import com.jalriro.model.sketch.state.EditArrowHandler;
import com.jalriro.model.sketch.state.EditFreehandHandler;
import com.jalriro.model.sketch.state.EditHandlerInterface;
import com.jalriro.model.sketch.state.EditLineHandler;
import com.jalriro.model.sketch.state.EditMeasurementHandler;
import com.jalriro.model.sketch.state.EditNodeHandler;
import com.jalriro.model.sketch.state.EditRoomHandler;
import com.jalriro.model.sketch.state.EditTextHandler;
import com.jalriro.model.sketch.state.MoveHandler;
import com.jalriro.model.sketch.state.SketchState;
import com.jalriro.model.sketch.state.StateHandler;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnEditText;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnToggleBar;
import com.jalriro.ui.EnToolbarButton;
import com.jalriro.util.Deferred;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Vertical LinearLayout whose children are replaced wholesale by setState; it implements Observer
 * so the sketch history can push re-renders into it.
 */
@SuppressLint("ViewConstructor")
public class EnSketchEditToolbar extends LinearLayout implements Observer {
    /**
     * Used when the toolbar is created in code; it sets the same orientation and cached inflater
     * as the XML constructor, and the final inflater field requires every constructor to assign
     * it.
     */
    public EnSketchEditToolbar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Used when the toolbar is inflated from XML; its setup matches the other constructor so both
     * creation paths behave alike.
     */
    public EnSketchEditToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Configures the toolbar from a JSON spec whose "type" key picks the mode. A null spec does
     * nothing, and so does any other type; a missing key makes optString return an empty string,
     * which matches neither branch. The parent container must already be present, because the undo
     * and redo views are read from it.
     */
    public void setToolbar (JSONObject toolbar) {
        if (null != toolbar) {
            EnSketchContainer container = getContainer();
            View undo = container.getUndo();
            View redo = container.getRedo();

            if (toolbar.optString("type").equals("edit")) {

                // Edit mode shows undo and redo and starts in move mode; setHandler also switches
                // the panel to primary.
                undo.setVisibility(View.VISIBLE);
                redo.setVisibility(View.VISIBLE);

                MoveHandler moveHandler = new MoveHandler(this.getHistory());
                this.setHandler(moveHandler);
            } else if (toolbar.optString("type").equals("node")) {
                // Node mode hides undo and redo and hands the whole JSON spec to DrawNodeHandler,
                // which the primary panel later asks to fill its own node bar.
                undo.setVisibility(View.GONE);
                redo.setVisibility(View.GONE);
                this.setHandler(new DrawNodeHandler(this.getHistory(), toolbar));
            }

        }
    }

    //region Boring Init Stuff

    void setState(State state) {
        // Views are torn down and reinflated only when the panel actually changes; calling with
        // the current panel keeps its views and tag, so only render runs. The tag returned by
        // inflate is the panel's view holder, which render later casts back.
        if (this.state != state) {
            this.removeAllViews();
            this.tag = state.inflate(this.inflater, this);
        }

        // The new panel is recorded only after inflating, so while inflate runs this.state still
        // names the previous panel.
        this.state = state;

        // Rendering always follows, so even a same-panel call refreshes the visible sections from
        // the latest handler.
        this.render();
    }

    /**
     * Refreshes the shared undo and redo buttons from the history, then lets the current panel
     * draw itself from the tag it inflated. setState must have run at least once, because state
     * and tag stay null until then; the attach hook calls it right after registering as an
     * observer.
     */
    public void render () {
        EnSketchContainer container = this.getContainer();
        View undo = container.getUndo();
        View redo = container.getRedo();

        // Undo and redo are only enabled or disabled here; their visibility is changed only by
        // setToolbar.
        undo.setEnabled(this.getHistory().hasUndo());
        redo.setEnabled(this.getHistory().hasRedo());
        this.state.render(this, this.tag);
    }

    /**
     * The parent is cast directly, so the toolbar must sit inside an EnSketchContainer; another
     * parent type throws ClassCastException, and no parent gives null.
     */
    EnSketchContainer getContainer () {
        return (EnSketchContainer)this.getParent();
    }

    /**
     * Returns null while the toolbar has no parent; the attach hook checks for this, while the
     * helpers below assume a sketch is present.
     */
    public EnSketchView getSketch () {
        EnSketchContainer container = this.getContainer();
        return container == null ? null : container.getSketch();
    }

    /**
     * Installs a new tool handler: a new history state is derived from the current one through
     * SketchState.setHandler, pushed onto the history, and the primary panel is shown. If the
     * handler being replaced implements DrawHandlerInterface it is stored in lastDrawHandler
     * first, so the draw button can bring that tool back later.
     */
    void setHandler (StateHandler<?> handler) {
        SketchHistory history = this.getSketch().drawable.history;
        SketchState<?> state = history.getState();

        // The old handler has to be read before the push below, because afterwards the history's
        // current state holds the new handler.
        if(state.getHandler() instanceof DrawHandlerInterface) {
            this.lastDrawHandler = state.getHandler();
        }
        history.pushState(state.setHandler(handler));

        // Both handler-switching methods end on the primary panel, whichever panel the click came
        // from.
        this.setState(State.primary);
    }

    /* Same as setHandler but without finishing the current handler
     */
    void setHandlerNoFinish (StateHandler<?> handler) {
        // Used by the delete buttons, which move to MoveHandler through
        // SketchState.setHandlerNoFinish; the lastDrawHandler bookkeeping and the return to the
        // primary panel are the same as in setHandler.
        SketchHistory history = this.getSketch().drawable.history;
        SketchState<?> state = history.getState();

        if(state.getHandler() instanceof DrawHandlerInterface) {
            this.lastDrawHandler = state.getHandler();
        }
        history.pushState(state.setHandlerNoFinish(handler));

        this.setState(State.primary);
    }

    /**
     * Opens the measurement style panel from outside; its Tag reads the current
     * EditMeasurementHandler, and with no such handler the panel starts with no endpoints and left
     * placement.
     */
    public void editMeasurement() {
        this.setState(State.editing_measurement);
    }

    /**
     * Opens the text style panel from outside; with no EditTextHandler current, the text field and
     * pickers keep their layout defaults.
     */
    public void editText() {
        this.setState(State.editing_text);
    }

    /**
     * Shortcut to the sketch history, the one place every panel reads the current handler from; a
     * sketch must be present.
     */
    SketchHistory getHistory () {
        return this.getSketch().drawable.history;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // We have to do this so that other things in the sketch don't pick up the touch events.
        return true;
    }

    /**
     * Observer callback: any history notification re-renders, whatever observable and data it
     * carries.
     */
    @Override
    public void update (Observable observable, Object data) {
        this.render();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posting runs the hookup as a later message on the UI thread, after this attach call has
        // returned; if no sketch can be found by then, the toolbar is never registered and shows
        // no panel.
        this.post(new Runnable() {
            @Override
            public void run() {
                EnSketchView sketch = EnSketchEditToolbar.this.getSketch();

                if (sketch != null) {
                    sketch.drawable.history.addObserver(EnSketchEditToolbar.this);

                    // Registering and then selecting the primary panel means the first render
                    // already has state and tag set.
                    EnSketchEditToolbar.this.setState(State.primary);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops observing the history so a detached toolbar is no longer re-rendered; this is the
        // counterpart of the posted registration in onAttachedToWindow.
        this.getSketch().drawable.history.deleteObserver(this);
    }

    //endregion

    final LayoutInflater inflater;
    /**
     * Panel currently shown; null until the first setState.
     */
    State state;
    /**
     * Holder returned by the current panel's inflate and passed back to its render; its real type
     * is that panel's own Tag class.
     */
    Object tag;
    /**
     * Draw handler that was active when the toolbar last switched away from it, restored by the
     * draw button and cleared once restored.
     */
    StateHandler<?> lastDrawHandler;
    private String viewMode;
    private JSONObject viewModeSpec;

    //region State Enum
    enum State {
        //region Primary (Edit Mode)
        primary {
            // Scale of the wall height slider: progress 0..20 maps to a multiple of 0..2, so 10
            // steps make 1.0 and each step is 0.1.
            final private int WALL_HEIGHT_PROGRESS_MAX = 20;

            // Inflates every section the primary panel can show, stacked in this order: text
            // minibar, measurement minibar, move/draw/grid bar, standard highlight bar, room bar,
            // node draw bar and node edit bar. All of them are added at once and render hides all
            // but the ones the current handler needs, so a handler switch within this panel needs
            // no reinflation.
            @Override
            Tag inflate(LayoutInflater inflater, final EnSketchEditToolbar toolbar) {
                View minibar = inflater.inflate(R.layout.sketch_toolbar_minibar, toolbar, false);
                toolbar.addView(minibar);
                EnTextView minibar_text = minibar.findViewById(R.id.sketch_toolbar_minibar_text);
                EnButton2 minibar_button = minibar.findViewById(R.id.sketch_toolbar_minibar_button);

                View measurementMinibar = inflater.inflate(R.layout.sketch_toolbar_measurement_minibar, toolbar, false);
                toolbar.addView(measurementMinibar);
                EnToggleBar measurementMinibarToggle = (EnToggleBar) measurementMinibar.findViewById(R.id.sketch_toolbar_measurement_minibar_toggle);
                EnTextView measurementMinibarText = measurementMinibar.findViewById(R.id.sketch_toolbar_measurement_minibar_text);

                LinearLayout root = (LinearLayout)inflater.inflate(R.layout.sketch_toolbar_edit_primary, toolbar, false);
                toolbar.addView(root);
                EnToolbarButton move = root.findViewById(R.id.sketch_toolbar_edit_primary_move);
                EnToolbarButton draw = root.findViewById(R.id.sketch_toolbar_edit_primary_draw);
                EnToolbarButton grid = root.findViewById(R.id.sketch_toolbar_edit_primary_grid);
                // Move installs a fresh MoveHandler on the sketch history, which also stores any
                // active draw handler for the draw button.
                move.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setHandler(new MoveHandler(toolbar.getSketch().drawable.history));
                    }
                });

                // Draw resumes the stored tool only when one is stored and no draw handler is
                // active now; tapping draw while already drawing, or with nothing stored, opens
                // the tool picker instead.
                draw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != toolbar.lastDrawHandler && 
                        !(toolbar.getHistory().getState().getHandler() instanceof DrawHandlerInterface)) {
                            // The stored handler is passed before the field is cleared; since the
                            // current handler is not a draw handler, setHandler leaves
                            // lastDrawHandler alone and the next line is what empties it.
                            toolbar.setHandler(toolbar.lastDrawHandler);
                            toolbar.lastDrawHandler = null;
                        } else {
                            toolbar.setState(State.picking_drawtool);
                        }
                    }
                });
                
                // Grid flips the drawable's grid flag and then re-renders explicitly so the grid
                // button's highlight follows the new flag.
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EnSketchViewDrawable drawable = toolbar.getSketch().drawable;
                        drawable.setGridVisible(!drawable.isGridVisible());
                        toolbar.render();
                    }
                });

                // Standard highlight bar with style, delete and done, shown by render for
                // EditHandlerInterface handlers and for EditMeasurementHandler.
                LinearLayout highlightStandardRoot = (LinearLayout)inflater.inflate(R.layout.sketch_toolbar_edit_highlight_standard, toolbar, false);
                toolbar.addView(highlightStandardRoot);
                // Style opens the style panel matching the handler in use: line, freehand, text,
                // measurement or arrow. Any other handler leaves the panel unchanged.
                highlightStandardRoot.findViewById(R.id.sketch_toolbar_highlight_standard_style).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StateHandler<?> handler = toolbar.getHistory().getState().getHandler();

                        if (handler instanceof EditLineHandler) {
                            toolbar.setState(State.editing_line);
                        } else if (handler instanceof EditFreehandHandler) {
                            toolbar.setState(State.editing_freehand);
                        } else if (handler instanceof EditTextHandler) {
                            toolbar.setState(State.editing_text);
                        } else if (handler instanceof EditMeasurementHandler) {
                            toolbar.setState(State.editing_measurement);
                        } else if (handler instanceof EditArrowHandler) {
                            toolbar.setState(State.editing_arrow);
                        }
                    }
                });

                // Delete acts only for handlers implementing EditHandlerInterface or for
                // EditMeasurementHandler, moving to a fresh MoveHandler through setHandlerNoFinish
                // instead of setHandler; other handlers ignore the click.
                highlightStandardRoot.findViewById(R.id.sketch_toolbar_highlight_standard_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StateHandler<?> handler = toolbar.getHistory().getState().getHandler();

                        if (handler instanceof EditHandlerInterface || handler instanceof EditMeasurementHandler) {
                            toolbar.setHandlerNoFinish(new MoveHandler(toolbar.getHistory()));
                        }
                    }
                });
                // Done ends editing by switching to MoveHandler through the normal setHandler
                // path.
                highlightStandardRoot.findViewById(R.id.sketch_toolbar_highlight_standard_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setHandler(new MoveHandler(toolbar.getHistory()));
                    }
                });


                // Room bar, shown only for EditRoomHandler; its ceiling, opening and wall height
                // controls are looked up and wired in the Tag constructor.
                LinearLayout editRoomRoot = (LinearLayout)inflater.inflate(R.layout.sketch_toolbar_edit_highlight_room, toolbar, false);
                toolbar.addView(editRoomRoot);
                // Room delete and done mirror the standard pair, delete using setHandlerNoFinish
                // and done using setHandler, both ending in move mode; unlike the standard delete,
                // no handler type is checked first.
                editRoomRoot.findViewById(R.id.sketch_toolbar_highlight_room_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setHandlerNoFinish(new MoveHandler(toolbar.getHistory()));
                    }
                });

                editRoomRoot.findViewById(R.id.sketch_toolbar_highlight_room_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setHandler(new MoveHandler(toolbar.getHistory()));
                    }
                });

                // Node bars get no listeners here: the draw bar is filled by
                // DrawNodeHandler.renderToolbar during render, and the edit bar is wired in the
                // Tag constructor.
                LinearLayout drawNodeRoot = (LinearLayout)inflater.inflate(R.layout.sketch_toolbar_node_primary, toolbar, false);
                toolbar.addView(drawNodeRoot);

                View editNodeRoot = inflater.inflate(R.layout.sketch_toolbar_node_highlight, toolbar, false);
                toolbar.addView(editNodeRoot);

                // Only the top-level views are passed in; the Tag constructor finds and wires the
                // room and node sub-controls itself.
                return new Tag(
                        toolbar,
                        minibar, minibar_text, minibar_button,
                        measurementMinibar, measurementMinibarToggle, measurementMinibarText,
                        root, move, draw, grid,
                        highlightStandardRoot,
                        editRoomRoot,
                        drawNodeRoot,
                        editNodeRoot
                );

            }

            // Shows exactly the sections the current handler needs: everything is hidden first,
            // then the first matching branch turns its sections back on. Branches are tested in
            // order, so a handler matching several types gets the earliest branch, and a handler
            // matching none leaves the panel empty.
            @Override
            void render(final EnSketchEditToolbar toolbar, Object t) {
                // Unset the backdrop click every time
                toolbar.getContainer().setOnBackdropClick(null);

                final Tag tag = (Tag)t;

                // The state is kept as well as its handler, because the room and measurement
                // handlers read their values from it.
                SketchState<?> state = toolbar.getHistory().getState();
                StateHandler<?> handler = state.getHandler();

                tag.minibar.setVisibility(View.GONE);
                tag.measurementMinibar.setVisibility(View.GONE);
                tag.root.setVisibility(View.GONE);
                tag.highlightStandardRoot.setVisibility(View.GONE);
                tag.editRoomRoot.setVisibility(View.GONE);
                tag.drawNodeRoot.setVisibility(View.GONE);
                tag.editNodeRoot.setVisibility(View.GONE);

                // The grid button follows the grid flag for every handler, though its bar is
                // visible only in the move and draw branches.
                tag.grid.setForceHighlight(toolbar.getSketch().drawable.isGridVisible());

                // Move mode: the main bar with move highlighted, and a fixed minibar hint with no
                // button.
                if (handler instanceof MoveHandler) {
                    tag.minibar.setVisibility(View.VISIBLE);
                    tag.root.setVisibility(View.VISIBLE);

                    tag.move.setForceHighlight(true);
                    tag.draw.setForceHighlight(false);

                    tag.minibar_text.setText(R.string.sketch_minibar_edit_move_text);
                    tag.minibar_button.setVisibility(View.GONE);
                } else if (handler instanceof DrawHandlerInterface) {
                    tag.minibar.setVisibility(View.VISIBLE);
                    tag.root.setVisibility(View.VISIBLE);

                    tag.move.setForceHighlight(false);
                    tag.draw.setForceHighlight(true);

                    DrawHandlerInterface dhandler = (DrawHandlerInterface)handler;
                    tag.minibar_text.setText(dhandler.getMinibarDescription(toolbar.getContext()));
                    tag.minibar_button.setVisibility(View.VISIBLE);
                    tag.minibar_button.setText(toolbar.getContext().getResources().getText(R.string.action_change_uppercase));
                    // The click listener is set again on every render, replacing whatever an
                    // earlier render attached to the same shared button.
                    tag.minibar_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toolbar.setState(State.picking_drawtool);
                        }
                    });
                } else if (handler instanceof EditHandlerInterface) {
                    tag.minibar.setVisibility(View.VISIBLE);
                    tag.highlightStandardRoot.setVisibility(View.VISIBLE);

                    final EditHandlerInterface ehandler = (EditHandlerInterface)handler;
                    tag.minibar_text.setText(ehandler.getMinibarDescription(toolbar.getContext()));
                    // The edit handler decides whether the minibar gets a button: a null label
                    // hides it, and any other label shows it and forwards clicks to the handler.
                    final String text = ehandler.getMinibarButton(toolbar.getContext());

                    if (text == null) {
                        tag.minibar_button.setVisibility(View.GONE);
                    } else {
                        tag.minibar_button.setVisibility(View.VISIBLE);
                        tag.minibar_button.setText(text);
                        tag.minibar_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The state is fetched at click time rather than captured at
                                // render, so the click acts on whatever state the history holds
                                // then.
                                ehandler.onMinibarButtonClick(toolbar.getHistory().getState());
                            }
                        });
                    }
                } else if (handler instanceof EditMeasurementHandler) {
                    // Measurement editing uses its own minibar with a toggle bar in place of the
                    // text minibar, next to the standard style, delete and done bar.
                    tag.measurementMinibar.setVisibility(View.VISIBLE);
                    tag.highlightStandardRoot.setVisibility(View.VISIBLE);

                    final EditMeasurementHandler mhandler = (EditMeasurementHandler)handler;
                    tag.measurementMinibarText.setText(mhandler.getMinibarDescription(toolbar.getContext()));

                    // Labels and direction come from the handler for the current state; the same
                    // info object is handed back to the handler together with the selected index.
                    final SketchMeasurement.ButtonInfo info = mhandler.getMinibarButtonInfo(toolbar.getContext(), toolbar.getHistory().getState());

                    tag.measurementMinibarToggle.setVisibility(View.VISIBLE);
                    tag.measurementMinibarToggle.setButtons(info.labels, info.direction);
                    tag.measurementMinibarToggle.setListener(new EnToggleBar.OnSelected() {
                        @Override
                        public void onSelected(int selection, JSONObject button) {
                            mhandler.onMinibarButtonClick(selection, toolbar.getHistory().getState(), info);
                        }
                    });
                } else if (handler instanceof EditRoomHandler) {
                    // Room editing shows only the room bar; the two highlights and the slider
                    // position come from the handler's reading of the current state.
                    tag.editRoomRoot.setVisibility(View.VISIBLE);
                    tag.measurementMinibar.setVisibility(View.GONE);

                    EditRoomHandler rhandler = (EditRoomHandler)handler;
                    tag.editRoomCeiling.setForceHighlight(rhandler.isShowingCeiling(state));
                    tag.editRoomOpening.setForceHighlight(rhandler.isAddingOpening(state));
                    // The maximum is set before the progress so the progress is clamped against
                    // 0..20 and not the slider's earlier maximum. Because this progress is set
                    // from code, the slider listener sees fromUser false and does not write it
                    // back.
                    tag.editRoomWallHeight.setMax(WALL_HEIGHT_PROGRESS_MAX);
                    tag.editRoomWallHeight.setProgress(wallHeightProgress(rhandler.getWallHeightMultiple(state)));
                } else if (handler instanceof DrawNodeHandler) {
                    tag.minibar.setVisibility(View.VISIBLE);
                    // The hint depends on the container's layer selector: the photos and moisture
                    // layers each have a text, and any other selection keeps whatever text the
                    // minibar showed before.
                    int selected = tag.toolbar.getContainer().getLayerSelector().getSelection();

                    if(selected == EnToggleBar.Layers.photos.ordinal()) {
                        tag.minibar_text.setText(toolbar.getContext().getResources().getString(R.string.sketch_minibar_node_move_text));
                    } else if(selected == EnToggleBar.Layers.moisture.ordinal()) {
                        tag.minibar_text.setText(toolbar.getContext().getResources().getString(R.string.sketch_minibar_node_moisture_text));
                    }

                    tag.minibar_button.setVisibility(View.GONE);
                    // The node draw bar is made visible and then filled by DrawNodeHandler itself.
                    tag.drawNodeRoot.setVisibility(View.VISIBLE);
                    ((DrawNodeHandler)handler).renderToolbar(toolbar, tag.drawNodeRoot);
                } else if (handler instanceof EditNodeHandler) {
                    tag.minibar.setVisibility(View.VISIBLE);
                    tag.minibar_text.setText(toolbar.getContext().getResources().getString(R.string.drag_object_to_reposition));
                    tag.minibar_button.setVisibility(View.GONE);
                    tag.editNodeRoot.setVisibility(View.VISIBLE);

                    EditNodeHandler nhandler = (EditNodeHandler)handler;
                    // The view-photos button is shown only for photo nodes; its click handler
                    // checks the same condition again before firing.
                    tag.editNodeViewPhotos.setVisibility(nhandler.getNode().isPhotoNode() ? View.VISIBLE : View.GONE);
                }
            }

            // Converts a wall height multiple to slider progress by multiplying by 10 and
            // rounding, clamped to 0..20. For example 1.37 gives round(13.7) = 14, 2.5 gives 25
            // and is clamped to 20, and a negative multiple gives 0.
            private int wallHeightProgress (float wallHeightMultiple) {
                return Math.max(0, (Math.min(WALL_HEIGHT_PROGRESS_MAX, Math.round((float)WALL_HEIGHT_PROGRESS_MAX / 2f * wallHeightMultiple))));
            }

            // Inverse of wallHeightProgress: progress divided by 10, clamped to 0..2. Progress 14
            // gives 1.4, so a multiple of 1.37 shown on the slider and committed unchanged is
            // stored as 1.4.
            private float wallHeightMultiple (int wallHeightProgress) {
                return Math.max(0f, Math.min(2f, wallHeightProgress / ((float)WALL_HEIGHT_PROGRESS_MAX / 2f)));
            }

            // Holds the primary panel's views and the listeners for the room and node controls; an
            // enum constant is shared by every toolbar, so references to one toolbar and its views
            // live in this holder.
            class Tag {
                final EnSketchEditToolbar toolbar;

                final View minibar;
                final EnTextView minibar_text;
                final EnButton2 minibar_button;

                final View measurementMinibar;
                final EnToggleBar measurementMinibarToggle;
                final EnTextView measurementMinibarText;

                final View root;
                final EnToolbarButton move;
                final EnToolbarButton draw;
                final EnToolbarButton grid;

                final View highlightStandardRoot;

                final View editRoomRoot;
                final EnToolbarButton editRoomCeiling;
                final EnToolbarButton editRoomOpening;
                final SeekBar editRoomWallHeight;

                final LinearLayout drawNodeRoot;

                final View editNodeRoot;
                final View editNodeViewPhotos;

                Tag (EnSketchEditToolbar toolbar,
                     View minibar, EnTextView minibar_text, EnButton2 minibar_button,
                     View measurementMinibar, EnToggleBar measurementMinibarToggle, EnTextView measurementMinibarText,
                     View root, EnToolbarButton move, EnToolbarButton draw, EnToolbarButton grid,
                     View highlightStandardRoot,
                     View editRoomRoot,
                     LinearLayout drawNodeRoot,
                     View editNodeRoot) {
                    this.toolbar = toolbar;

                    this.minibar = minibar;
                    this.minibar_text = minibar_text;
                    this.minibar_button = minibar_button;

                    this.measurementMinibar = measurementMinibar;
                    this.measurementMinibarToggle = measurementMinibarToggle;
                    this.measurementMinibarText = measurementMinibarText;

                    this.root = root;
                    this.move = move;
                    this.draw = draw;
                    this.grid = grid;

                    this.highlightStandardRoot = highlightStandardRoot;

                    this.editRoomRoot = editRoomRoot;
                    // Field initializers run before the constructor body in Java, so the listener
                    // fields declared below are already non-null when they are attached here.
                    this.editRoomCeiling = editRoomRoot.findViewById(R.id.sketch_toolbar_highlight_room_ceiling);
                    this.editRoomCeiling.setOnClickListener(this.onEditRoomCeilingClick);
                    this.editRoomOpening = editRoomRoot.findViewById(R.id.sketch_toolbar_highlight_room_opening);
                    this.editRoomOpening.setOnClickListener(this.onEditRoomOpeningClick);
                    this.editRoomWallHeight = editRoomRoot.findViewById(R.id.sketch_toolbar_highlight_room_wallHeight);
                    this.editRoomWallHeight.setOnSeekBarChangeListener(this.onEditRoomWallHeightChange);

                    this.drawNodeRoot = drawNodeRoot;

                    this.editNodeRoot = editNodeRoot;
                    // The view-photos button is kept so render can show or hide it, and is looked
                    // up again to attach its click listener.
                    this.editNodeViewPhotos = editNodeRoot.findViewById(R.id.sketch_toolbar_node_highlight_view);
                    editNodeRoot.findViewById(R.id.sketch_toolbar_node_highlight_view).setOnClickListener(this.onEditNodeViewClick);
                    editNodeRoot.findViewById(R.id.sketch_toolbar_node_highlight_done).setOnClickListener(this.onEditNodeDoneClick);
                }

                /**
                 * Forwards to the room handler's toggleOpening with the current state; does
                 * nothing if the current handler is no longer a room editor.
                 */
                private android.view.View.OnClickListener onEditRoomOpeningClick = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        if (handler instanceof EditRoomHandler) {
                            EditRoomHandler rhandler = (EditRoomHandler)handler;
                            rhandler.toggleOpening(state);
                        }
                    }
                };

                /**
                 * Forwards to the room handler's toggleCeiling with the current state; does
                 * nothing if the current handler is no longer a room editor.
                 */
                private android.view.View.OnClickListener onEditRoomCeilingClick = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        if (handler instanceof EditRoomHandler) {
                            EditRoomHandler rhandler = (EditRoomHandler)handler;
                            rhandler.toggleCeiling(state);
                        }
                    }
                };

                /**
                 * Wall height slider: while a finger is down each user move only sets a preview
                 * through overrideWallHeightMultiple; on release the override is cleared with null
                 * and the final multiple is stored with setWallHeightMultiple. Changes not made by
                 * the user, such as render setting the progress, are ignored.
                 */
                private SeekBar.OnSeekBarChangeListener onEditRoomWallHeightChange = new SeekBar.OnSeekBarChangeListener() {
                    // True between start and stop of a touch drag; it decides whether update
                    // previews or stores.
                    boolean isTouching = false;
                    // Last progress the user dragged to. It is taken from the slider when a touch
                    // starts, so a release with no user change in between applies the shown value.
                    int lastProgress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // A user change arriving outside a touch drag finds isTouching false and
                        // is stored at once.
                        if (fromUser) {
                            this.lastProgress = progress;
                            this.update();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        this.isTouching = true;
                        this.lastProgress = seekBar.getProgress();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The flag is cleared before update so update takes the storing branch,
                        // applying the last dragged progress.
                        this.isTouching = false;
                        this.update();
                    }

                    void update () {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        if (handler instanceof EditRoomHandler) {
                            EditRoomHandler rhandler = (EditRoomHandler)handler;
                            // For example a progress of 7 gives a multiple of 0.7, and 20 gives
                            // 2.0.
                            float wallHeight = wallHeightMultiple(this.lastProgress);

                            if (this.isTouching) {
                                rhandler.overrideWallHeightMultiple(state, wallHeight);
                            } else {
                                // Storing step: the preview override is removed, then the same
                                // multiple is written with setWallHeightMultiple.
                                rhandler.overrideWallHeightMultiple(state, null);
                                rhandler.setWallHeightMultiple(state, wallHeight);
                            }
                        }
                    }
                };

                /**
                 * Raises a history event named "node:" plus the node's namespace plus ":click",
                 * carrying the node's data, but only for photo nodes and only while a node editor
                 * is current.
                 */
                private android.view.View.OnClickListener onEditNodeViewClick = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        if (handler instanceof EditNodeHandler) {
                            EditNodeHandler nhandler = (EditNodeHandler)handler;
                            if(nhandler.getNode().isPhotoNode()) {
                                toolbar.getHistory().trigger("node:" + nhandler.getNode().getNamespace() + ":click", nhandler.getNode().getData());
                            }
                        }
                    }
                };

                /**
                 * Done asks the node editor which handler comes next; if the node editor is no
                 * longer current it falls back to a fresh MoveHandler.
                 */
                private android.view.View.OnClickListener onEditNodeDoneClick = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        if (handler instanceof EditNodeHandler) {
                            EditNodeHandler nhandler = (EditNodeHandler)handler;
                            toolbar.setHandler(nhandler.getDoneHandler());
                        } else {
                            toolbar.setHandler(new MoveHandler(toolbar.getSketch().drawable.history));
                        }
                    }
                };
            }
        },
        //endregion

        //region Drawtool Picker (when clicking "draw" from Edit Mode)
        picking_drawtool {
            // Tool picker: line, freehand, text, measurement and arrow open their style panels
            // first, while room installs DrawRoomHandler at once. Close and backdrop taps return
            // to the primary panel without touching the handler.
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_picker, toolbar, false);
                toolbar.addView(drawtool);

                // The tag carries only the close listener, shared by the close button and, through
                // render, the container backdrop.
                Tag tag = new Tag(toolbar);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_picker_close).setOnClickListener(tag.onClose);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_picker_line).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setState(State.drawing_line);
                    }
                });

                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_picker_freehand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setState(State.drawing_freehand);
                    }
                });

                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_picker_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setState(State.drawing_text);
                    }
                });

                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_picker_room).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Room needs no style choice, so its handler is installed straight from
                        // the picker.
                        toolbar.setHandler(new DrawRoomHandler(toolbar.getHistory()));
                    }
                });

                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_picker_measurement).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setState(State.drawing_measurement);
                    }
                });

                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_picker_arrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setState(State.drawing_arrow);
                    }
                });

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;

                // The primary panel clears the backdrop click, while the picker sets it to close,
                // so tapping outside acts like the close button.
                toolbar.getContainer().setOnBackdropClick(tag.onClose);

            }

            class Tag {
                final EnSketchEditToolbar toolbar;

                Tag (EnSketchEditToolbar toolbar) {
                    this.toolbar = toolbar;
                }

                View.OnClickListener onClose = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setState(State.primary);
                    }
                };
            }
        },
        //endregion

        //region Drawtool Detail (when clicking on the drawtool type)
        drawing_line {
            // Style panel for a new line: fill and stroke pickers get their options and label
            // listeners, and saving builds a DrawLineHandler with a path paint made from the
            // chosen stroke and fill.
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_line, toolbar, false);
                toolbar.addView(drawtool);
                EnTextView fillValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_fillValue);
                EnSketchColorPicker fillPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_fillPicker);
                this.createPathFillColorOptions(fillPicker, fillValue);
                EnTextView strokeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_strokeValue);
                EnSketchColorPicker strokePicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_strokePicker);
                this.createPathStrokeColorOptions(strokePicker, strokeValue);

                // Save is wired to the button here and, through render, to the backdrop, so
                // tapping outside the panel also starts drawing with the chosen colors.
                Tag tag = new Tag(toolbar, fillPicker, strokePicker);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchColorPicker fill;
                final EnSketchColorPicker stroke;

                Tag (EnSketchEditToolbar toolbar, EnSketchColorPicker fill, EnSketchColorPicker stroke) {
                    this.toolbar = toolbar;
                    this.fill = fill;
                    this.stroke = stroke;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setHandler also stores the handler being left if it was a draw handler
                        // and returns to the primary panel, whose minibar then describes the new
                        // tool.
                        toolbar.setHandler(new DrawLineHandler(
                                toolbar.getHistory(),
                                SerializablePathPaint.create(
                                        toolbar.getContext(),
                                        Tag.this.stroke.getSelected(),
                                        Tag.this.fill.getSelected()
                                )
                        ));
                    }
                };
            }
        },
        /**
         * Same as drawing_line but with the freehand layout ids, and saving starts freehand
         * drawing through DrawFreehandHandler.
         */
        drawing_freehand {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_freehand, toolbar, false);
                toolbar.addView(drawtool);

                EnTextView fillValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_fillValue);
                EnSketchColorPicker fillPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_fillPicker);
                this.createPathFillColorOptions(fillPicker, fillValue);

                EnTextView strokeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_strokeValue);
                EnSketchColorPicker strokePicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_strokePicker);
                this.createPathStrokeColorOptions(strokePicker, strokeValue);

                Tag tag = new Tag(toolbar, fillPicker, strokePicker);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchColorPicker fill;
                final EnSketchColorPicker stroke;

                Tag (EnSketchEditToolbar toolbar, EnSketchColorPicker fill, EnSketchColorPicker stroke) {
                    this.toolbar = toolbar;
                    this.fill = fill;
                    this.stroke = stroke;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The paint factory takes stroke before fill, the reverse of the order the
                        // pickers are set up in inflate.
                        toolbar.setHandler(new DrawFreehandHandler(
                                toolbar.getHistory(),
                                SerializablePathPaint.create(
                                        toolbar.getContext(),
                                        Tag.this.stroke.getSelected(),
                                        Tag.this.fill.getSelected()
                                )
                        ));
                    }
                };
            }
        },
        /**
         * Style panel for new text: a size picker starting at normal and a text color picker,
         * saved into a DrawTextHandler.
         */
        drawing_text {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_text, toolbar, false);
                toolbar.addView(drawtool);

                EnTextView sizeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_sizeValue);
                EnSketchTextSizePicker sizePicker = (EnSketchTextSizePicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_sizePicker);
                // Keeps the size label in step with the picker by showing the chosen size's
                // description.
                sizePicker.setOnTextSizeChangedListener(new EnSketchTextSizePicker.OnTextSizeChanged() {
                    @Override
                    public void onTextSizeChanged(SerializableTextPaint.TextSize size) {
                        sizeValue.setText(size.getDescription(toolbar.getContext()));
                    }
                });
                sizePicker.setSelected(SerializableTextPaint.TextSize.normal);

                EnTextView colorValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_colorValue);
                EnSketchColorPicker colorPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_colorPicker);
                this.createTextColorOptions(colorPicker);
                // createTextColorOptions sets no listener, so this one updates the color label and
                // also tints the size picker with the chosen option's fillColor.
                colorPicker.setColorChangeListener(new EnSketchColorPicker.OnColorChanged() {
                    @Override
                    public void onColorChanged(EnSketchColorPicker.ColorOption option) {
                        colorValue.setText(option.description);
                        sizePicker.setHighlightColor(option.fillColor);
                    }
                });

                Tag tag = new Tag(toolbar, sizePicker, colorPicker);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchTextSizePicker size;
                final EnSketchColorPicker color;

                Tag (EnSketchEditToolbar toolbar, EnSketchTextSizePicker size, EnSketchColorPicker color) {
                    this.toolbar = toolbar;
                    this.size = size;
                    this.color = color;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second paint color is fixed to transparent; only the text color and
                        // the size come from the pickers.
                        toolbar.setHandler(new DrawTextHandler(
                                toolbar.getHistory(),
                                SerializableTextPaint.create(
                                        toolbar.getContext(),
                                        Tag.this.color.getSelected(),
                                        Color.TRANSPARENT,
                                        Tag.this.size.getSelected()
                                )
                        ));
                    }
                };
            }
        },
        /**
         * Style panel for a new measurement, built like the text panel; saving creates a
         * DrawMeasurementHandler with the chosen color and size.
         */
        drawing_measurement {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_measurement, toolbar, false);
                toolbar.addView(drawtool);

                EnTextView sizeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_sizeValue);
                EnSketchTextSizePicker sizePicker = (EnSketchTextSizePicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_sizePicker);
                sizePicker.setOnTextSizeChangedListener(new EnSketchTextSizePicker.OnTextSizeChanged() {
                    @Override
                    public void onTextSizeChanged(SerializableTextPaint.TextSize size) {
                        sizeValue.setText(size.getDescription(toolbar.getContext()));
                    }
                });
                // Like the text panel, a new measurement starts at normal size.
                sizePicker.setSelected(SerializableTextPaint.TextSize.normal);

                EnTextView colorValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_colorValue);
                EnSketchColorPicker colorPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_colorPicker);
                this.createTextColorOptions(colorPicker);
                colorPicker.setColorChangeListener(new EnSketchColorPicker.OnColorChanged() {
                    @Override
                    public void onColorChanged(EnSketchColorPicker.ColorOption option) {
                        colorValue.setText(option.description);
                        sizePicker.setHighlightColor(option.fillColor);
                    }
                });

                Tag tag = new Tag(toolbar, sizePicker, colorPicker);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchTextSizePicker size;
                final EnSketchColorPicker color;

                Tag (EnSketchEditToolbar toolbar, EnSketchTextSizePicker size, EnSketchColorPicker color) {
                    this.toolbar = toolbar;
                    this.size = size;
                    this.color = color;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // New measurements always start with right placement; placement can only
                        // be changed later through the editing_measurement panel's dialog.
                        toolbar.setHandler(new DrawMeasurementHandler(
                                toolbar.getHistory(),
                                Tag.this.color.getSelected(),
                                Tag.this.size.getSelected(),
                                SketchMeasurement.Placement.right
                        ));
                    }
                };
            }
        },
        /**
         * Arrow style panel with one color picker that reuses the stroke color list; saving
         * creates a DrawArrowHandler with that color.
         */
        drawing_arrow {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_arrow, toolbar, false);
                toolbar.addView(drawtool);
                EnTextView colorValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_arrow_colorValue);
                EnSketchColorPicker colorPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_arrow_colorPicker);
                this.createPathStrokeColorOptions(colorPicker, colorValue);

                Tag tag = new Tag(toolbar, colorPicker);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_arrow_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchColorPicker color;

                Tag (EnSketchEditToolbar toolbar, EnSketchColorPicker color) {
                    this.toolbar = toolbar;
                    this.color = color;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.setHandler(new DrawArrowHandler(
                                toolbar.getHistory(),
                                Tag.this.color.getSelected()
                        ));
                    }
                };
            }
        },
        //endregion

        //region Sketch Object Editor (when clicking the style button on a sketch object e.g. edit line, text, etc.)
        editing_line {
            // Uses the drawing_line layout, but presets the colors of the line being edited and
            // relabels the title and save button; saving rewrites that line's paint instead of
            // installing a new handler.
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_line, toolbar, false);
                toolbar.addView(drawtool);

                EnTextView fillValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_fillValue);
                EnSketchColorPicker fillPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_fillPicker);
                this.createPathFillColorOptions(fillPicker, fillValue);

                EnTextView strokeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_strokeValue);
                EnSketchColorPicker strokePicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_strokePicker);
                this.createPathStrokeColorOptions(strokePicker, strokeValue);

                // The handler is read while inflating, so the pickers reflect the line that was
                // selected when the style button was pressed; with any other handler the pickers
                // keep their initial selection.
                SketchState<?> state = toolbar.getHistory().getState();
                StateHandler<?> handler = state.getHandler();

                if (handler instanceof EditLineHandler) {
                    EditLineHandler lhandler = (EditLineHandler)handler;
                    fillPicker.setSelected(lhandler.getFillColor(state), 0);
                    strokePicker.setSelected(lhandler.getStrokeColor(state), 0);
                }

                ((EnTextView)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_title)).setText("Edit Line Options");
                ((EnButton2)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_save)).setText("Save Line");

                // The tag keeps the two pickers so save can read their selections at click time.
                Tag tag = new Tag(toolbar, fillPicker, strokePicker);
                ((EnButton2)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_line_save)).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchColorPicker fill;
                final EnSketchColorPicker stroke;

                Tag (EnSketchEditToolbar toolbar, EnSketchColorPicker fill, EnSketchColorPicker stroke) {
                    this.toolbar = toolbar;
                    this.fill = fill;
                    this.stroke = stroke;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        // Saving applies only while the line editor is still current; otherwise
                        // the click does nothing and the panel stays open.
                        if (handler instanceof EditLineHandler) {
                            EditLineHandler lhandler = (EditLineHandler)handler;
                            lhandler.replacePaint(state, Tag.this.stroke.getSelected(), Tag.this.fill.getSelected());
                            // setState rather than setHandler: the line editor stays the active
                            // handler and the primary panel shows its highlight bar again.
                            toolbar.setState(State.primary);
                        }
                    }
                };
            }
        },
        /**
         * Freehand counterpart of editing_line, presetting and rewriting the shape's paint through
         * EditFreehandHandler.
         */
        editing_freehand {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_freehand, toolbar, false);
                toolbar.addView(drawtool);

                EnTextView fillValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_fillValue);
                EnSketchColorPicker fillPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_fillPicker);
                this.createPathFillColorOptions(fillPicker, fillValue);

                EnTextView strokeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_strokeValue);
                EnSketchColorPicker strokePicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_strokePicker);
                this.createPathStrokeColorOptions(strokePicker, strokeValue);

                SketchState<?> state = toolbar.getHistory().getState();
                StateHandler<?> handler = state.getHandler();

                // Presets fill and stroke only when a freehand editor is current.
                if (handler instanceof EditFreehandHandler) {
                    EditFreehandHandler fhandler = (EditFreehandHandler)handler;
                    fillPicker.setSelected(fhandler.getFillColor(state), 0);
                    strokePicker.setSelected(fhandler.getStrokeColor(state), 0);
                }

                ((EnTextView)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_title)).setText("Edit Freehand Options");
                ((EnButton2)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_save)).setText("Save Freehand Shape");

                Tag tag = new Tag(toolbar, fillPicker, strokePicker);
                ((EnButton2)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_freehand_save)).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchColorPicker fill;
                final EnSketchColorPicker stroke;

                Tag (EnSketchEditToolbar toolbar, EnSketchColorPicker fill, EnSketchColorPicker stroke) {
                    this.toolbar = toolbar;
                    this.fill = fill;
                    this.stroke = stroke;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        // Saving applies only while the freehand editor is still current, then
                        // returns to the primary panel with that editor still active.
                        if (handler instanceof EditFreehandHandler) {
                            EditFreehandHandler fhandler = (EditFreehandHandler)handler;
                            fhandler.replacePaint(state, Tag.this.stroke.getSelected(), Tag.this.fill.getSelected());
                            toolbar.setState(State.primary);
                        }
                    }
                };
            }
        },
        /**
         * Text style panel: a read-only text field that opens an editor dialog, plus size and
         * color pickers preset from the text being edited; saving replaces text, size and color in
         * one call.
         */
        editing_text {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_text_style, toolbar, false);
                toolbar.addView(drawtool);

                EnEditText editor = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_style_editorEditText);
                // With no key listener, no cursor and no focus on touch, tapping the field cannot
                // raise the keyboard; its click listener opens the dialog instead.
                editor.setKeyListener(null);
                editor.setCursorVisible(false);
                editor.setFocusableInTouchMode(false);

                EnTextView sizeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_style_sizeValue);
                EnSketchTextSizePicker sizePicker = (EnSketchTextSizePicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_style_sizePicker);
                sizePicker.setOnTextSizeChangedListener(new EnSketchTextSizePicker.OnTextSizeChanged() {
                    @Override
                    public void onTextSizeChanged(SerializableTextPaint.TextSize size) {
                        sizeValue.setText(size.getDescription(toolbar.getContext()));
                    }
                });

                EnTextView colorValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_style_colorValue);
                EnSketchColorPicker colorPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_style_colorPicker);
                this.createTextColorOptions(colorPicker);
                colorPicker.setColorChangeListener(new EnSketchColorPicker.OnColorChanged() {
                    @Override
                    public void onColorChanged(EnSketchColorPicker.ColorOption option) {
                        colorValue.setText(option.description);
                        sizePicker.setHighlightColor(option.fillColor);
                    }
                });

                SketchState<?> state = toolbar.getHistory().getState();
                StateHandler<?> handler = state.getHandler();

                // Presets are applied only when a text editor is current; unlike drawing_text
                // there is no fallback to the normal size.
                if (handler instanceof EditTextHandler) {
                    EditTextHandler thandler = (EditTextHandler)handler;
                    editor.setText(thandler.getText(state));
                    sizePicker.setSelected(thandler.getSize(state));
                    colorPicker.setSelected(thandler.getColor(state), 0);
                }

                Tag tag = new Tag(
                        toolbar,
                        editor,
                        sizePicker, colorPicker
                );

                // The listeners are fields of the Tag, so they can be attached only after it is
                // built.
                editor.setOnClickListener(tag.onEdit);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_text_style_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnEditText editor;
                final EnSketchTextSizePicker size;
                final EnSketchColorPicker color;

                Tag (EnSketchEditToolbar toolbar, EnEditText editor, EnSketchTextSizePicker size, EnSketchColorPicker color) {
                    this.toolbar = toolbar;
                    this.editor = editor;
                    this.size = size;
                    this.color = color;
                }

                /**
                 * Opens the text dialog titled with the add-text string and seeded with the
                 * field's current text. Only the field changes when the dialog's deferred
                 * resolves; the sketch text changes on save.
                 */
                View.OnClickListener onEdit = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchTextEditorDialog dialog = SketchTextEditorDialog.newInstance(
                                Tag.this.toolbar.getContext().getString(R.string.sketch_add_text),
                                Tag.this.editor.getText().toString()
                        );

                        dialog.deferred.done(new Deferred.Callback<String>() {
                            @Override
                            public void call(String text) {
                                Tag.this.editor.setText(text);
                            }
                        });

                        // The dialog is shown through the history rather than from this view
                        // directly.
                        Tag.this.toolbar.getHistory().showDialog(dialog);
                    }
                };

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        if (handler instanceof EditTextHandler) {
                            EditTextHandler thandler = (EditTextHandler)handler;
                            // Text, size and color are all read from the controls at click time,
                            // so dialog edits and picker changes are applied together.
                            thandler.replace(
                                    state,
                                    Tag.this.editor.getText().toString(),
                                    Tag.this.size.getSelected(),
                                    Tag.this.color.getSelected()
                            );
                            // Returns to the primary panel only after a successful replace; with
                            // another handler current the panel stays open.
                            toolbar.setState(State.primary);
                        }
                    }
                };

            }
        },
        /**
         * Measurement style panel: like editing_text, but the dialog also edits placement and
         * receives the measurement's endpoints, and the presets are applied in the Tag
         * constructor.
         */
        editing_measurement {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_measurement_style, toolbar, false);
                toolbar.addView(drawtool);

                EnEditText editor = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_style_editorEditText);
                // Same read-only setup as the text panel, so taps on the field open the
                // measurement dialog.
                editor.setKeyListener(null);
                editor.setCursorVisible(false);
                editor.setFocusableInTouchMode(false);

                EnTextView sizeValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_style_sizeValue);
                EnSketchTextSizePicker sizePicker = (EnSketchTextSizePicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_style_sizePicker);
                sizePicker.setOnTextSizeChangedListener(new EnSketchTextSizePicker.OnTextSizeChanged() {
                    @Override
                    public void onTextSizeChanged(SerializableTextPaint.TextSize size) {
                        sizeValue.setText(size.getDescription(toolbar.getContext()));
                    }
                });

                EnTextView colorValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_style_colorValue);
                EnSketchColorPicker colorPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_style_colorPicker);
                this.createTextColorOptions(colorPicker);
                colorPicker.setColorChangeListener(new EnSketchColorPicker.OnColorChanged() {
                    @Override
                    public void onColorChanged(EnSketchColorPicker.ColorOption option) {
                        colorValue.setText(option.description);
                        sizePicker.setHighlightColor(option.fillColor);
                    }
                });

                // The Tag constructor presets the field and pickers from the current measurement,
                // after the picker listeners above have been attached.
                Tag tag = new Tag(
                        toolbar,
                        editor,
                        sizePicker, colorPicker
                );

                editor.setOnClickListener(tag.onEdit);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_measurement_style_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnEditText editor;
                final EnSketchTextSizePicker size;
                final EnSketchColorPicker color;

                /**
                 * Endpoints and placement copied from the measurement when the panel opens; the
                 * endpoints are only passed to the dialog, while placement can be changed by the
                 * dialog and is saved.
                 */
                final PointF start;
                final PointF end;
                SketchMeasurement.Placement placement;

                Tag (EnSketchEditToolbar toolbar, EnEditText editor, EnSketchTextSizePicker size, EnSketchColorPicker color) {
                    this.toolbar = toolbar;
                    this.editor = editor;
                    this.size = size;
                    this.color = color;

                    SketchState<?> state = toolbar.getHistory().getState();
                    StateHandler<?> handler = state.getHandler();

                    // With a measurement editor current, text, size, color, endpoints and
                    // placement are all taken from the current state.
                    if (handler instanceof EditMeasurementHandler) {
                        EditMeasurementHandler mhandler = (EditMeasurementHandler)handler;
                        editor.setText(mhandler.getText(state));
                        size.setSelected(mhandler.getSize(state));
                        color.setSelected(mhandler.getColor(state), 0);

                        this.start = mhandler.getStart(state);
                        this.end = mhandler.getEnd(state);
                        this.placement = mhandler.getPlacement(state);
                    } else {
                        // No measurement editor: the endpoints stay null and placement defaults to
                        // left.
                        this.start = null;
                        this.end = null;
                        this.placement = SketchMeasurement.Placement.left;
                    }
                }

                /**
                 * Opens the measurement dialog with the current text, placement and endpoints;
                 * when it resolves, the field and the placement kept here are updated, but nothing
                 * reaches the sketch until save.
                 */
                View.OnClickListener onEdit = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchMeasurementEditorDialog dialog = SketchMeasurementEditorDialog.newInstance(
                                Tag.this.editor.getText().toString(),
                                Tag.this.placement,
                                Tag.this.start,
                                Tag.this.end
                        );

                        dialog.deferred.done(new Deferred.Callback<SketchMeasurementEditorDialog.Value>() {
                            @Override
                            public void call(SketchMeasurementEditorDialog.Value value) {
                                Tag.this.editor.setText(value.text);
                                Tag.this.placement = value.placement;
                            }
                        });

                        Tag.this.toolbar.getHistory().showDialog(dialog);
                    }
                };

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        if (handler instanceof EditMeasurementHandler) {
                            EditMeasurementHandler whandler = (EditMeasurementHandler)handler;
                            // The placement passed here is the one kept in this tag, which the
                            // dialog may have changed since the panel opened.
                            whandler.replace(
                                    state,
                                    Tag.this.editor.getText().toString(),
                                    Tag.this.placement,
                                    Tag.this.size.getSelected(),
                                    Tag.this.color.getSelected()
                            );
                            // Returns to the primary panel only after the replace; with another
                            // handler current the click does nothing.
                            toolbar.setState(State.primary);
                        }
                    }
                };
            }
        },
        /**
         * Arrow counterpart of editing_line with a single color, preset from and saved back
         * through EditArrowHandler.
         */
        editing_arrow {
            @Override
            Tag inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar) {
                View drawtool = inflater.inflate(R.layout.sketch_toolbar_edit_drawtool_arrow, toolbar, false);
                toolbar.addView(drawtool);
                EnTextView colorValue = drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_arrow_colorValue);
                EnSketchColorPicker colorPicker = (EnSketchColorPicker)drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_arrow_colorPicker);
                this.createPathStrokeColorOptions(colorPicker, colorValue);

                SketchState<?> state = toolbar.getHistory().getState();
                StateHandler<?> handler = state.getHandler();

                // Presets the color only when an arrow editor is current.
                if (handler instanceof EditArrowHandler) {
                    EditArrowHandler ahandler = (EditArrowHandler)handler;
                    colorPicker.setSelected(ahandler.getColor(state), 0);
                }

                Tag tag = new Tag(toolbar, colorPicker);
                drawtool.findViewById(R.id.sketch_toolbar_edit_drawtool_arrow_save).setOnClickListener(tag.onSave);

                return tag;
            }

            @Override
            void render(EnSketchEditToolbar toolbar, Object t) {
                Tag tag = (Tag)t;
                toolbar.getContainer().setOnBackdropClick(tag.onSave);
            }

            class Tag {
                final EnSketchEditToolbar toolbar;
                final EnSketchColorPicker color;

                Tag (EnSketchEditToolbar toolbar, EnSketchColorPicker color) {
                    this.toolbar = toolbar;
                    this.color = color;
                }

                View.OnClickListener onSave = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchState<?> state = toolbar.getHistory().getState();
                        StateHandler<?> handler = state.getHandler();

                        // Saving applies only while the arrow editor is still current, then
                        // returns to the primary panel.
                        if (handler instanceof EditArrowHandler) {
                            EditArrowHandler ahandler = (EditArrowHandler)handler;
                            ahandler.replace(state, Tag.this.color.getSelected());
                            toolbar.setState(State.primary);
                        }
                    }
                };
            }
        };
        //endregion

        //region Drawtool Style Picker Stuff
        abstract Object inflate(LayoutInflater inflater, EnSketchEditToolbar toolbar);
        /**
         * Each constant inflates its views into the emptied toolbar and returns an opaque holder;
         * render receives that same holder on every refresh and casts it to the constant's own Tag
         * class.
         */
        abstract void render(EnSketchEditToolbar toolbar, Object t);

        /**
         * Adds five fill choices in this order: transparent, black, red, green, blue, and makes
         * the label show the selected option's description.
         */
        void createPathFillColorOptions (EnSketchColorPicker picker, final EnTextView valueLabel) {
            Resources res = picker.getContext().getResources();
            picker.addOption(new EnSketchColorPicker.ColorOption(Color.TRANSPARENT, Color.TRANSPARENT, res.getColor(R.color.enBlack), res.getString(R.string.sketch_fill_transparent)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enBlack), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_fill_black)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enRed), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_fill_red)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enGreen), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_fill_green)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enBlue), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_fill_blue)));
            picker.setColorChangeListener(new EnSketchColorPicker.OnColorChanged() {
                @Override
                public void onColorChanged(EnSketchColorPicker.ColorOption option) {
                    valueLabel.setText(option.description);
                }
            });
        }

        /**
         * Adds four stroke choices, black, red, green and blue, with no transparent option and the
         * same label wiring; the arrow panels reuse it for their color.
         */
        void createPathStrokeColorOptions (EnSketchColorPicker picker, final EnTextView valueLabel) {
            Resources res = picker.getContext().getResources();
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enBlack), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_black)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enRed), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_red)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enGreen), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_green)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enBlue), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_blue)));
            picker.setColorChangeListener(new EnSketchColorPicker.OnColorChanged() {
                @Override
                public void onColorChanged(EnSketchColorPicker.ColorOption option) {
                    valueLabel.setText(option.description);
                }
            });
        }

        /**
         * Adds five text colors: black, white, red, green and blue. No listener is set here
         * because the callers attach their own, which also tints the size picker.
         */
        void createTextColorOptions (EnSketchColorPicker picker) {
            Resources res = picker.getContext().getResources();
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enBlack), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_black)));
            // The white option is the only one whose second and third colors are black instead of
            // transparent and white.
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enWhite), res.getColor(R.color.enBlack), res.getColor(R.color.enBlack), res.getString(R.string.sketch_stroke_white)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enRed), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_red)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enGreen), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_green)));
            picker.addOption(new EnSketchColorPicker.ColorOption(res.getColor(R.color.enBlue), Color.TRANSPARENT, res.getColor(R.color.enWhite), res.getString(R.string.sketch_stroke_blue)));
        }
        //endregion
    }
    //endregion
}
