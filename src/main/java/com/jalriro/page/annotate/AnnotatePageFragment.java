package com.jalriro.page.annotate;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.adapter.AutoCompleteAdapter;
import com.jalriro.adapter.JSONArrayAdapter;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.pictureviewer.PictureViewerFragment;
import com.jalriro.ui.EnAutoCompleteTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AnnotatePage
 */
public class AnnotatePageFragment extends PictureViewerFragment implements TextView.OnEditorActionListener {

    // Logging
    private static final String TAG = "AnnotatePageFragment";

    // Constants
    private static final String FILTER = "name";
    /**
     * Triggered from the keyboard's done action; the values sent are always the serialized inputs.
     */
    private static final String TRIGGER_DONE = "done";

    // JSON constants
    private static final String INPUT_TEXT = "text";
    private static final String INPUT_COMPLETION = "completion";
    private static final String SPEC_CONTENT_TYPE = "content_type";
    private static final String SPEC_ASIDE_TYPE = "type";

    // Any input EventLoop thunks that are on this view
    ArrayList<Thunk> thunks_to_dispose = new ArrayList<Thunk>();

    // Layout
    TableLayout input_layout;

    // Specified attributes
    JSONArray spec_inputs = null;
    /**
     * Autocomplete data is kept per input index so it can be reapplied when the rows are rebuilt.
     */
    SparseArray<JSONArray> spec_autocomplete = new SparseArray<JSONArray>();
    /**
     * Starts true, so the default appear handling is skipped and the first input is focused until
     * the page reports otherwise.
     */
    boolean keyboard_up = true;

    // Focus
    private View input_to_focus = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_annotate, container, false);

        // Find objects
        input_layout = (TableLayout)root.findViewById(R.id.page_annotate_inputs);

        // Setup
        updateInputs();

        // Inflate super class
        return super.onCreateView(inflater, container, savedInstanceState, root);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear
        input_layout = null;
        input_to_focus = null;
    }

    @Override
    public void onAppear(Jalriro activity) {
        // Only run the default appear handling when the keyboard is not up
        if(!keyboard_up) {
            // With the keyboard expected up, the default appear handling is skipped; only the
            // input focus from onResume applies.
            super.onAppear(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus on the specified input, if we have one
        if(input_to_focus != null) {
            input_to_focus.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED raises the keyboard even though focus was requested in code and not by a
            // touch.
            imm.showSoftInput(input_to_focus, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On done trigger that event
        triggerEvent(TRIGGER_DONE, null);
        return true;
    }

    /** Serializes all current inputs */
    public JSONArray serialize() {
        JSONArray values = new JSONArray();

        // Loop through each input
        for(int i = 0; i < spec_inputs.length(); i++) {
            // Get input
            EnAutoCompleteTextView input = (EnAutoCompleteTextView)(input_layout.getChildAt(i).getTag());

            // Create object value
            JSONObject input_value = new JSONObject();

            // A JSON error drops the remaining keys of this input only; its object is still added,
            // so indexes stay aligned with the inputs.
            try {
                // Get its text
                InputMode mode = (InputMode)input.getTag(R.id.page_annotate_input_mode);
                input_value.put(INPUT_TEXT, mode.getValue(input));

                // Get it's tagged completion if we have one
                JSONObject tag = (JSONObject)input.getTag(R.id.page_annotate_input_completion);
                if(tag != null) {
                    // Put it in the return object under the special key
                    input_value.put(INPUT_COMPLETION, tag);
                }

                for (AsideLocation location : AsideLocation.VALUES) {
                    // Aside is present
                    Aside aside = (Aside) input.getTag(location.getAsideTagID());

                    if (aside != null) {
                        View aside_view = (View) input.getTag(location.getViewTagID());
                        // An aside that serializes to null, such as a button, adds no key.
                        Object obj = aside.serialize(aside_view);

                        if(obj != null) {
                            input_value.put(location.getKey(), obj);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e(TAG, "error serializing input", e);
            }

            // Put values
            values.put(input_value);
        }

        // Return values
        return values;
    }

    @Override
    protected void triggerEvent(String event, JSONArray values) {
        // Any event that this view handles should return serialized values
        if(input_layout != null) {
            super.triggerEvent(event, serialize());
        }
    }

    // Message handlers
    /** Keyboard will be shown on screen */
    public void setKeyboardUp(boolean keyboard_up) {
        this.keyboard_up = keyboard_up;
    }

    /** Set inputs */
    public void setInputs(JSONArray inputs, boolean done_uri) {
        // done_uri is accepted but not read.
        spec_inputs = inputs;

        // Update
        updateInputs();
    }

    /** Update inputs */
    private void updateInputs() {
        if(input_layout != null) {
            // Remove old views
            input_layout.removeAllViews();

            if(spec_inputs == null) {
                // Hide layout, we are all out
                input_layout.setVisibility(View.GONE);
            } else {
                // Get small dimension
                Resources resources = input_layout.getContext().getResources();
                int skip_small = resources.getDimensionPixelSize(R.dimen.skipSmall);

                // For each input create a view
                for(int i = 0; i < spec_inputs.length(); i++) {
                    // Get JSON
                    JSONObject spec = spec_inputs.optJSONObject(i);

                    // Create input
                    InputMode mode = InputMode.valueOf(spec.optString(SPEC_CONTENT_TYPE));
                    EnAutoCompleteTextView input = mode.createInput(getActivity(), spec);
                    input.setTag(R.id.page_annotate_input_mode, mode);
                    input.setTag(R.id.page_annotate_input_spec, spec);

                    // Register for "done" events
                    input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    input.setOnEditorActionListener(this);

                    // Add text change listener to detect when some text changes
                    input.addTextChangedListener(new AutoCompleteTextWatcher(this, input));

                    // When choosing an item
                    input.setOnItemClickListener(new AutoCompleteItemClickListener(input));

                    // Setup adapter and set it
                    AutoCompleteAdapter<JSONArrayAdapter> adapter = new AutoCompleteAdapter<JSONArrayAdapter>(new JSONArrayAdapter(FILTER));
                    input.setAdapter(adapter);

                    // For every one character to allow for completions
                    input.setThreshold(1);

                    // Setup row container for input and asides
                    TableRow row = new TableRow(getActivity());
                    row.setGravity(Gravity.CENTER_VERTICAL);

                    // Input aside spec if any
                    JSONObject spec_aside_left = spec.optJSONObject(AsideLocation.LEFT.getKey());
                    JSONObject spec_aside_right = spec.optJSONObject(AsideLocation.RIGHT.getKey());

                    // Setup input layout parameters
                    TableRow.LayoutParams input_lp = new TableRow.LayoutParams();
                    // The table has three columns and each aside takes one, so the input spans 3
                    // with no asides, 2 with one and 1 with both.
                    input_lp.span = 3 - (spec_aside_left == null ? 0 : 1) - (spec_aside_right == null ? 0 : 1);

                    if(spec_aside_left != null) {
                        // Create aside
                        Pair<View, TableRow.LayoutParams> aside = createAside(input, AsideLocation.LEFT, spec_aside_left);

                        // Add left aside before the input
                        row.addView(aside.first, aside.second);
                    }

                    // The input spans the table columns not taken by asides
                    row.addView(input, input_lp);

                    if(spec_aside_right != null) {
                        // Create aside
                        Pair<View, TableRow.LayoutParams> aside = createAside(input, AsideLocation.RIGHT, spec_aside_right);

                        // Add right aside after the input
                        row.addView(aside.first, aside.second);
                    }

                    // Tag input to get later
                    row.setTag(input);

                    // Add the view to the input layout
                    TableLayout.LayoutParams row_lp = new TableLayout.LayoutParams();
                    row_lp.setMargins(0, skip_small, 0, skip_small);
                    input_layout.addView(row, row_lp);

                    // Update with cached values
                    updateAutocomplete(i);

                    // Focus on first field
                    if(i == 0 && keyboard_up) {
                        // Only the first input is focused, and only on the next onResume.
                        input_to_focus = input;
                    }
                }
            }
        }
    }

    /** Create an aside view */
    private Pair<View, TableRow.LayoutParams> createAside(EnAutoCompleteTextView input, AsideLocation location, JSONObject spec) {
        // Create aside
        Aside aside = Aside.valueOf(spec.optString(SPEC_ASIDE_TYPE));
        // Thunks an aside registers go into thunks_to_dispose and are released only by dispose,
        // not when the rows are rebuilt.
        View aside_view = aside.createView(this, input, spec, thunks_to_dispose);
        // Both the aside kind and its view are tagged on the input under ids chosen by location,
        // so serialize and completion can find them without the row.
        input.setTag(location.getAsideTagID(), aside);
        input.setTag(location.getViewTagID(), aside_view);

        // Get resources
        Resources res = input.getResources();

        // Stretch column width
        TableRow.LayoutParams aside_lp = new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        aside_lp.setMargins(location.getMarginLeft(res), 0, location.getMarginRight(res), 0);

        // Return pair
        return new Pair<View, TableRow.LayoutParams>(aside_view, aside_lp);
    }

    /** Sets auto-complete data for a given input number */
    public void setAutocomplete(int input_number, JSONArray autocomplete) {
        // Data is stored even while no view exists, and updateAutocomplete reapplies it on the
        // next build.
        spec_autocomplete.put(input_number, autocomplete);

        // Update
        updateAutocomplete(input_number);
    }

    /** Update auto-complete for a given input */
    private void updateAutocomplete(int input_number) {
        if(input_layout != null) {
            // Get input and cached values
            View row = input_layout.getChildAt(input_number);
            EnAutoCompleteTextView input = row == null ? null : (EnAutoCompleteTextView)(row.getTag());
            JSONArray data = spec_autocomplete.get(input_number);

            if(input != null && data != null) {
                // Get adapter and set data
                AutoCompleteAdapter<JSONArrayAdapter> adapter = (AutoCompleteAdapter) input.getAdapter();
                adapter.setData(data);
            }
        }
    }

    /** Disposes */
    public void dispose() {
        // Dispose all thunks
        for(Thunk t : thunks_to_dispose) {
            // The list is not cleared, so calling dispose twice disposes the same thunks again.
            EventLoop.disposeThunk(t);
        }
    }

}
