/*
 * Defines the widgets that can sit beside an annotate input. AnnotatePageFragment picks a constant
 * by the spec's "type" string with valueOf and stores the constant and its view as tags on the
 * input. AutoCompleteItemClickListener calls performCompletion when a suggestion is chosen, and
 * the fragment calls serialize when it builds its output. By default performCompletion does
 * nothing and serialize returns null, which leaves that aside out of the serialized input.
 */
package com.jalriro.page.annotate;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.ui.EnAutoCompleteTextView;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnCheckBox;
import com.jalriro.ui.EnEditText;
import com.jalriro.ui.EnTextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Aside
 */
enum Aside {

    /**
     * Serializes as a Boolean, and can be set from a chosen completion.
     */
    checkbox() {

        // Constants
        private static final String SPEC_LABEL = "label";
        // Names the field in a chosen completion that sets the checkbox state.
        private static final String SPEC_KEY = "key";

        @Override
        public View createView(AnnotatePageFragment fragment, final EnAutoCompleteTextView input, JSONObject spec, ArrayList<Thunk> to_dispose) {
            // Resources
            Resources resources = input.getResources();
            int skip_small = resources.getDimensionPixelSize(R.dimen.skipSmall);

            // Create checkbox
            EnCheckBox checkbox = new EnCheckBox(new ContextThemeWrapper(input.getContext(), android.R.style.Theme_Black));
            checkbox.setText(spec.optString(SPEC_LABEL));
            checkbox.setTextColor(resources.getColor(R.color.enWhite));
            // Adds skip_small to the existing left padding and sets the other sides to zero.
            checkbox.setPadding(checkbox.getPaddingLeft() + skip_small, 0, 0, 0);

            return checkbox;
        }

        @Override
        public void performCompletion(View aside_view, JSONObject spec, JSONObject completion) {
            // Get key
            String key = spec.optString(SPEC_KEY);

            // Get value from completion
            EnCheckBox checkbox = (EnCheckBox) aside_view;
            // optBoolean gives false when the key is missing, so a completion without that field
            // unchecks the box.
            checkbox.setChecked(completion.optBoolean(key));
        }

        @Override
        public Object serialize(View aside_view) {
            EnCheckBox checkbox = (EnCheckBox) aside_view;
            return checkbox.isChecked();
        }

    },
    /**
     * Overrides neither performCompletion nor serialize, so it never appears in serialized output.
     */
    button() {

        // Constants
        private static final String SPEC_LABEL = "label";
        private static final String SPEC_ONCLICK = "onclick";

        @Override
        public View createView(final AnnotatePageFragment fragment, EnAutoCompleteTextView input, JSONObject spec, ArrayList<Thunk> to_dispose) {
            // Create button
            EnButton2 button = new EnButton2(input.getContext());
            button.setColor(EnButton2.Button2Color.gray);
            button.setText(spec.optString(SPEC_LABEL));

            // Get onclick thunk if any
            final Thunk onclick = (Thunk)spec.opt(SPEC_ONCLICK);
            // The "onclick" entry must be a Thunk object put into the JSONObject; when it is
            // absent, the button gets no listener.
            if(onclick != null) {
                // Add to be disposed
                to_dispose.add(onclick);

                // Set on click
                button.setOnClickListener(new View.OnClickListener() {
                    // Runs the thunk with the values of all inputs as they are at click time, not
                    // at creation.
                    @Override
                    public void onClick(View v) {
                        // Run thunk with serialized values
                        EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, onclick, fragment.serialize());
                    }
                });
            }

            return button;
        }

    },
    /**
     * Serializes the entered count as a String, and is not changed by completions.
     */
    quantity() {

        // Constants
        private static final String SPEC_LABEL = "label";
        private static final String SPEC_VALUE = "value";

        @Override
        public View createView(final AnnotatePageFragment fragment, final EnAutoCompleteTextView input, JSONObject spec, ArrayList<Thunk> to_dispose) {
            Context context = input.getContext();

            // Resources
            Resources resources = input.getResources();
            // Gives the × label a fixed width, while the quantity field takes the rest of the row.
            int times_width = resources.getDimensionPixelSize(R.dimen.skipLarge);
            int white = input.getResources().getColor(R.color.enWhite);

            // Create quantity input
            EnEditText qty = new EnEditText(context);
            qty.setInputType(InputType.TYPE_CLASS_NUMBER);
            qty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            qty.setMinEms(1);
            // Select-all on focus means typing replaces the preset value instead of adding to it.
            qty.setSelectAllOnFocus(true);
            qty.setHint(spec.optString(SPEC_LABEL));
            qty.setText(spec.optString(SPEC_VALUE));

            // Create and apply next option
            qty.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // The IME next action moves focus to this row's input and not to the view the system
            // would pick.
            qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // On next go to input
                    input.requestFocus();
                    return true;
                }
            });

            // Create text view
            EnTextView times = new EnTextView(context);
            times.setText("\u00D7");
            times.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            times.setTextColor(white);

            // Finished
            LinearLayout layout = new LinearLayout(context);
            // Weight 1 lets the field fill what remains after the fixed-width label.
            layout.addView(qty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            layout.addView(times, new LinearLayout.LayoutParams(times_width, LinearLayout.LayoutParams.MATCH_PARENT));

            // Return
            return layout;
        }

        @Override
        public Object serialize(View aside_view) {
            // Child 0 is the quantity field because it is added first; empty text serializes as an
            // empty string.
            EnEditText qty = (EnEditText)((LinearLayout)aside_view).getChildAt(0);
            return qty.getText().toString();
        }
    };

    public abstract View createView(AnnotatePageFragment fragment, final EnAutoCompleteTextView input, JSONObject spec, ArrayList<Thunk> to_dispose);
    public void performCompletion(View aside_view, JSONObject spec, JSONObject completion) { }
    public Object serialize(View aside_view) { return null; }

}
