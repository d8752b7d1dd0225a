package com.jalriro.page.form.part;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base form input: a label, a text input, an optional not-applicable checkbox, and an onchange
 * callback fired on edits.
 */
public abstract class Field implements FormPart {
    
    private static final String TAG = "Field";
    
    private FormFragmentInterface fragment;
    private View root;
    private CheckBox notapplicable;
    private TextView label;
    private EditText input;
    private TextView error_label;
    
    private Field next_field = null;
    
    private Thunk onchange;
    private boolean is_applicable;
    
    public static final String CONFIG_VALUE = "value";
    public static final String CONFIG_ENABLED = "enabled";
    public static final String CONFIG_LABEL = "label";
    public static final String CONFIG_HINT = "hint";
    public static final String CONFIG_APPLICABLE = "applicable";
    public static final String CONFIG_NOTAPPLICABLE_TEXT = "notapplicable_text";
    public static final String CONFIG_COMPOSITE_VALUE = "composite_value";
    private static final String CONFIG_ONCHANGE = "onchange";
    private static final String CONFIG_TIMEZONE = "timezone";

    // Timezone supplied by the config, for subclasses that display times
    protected String timezone;
    
    /**
     * Builds a config object holding only the given value.
     * @param value
     * @return the config, or null if it could not be built
     */
    public static JSONObject configFromValue(Object value) {
        JSONObject config;
        try {
            config = new JSONObject();
            // A nonfinite Double value makes put throw, and then null is returned.
            config.put(CONFIG_VALUE, value);
        } catch (JSONException e) {
            config = null;
        }
        return config;
    }
    
    public Field(FormFragmentInterface fragment, ViewGroup parent, JSONObject config) {
        this.fragment = fragment;
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        
        // getLayout and postInflation are called from the constructor, before subclass fields are
        // initialised.
        root = inflater.inflate(getLayout(), parent, false);
        notapplicable = (CheckBox) root.findViewById(R.id.page_form_field_notapplicable);
        label = (TextView) root.findViewById(R.id.page_form_field_label);
        input = (EditText) root.findViewById(R.id.page_form_field_input);
        error_label = (TextView) root.findViewById(R.id.page_form_field_error_message);

        postInflation();
        
        // Forces an explicit applicable=false so configure always sets is_applicable; note this
        // mutates the caller's config.
        if (!config.has(CONFIG_APPLICABLE)) {
            try {
                config.put(CONFIG_APPLICABLE, false);
            } catch (JSONException e) {
                // this wont happen
            }
        }
        
        configure(config);
        
        installDirtyHooks();
    }

    /**
     * Constructor for TextView-EditText pair used to make forms that aren't from JSON config
     *
     * Note: if you use this constructor, you probably want to set is_applicable
     */
    public Field(FormFragmentInterface fragment, TextView label, EditText input, JSONObject config) {
        // Without a root there is no checkbox, so is_applicable must stay false or getValue and
        // setValue dereference null.
        root = null;
        notapplicable = null;

        this.fragment = fragment;
        this.label = label;
        this.input = input;

        postInflation();

        if (!config.has(CONFIG_APPLICABLE)) {
            try {
                config.put(CONFIG_APPLICABLE, false);
            } catch (JSONException e) {
                // this wont happen
            }
        }

        configure(config);

        installDirtyHooks();
    }


    protected void postInflation() {
        // Subclasses can override to set up additional config
    }
    
    public void configure(JSONObject config) {
        if (config.has(CONFIG_APPLICABLE)) {
            is_applicable = config.optBoolean(CONFIG_APPLICABLE, false);
            if (notapplicable != null) {
                notapplicable.setVisibility(is_applicable ? View.VISIBLE : View.INVISIBLE);
            }
        }

        if (config.has(CONFIG_NOTAPPLICABLE_TEXT)) {
            // Assumes the checkbox exists; this key with the label/input constructor throws
            // NullPointerException.
            notapplicable.setText(config.optString(CONFIG_NOTAPPLICABLE_TEXT));
        }

        if (config.has(CONFIG_TIMEZONE)) {
            timezone = config.optString(CONFIG_TIMEZONE);
        }

        // A null or empty label hides both the label and the checkbox.
        if (config.has(CONFIG_LABEL)) {
            if (config.isNull(CONFIG_LABEL) || config.optString(CONFIG_LABEL).length() == 0) {
                label.setVisibility(View.GONE);
                if (notapplicable != null) {
                    notapplicable.setVisibility(View.GONE);
                }
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(config.optString(CONFIG_LABEL));
            }
        }
        
        if (config.has(CONFIG_HINT)) {
            getInput().setHint(config.optString(CONFIG_HINT, ""));
            getInput().setHintTextColor(getInput().getResources().getColor(R.color.enHint));
        }

        // grab composite value if present, and value otherwise
        if (config.has(CONFIG_COMPOSITE_VALUE)) {
            setValue(config.opt(CONFIG_COMPOSITE_VALUE));
        } else if (config.has(CONFIG_VALUE)) {
            setValue(config.opt(CONFIG_VALUE));
        }
        
        if (config.has(CONFIG_ENABLED)) {
            input.setEnabled(config.optBoolean(CONFIG_ENABLED));
        }
        
        if (config.has(CONFIG_ONCHANGE)) {
            // Dispose the old thunk before replacing it so reconfiguring does not leak the
            // previous callback.
            if (onchange != null) {
                EventLoop.disposeThunk(onchange);
            }
            onchange = (Thunk) config.opt(CONFIG_ONCHANGE);
        }
    }
    
    protected void installDirtyHooks() {
        if (notapplicable != null) {
            notapplicable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking "not applicable" disables the input; the change counts as an edit
                    // and fires onchange.
                    setInputEnabled(!isChecked);
                    fragment.dirty();
                    if (onchange != null) {
                        EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, onchange, getValue());
                    }
                }
            });
        }
        
        if (input != null) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires on every change, including programmatic setText from setContent, so
                    // loading a value also marks the form dirty.
                    onInputChange();
                }
            });
        }
    }
    
    protected void onInputChange() {
        fragment.dirty();
        if (onchange != null) {
            EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, onchange, getValue());
        }
    }
    
    public Object getValue(String forField) {
        return getValue();
    }
    
    /**
     * Returns the value from this part as a composite
     * object which includes the value and its applicable state
     * if this part is set up as applicable.
     * @return
     *      The value of this part as a composite
     */
    public Object getValue() {
        Object value = getContent();
        // With applicable on, the value is wrapped as {applicable, value}; applicable is the
        // inverse of the checkbox.
        if (is_applicable) {
            JSONObject composite_value = new JSONObject();
            try {
                composite_value.put(CONFIG_APPLICABLE, !notapplicable.isChecked());
                composite_value.put(CONFIG_VALUE, value);
            } catch (JSONException e) {
                Log.e(TAG, "could not serialize field", e);
            }
            value = composite_value;
        }
        return value;
    }
    
    /**
     * Return the value of the main input. This function is overridable so subclasses can parse input info into
     * meaningful data instead of just the string in the text field.
     *
     * @return JSONObject.NULL if the input contains an empty string, else the string in getInput() text field
     */
    protected Object getContent() {
        Object value = (Object)(input.getText().toString());

        // toString never returns null, so only the empty-string check has effect.
        if (value == null || ((String) value).length() == 0) {
            value = JSONObject.NULL;
        }
        return value;
    }
    
    /**
     * Accepts a composite value (object which holds a value and applicable state)
     * and if the value is indeed composite, the applicable state is read and
     * applied to the internal notapplicable checkbox.
     * It is a developer error to pass a non-composite value when
     * the configuration is set to applicable.
     * @param value
     */
    protected void setValue(Object value) {
        if (is_applicable) {
            // A non-JSONObject value throws ClassCastException here when applicable is on.
            JSONObject composite_value = (JSONObject) value;
            value = composite_value.opt(CONFIG_VALUE);
            boolean applicable = composite_value.optBoolean(CONFIG_APPLICABLE);
            notapplicable.setChecked(!applicable);
            setInputEnabled(applicable);
        }
        setContent(value);
    }
    
    /**
     * Sets the enabled state of the final input field
     * This function is overridable so subclasses may configure
     * their satellite UI elements.
     * @param enabled
     *      Whether the input should be enabled or not.
     */
    protected void setInputEnabled(boolean enabled) {
        input.setEnabled(enabled);
    }
    
    /**
     * Set whatever is displayed by the input as a String. This function is overridable
     * so that subclasses can parse or interpret content data as they see fit.
     * @param content The content to be displayed in the main input of this
     *      Field sub-type.
     */
    protected void setContent(Object content) {
        if (content == null) {
            content = "";
        }
        // Non-null content is shown via toString, so numbers display in their default Java text
        // form.
        input.setText(content.toString());
    }
    
    /**
     * Returns the input that should be given softkeyboard
     * focus instead of the standard final input.
     * Can return null, in which case this form part is
     * skipped for focusing in favor of the next form part.
     * @return
     *      The input that will receive focus instead of
     *      the final input.
     */
    protected EditText getFocusInput() {
        return input;
    }
    
    protected EditText getEscapeInput() {
        return input;
    }
    
    public void setNextField(final Field next) {
        next_field = next;

        EditText escape = getEscapeInput();
        if (escape != null) {
            // Only the escape input gets the Next action; pressing it focuses the next field,
            // which may skip on further.
            escape.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            escape.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (JalriroPlatform.matchEditorAction(event, actionId, EditorInfo.IME_ACTION_NEXT)) {
                        next.focus();
                        return true;
                    } else {
                        return false;
                    }
                }});
        }
    }
    
    public void focus() {
        // Disabled or absent inputs pass focus down the chain; at the end the soft keyboard is
        // hidden.
        if (getFocusInput() != null && getFocusInput().isEnabled()) {
            getFocusInput().requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(getFocusInput(), InputMethodManager.SHOW_FORCED);
        } else if (next_field != null) {
            next_field.focus();
        } else {
            Activity activity = fragment.getActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }
    
    public void dispose() {
        // Release the onchange thunk held by the event loop; call once when the field is
        // discarded.
        if (onchange != null) {
            EventLoop.disposeThunk(onchange);
        }
    }
    
    @Override
    public View getRoot() {
        return root;
    }
    
    protected int getLayout() {
        return R.layout.page_form_field;
    }
    
    protected FormFragmentInterface getFormPageFragment() {
        return fragment;
    }
    
    public EditText getInput() {
        return input;
    }
    
    public TextView getErrorLabel() {
        return error_label;
    }

    public TextView getLabel() {
        return label;
    }

    public Field getNextField() {
        return next_field;
    }
}
