/*
 * Hosts an editable form whose fields, labels, errors and focus target are driven from outside
 * through the FormPageInterface methods. Each of these methods wraps its work in
 * EventLoop.runOnUiThread and then acts on the fragment, which owns a FormBuilder holding the
 * field views. Values leave the form through Thunk callbacks in getFieldValue and serialize, and
 * through page events: save carries the serialized form, while negative and dirty carry nothing.
 * The fragment keeps the current error field and a pending anchor between calls, and a global
 * layout listener applies the anchor once that field can be found.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.form.FormBuilder;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.page.form.FormPageInterface;
import com.jalriro.page.form.part.Field;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.util.viewholder.ScrollViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormPage extends BasePage implements FormPageInterface {

    public static final String TAG = "FormPage";
    private final FormPageFragment fragment = new FormPageFragment();

    public FormPage() {
        fragment.setParent(this);
    }

    /**
     * Dispose data owned/created by this object.
     */
    @Override
    public void dispose() {
        // The page is disposed right away; the form builder's disposal is scheduled through the
        // UI-thread runner, like the rest of the view work.
        super.dispose();

        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.form_builder.dispose();
            }
        });
    }

    /**
     * Get the value of a specific field
     * @param key
     * @param thunk
     */
    @Override
    public void getFieldValue(final String key, final Thunk thunk) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Field field = fragment.form_builder.getField(key);

                // An unknown key skips the callback entirely, but the thunk is still disposed
                // below, so the caller gets no call for that key.
                if (field != null) {
                    Object value = field.getValue();
                    EventLoop.runThunk( EventLoop.ThunkMode.INCLUSIVE, thunk, value );
                }

                // Disposed on both paths, so each thunk passed in is released here exactly once.
                EventLoop.disposeThunk(thunk);
            }
        });
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Tell the fragment which field should be focused
     * after the fragment is loaded.
     * @param anchor
     */
    @Override
    public void setAnchor(final String anchor) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only stores the key; the on_layout listener is what reads it and clears it after
                // focusing the field.
                fragment.anchor = anchor;
            }
        });
    }

    /**
     * Set an error on a specific field
     * @param key
     * @param error
     */
    @Override
    public void setError(final String key, final String error) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setError(key, error);
            }
        });
    }

    /**
     * Set the fields for this form.
     * @param fields
     */
    @Override
    public void setFields(final JSONArray fields) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.form_builder.setFields(fields);
            }
        });
    }

    /**
     * Apply a configuration to a field.
     * @param key
     * @param config
     */
    @Override
    public void configureField(final String key, final JSONObject config) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.form_builder.configureField(key, config);
            }
        });
    }

    /**
     * Set the labels for the buttons.
     *
     * @param labels
     */
    @Override
    public void setLabels(final JSONObject labels) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // has is checked first so that a missing key yields null rather than a string;
                // null restores the default save label on primary and hides secondary.
                fragment.spec_primary = labels.has("positive") ? labels.optString("positive") : null;
                // The update methods do nothing while the buttons are unset; onCreateView calls
                // them again, so labels set before the view exists still apply.
                fragment.updatePrimary();

                fragment.spec_secondary = labels.has("negative") ? labels.optString("negative") : null;
                fragment.updateSecondary();
            }
        });
    }

    /**
     * Serialize the form.
     * @param callback used to return the value
     */
    @Override
    public void serialize(final Thunk callback) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = fragment.form_builder.serialize();

                // The callback runs with the serialized object and is then disposed, so each
                // serialize call uses up its thunk.
                EventLoop.runThunk( EventLoop.ThunkMode.INCLUSIVE, callback, data );
                EventLoop.disposeThunk(callback);
            }
        });
    }

    /**
     * Fragment side of the form: it holds the view references, the FormBuilder, and the state that
     * the page's setters write through runOnUiThread.
     */
    public static class FormPageFragment extends BaseFragment implements FormFragmentInterface {

        private BasePage parent = null;
        private String anchor = null;
        private EnButton2 primary = null;
        private EnButton2 secondary = null;
        /**
         * The field that setError last marked; dirty uses it to clear that error on the next
         * change.
         */
        private Field current_error = null;
        /**
         * Receives this fragment as its FormFragmentInterface; the body container is attached
         * later, in onCreateView.
         */
        private final FormBuilder form_builder = new FormBuilder(this);

        private ScrollViewHolder scroll = new ScrollViewHolder();

        /**
         * Button labels requested by setLabels, kept here so that they survive until the buttons
         * exist.
         */
        private String spec_primary = null;
        private String spec_secondary = null;

        /**
         * Fires after layout, when field positions are known, and removes itself once it has
         * scrolled. If the anchor field is not found yet, the anchor stays set for a later
         * attempt.
         */
        ViewTreeObserver.OnGlobalLayoutListener on_layout = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // Layout events that arrive while the scroll holder has no view are ignored.
                if (scroll.getView() != null) {
                    if (anchor == null) {
                        scroll.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // With no anchor, the listener scrolls to the holder's top position and
                        // stops listening after the first layout.
                        scroll.scrollTo(scroll.getTop());
                    } else {
                        Field field = form_builder.getField(anchor);
                        if (field != null) {
                            scroll.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            field.focus();
                            scroll.scrollTo(field.getRoot().getTop());
                            anchor = null; // no longer needed once the field is focused
                        }
                    }
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_form, container, false);

            // The listener is registered on the scroll view's observer, so it fires after the form
            // body has been laid out.
            scroll.setView((ScrollView) root.findViewById(R.id.page_form_scroll)).getViewTreeObserver().addOnGlobalLayoutListener(on_layout);

            form_builder.setBody((LinearLayout) root.findViewById(R.id.page_form_body));

            primary = (EnButton2) root.findViewById(R.id.page_form_primary);
            primary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save sends the whole serialized form as the event payload; negative sends
                    // nothing.
                    parent.trigger("save", FormPageFragment.this.form_builder.serialize());
                }
            });
            updatePrimary();

            secondary = (EnButton2) root.findViewById(R.id.page_form_secondary);
            secondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.trigger("negative");
                }
            });
            updateSecondary();

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            secondary = null;

            scroll.destroy();
        }

        @Override
        public void dirty() {
            // Every change is reported as dirty first; any stored error is then cleared from both
            // the input and the error label.
            parent.trigger("dirty");

            if (current_error != null) {
                if (current_error.getInput() != null) {
                    current_error.getInput().setError(null);
                }

                if (current_error.getErrorLabel() != null) {
                    current_error.getErrorLabel().setText("");
                    current_error.getErrorLabel().setVisibility(View.GONE);
                }

                current_error = null;
            }
        }

        /**
         * Only one field carries an error at a time: the previous field's input error is cleared
         * before the new key is looked up, and an unknown key leaves no field marked.
         */
        public void setError(String key, String message) {
            if (current_error != null && current_error.getInput() != null) {
                current_error.getInput().setError(null);
            }

            current_error = form_builder.getField(key);
            if (current_error != null) {
                EditText input = current_error.getInput();
                // A field with an EditText shows the error inline and takes focus; any other field
                // shows its error label instead, scrolls into view and hides the soft keyboard.
                if (input != null) {
                    input.setError(message);
                    input.requestFocus();
                } else {
                    current_error.getErrorLabel().setVisibility(View.VISIBLE);
                    current_error.getErrorLabel().setText(message);
                    scroll.scrollTo(current_error.getRoot().getTop());

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        }

        public void setParent(FormPage parent) {
            this.parent = parent;
        }

        /**
         * Falls back to the save string resource when no positive label was given.
         */
        private void updatePrimary() {
            if (primary!= null) {
                if (spec_primary != null) {
                    primary.setText(spec_primary);
                } else {
                    primary.setText(R.string.save);
                }
            }
        }

        /**
         * A null label both blanks and hides the secondary button, so the button appears only when
         * a negative label is supplied.
         */
        private void updateSecondary() {
            if (secondary != null) {
                secondary.setText(spec_secondary);
                secondary.setVisibility(spec_secondary != null ? View.VISIBLE : View.GONE);
            }
        }

    }

}
