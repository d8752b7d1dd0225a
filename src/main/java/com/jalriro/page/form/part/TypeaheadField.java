package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * Text field whose suggestions come from the script as the user types: onchange gets the typed
 * text, and the script answers with configureField(key, {options: [{name, ...}]}). Picking a
 * suggestion puts its name in the input and runs onselect with the picked object. The value is
 * the text, as in TextField.
 */
public class TypeaheadField extends TextField {
    public final static String CONFIG_OPTIONS = "options";
    public final static String SELECT = "onselect";

    // No initialiser: configure runs from Field's constructor, before it would run.
    private Thunk on_select;

    public TypeaheadField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
        super(fragment, parent, spec);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_form_typeaheadfield;
    }

    @Override
    protected void postInflation() {
        AutoCompleteTextView textview = (AutoCompleteTextView) getInput();
        // Entries are objects shown by their "name", like AutocompleteField's and TypeaheadPage's.
        textview.setAdapter(new AutocompleteField.LocationAutoCompleteAdapter(AutocompleteField.KEY));
        // Suggestions can show from the first typed character.
        textview.setThreshold(1);
        textview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter tags each row with its entry.
                if (on_select != null) {
                    // The picked entry object, taken from the row's tag, is passed to the thunk.
                    EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, on_select, view.getTag());
                }
            }
        });
    }

    @Override
    public void configure(JSONObject config) {
        // super.configure runs first, so the value is set before the options change. The adapter
        // cast holds because postInflation installed it.
        super.configure(config);
        if (config.has(CONFIG_OPTIONS)) {
            AutoCompleteTextView textview = (AutoCompleteTextView) getInput();
            AutocompleteField.LocationAutoCompleteAdapter adapter =
                    (AutocompleteField.LocationAutoCompleteAdapter) textview.getAdapter();
            adapter.setData(config.optJSONArray(CONFIG_OPTIONS));
        }
        if (config.has(SELECT)) {
            // The old thunk is disposed before it is replaced, so each thunk is disposed once,
            // here or in dispose.
            if (on_select != null) {
                EventLoop.disposeThunk(on_select);
            }
            on_select = (Thunk) config.opt(SELECT);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only the thunk from the last config is still held here. Earlier ones were disposed as
        // they were replaced.
        if (on_select != null) {
            EventLoop.disposeThunk(on_select);
        }
    }
}
