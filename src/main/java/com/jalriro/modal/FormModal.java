/*
 * Drives a form shown in a dialog for a caller using FormPageInterface. Each call from that side
 * is posted to the UI thread and then works on the fragment's FormBuilder, labels or error field,
 * which both classes share. User actions go back through BaseModal.trigger: the positive button
 * sends "save" with the serialized form, while the negative button and cancelling send "negative".
 */
package com.jalriro.modal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FormModal extends BaseModal implements FormPageInterface {

    /**
     * Builds the fragment at once and links it back, so getFragment and every UI-thread task below
     * reach a non-null fragment, and its buttons can trigger this modal.
     */
    public FormModal() {
        fragment = new FormModalFragment();
        fragment.parent = this;
    }

    /**
     * Holds the state that FormModal's methods write: button labels, the FormBuilder that owns the
     * fields, and the one field now showing an error.
     */
    public static class FormModalFragment extends BaseModalFragment implements FormFragmentInterface {

        private BaseModal parent;

        // labels
        private String spec_primary = null;
        private String spec_secondary = null;

        // form
        private FormBuilder form_builder = new FormBuilder(this);

        // error
        private Field current_error = null;

        /**
         * Labels are read only here, so setLabels changes the buttons only of a dialog built after
         * it runs; form_builder gets the body first so fields land inside the scroll view.
         */
        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
            int dim = getResources().getDimensionPixelSize(R.dimen.skipMedium);

            // body
            LinearLayout body = new LinearLayout(getActivity());
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(dim, dim, dim, dim);
            form_builder.setBody(body);

            // scroll view
            ScrollView scroll = new ScrollView(getActivity());
            scroll.addView(body);

            // construct form
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(scroll);

            if (spec_primary == null)
                builder.setPositiveButton(R.string.save, null);
            else
                builder.setPositiveButton(spec_primary, null);

            if (spec_secondary != null)
                builder.setNegativeButton(spec_secondary, null);

            AlertDialog dialog = builder.create();

            // resize for the soft keyboard
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return dialog;
        }

        /**
         * A View listener on each Button keeps the dialog open after a click, so the caller
         * decides when to close it, for instance after a setError; getButton gives null for a
         * button never added.
         */
        @Override public void onResume() {
            super.onResume();

            // replace the buttons' default handlers, which would dismiss the dialog
            AlertDialog alertDialog = ((AlertDialog)getDialog());

            Button positive_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive_button != null)
                positive_button.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        parent.trigger("save", form_builder.serialize());
                        dropKeyboard();
                    }
                });

            Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null)
                button.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        triggerSecondary();
                    }
                });
        }

        /**
         * Cancelling by back press or touch outside sends the same "negative" event as the
         * negative button, so the caller handles both one way.
         */
        @Override public void onCancel(DialogInterface dialog) {
            triggerSecondary();
        }

        /**
         * Clears the shown error once the form reports a change, so a stale message does not stay
         * after the user edits.
         */
        @Override public void dirty() {

            // if an error is present
            if (current_error != null) {
                current_error.getInput().setError(null); // clear error
                current_error = null;
            }
        }

        private void triggerSecondary() {
            parent.trigger("negative");
            dropKeyboard();
        }

        /**
         * Returns quietly once the fragment is detached or has no dialog; when no view has focus,
         * a new unattached View stands in to supply a window token.
         */
        private void dropKeyboard() {
            Activity activity = getActivity();
            Dialog dialog = getDialog();

            if (activity == null || dialog == null)
                return;

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v = dialog.getWindow().getCurrentFocus();
            if (v == null)
                v = new View(activity);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    FormModalFragment fragment = null;

    @Override public DialogFragment getFragment() {
        return fragment;
    }

    /**
     * Releases the trigger first, then disposes the FormBuilder on the UI thread, where all other
     * work on it also runs.
     */
    @Override public void dispose() {
        super.dispose();
        EventLoop.runOnUiThread(new Runnable() {
            @Override public void run() {
                fragment.form_builder.dispose();
            }
        });
    }

    @Override public void setAnchor(String key) {

    }

    /**
     * The callback is disposed whether or not it ran, so a caller asking for an unknown key gets
     * no value but its Thunk is still released.
     */
    @Override public void getFieldValue(final String key, final Thunk callback) {
        EventLoop.runOnUiThread(new Runnable() {

            @Override public void run() {
                // getField returns the field for key; as in FormPage, an unknown key never calls
                // back.
                Field field = fragment.form_builder.getField(key);
                if (field != null) {
                    EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback, field.getValue());
                }
                EventLoop.disposeThunk(callback);
            }
        });
    }

    /**
     * Clears the previous error first so at most one field shows a message; an unknown key leaves
     * current_error null and nothing marked, while a known one gets the message and focus.
     */
    @Override public void setError(final String key, final String msg) {
        EventLoop.runOnUiThread(new Runnable() {

            @Override public void run() {
                if (fragment.current_error != null)
                    fragment.current_error.getInput().setError(null);

                // update new error
                fragment.current_error = fragment.form_builder.getField(key);
                if (fragment.current_error != null) {
                    EditText input = fragment.current_error.getInput();
                    input.setError(msg);
                    input.requestFocus();
                }
            }
        });
    }

    @Override public void setFields(final JSONArray specs) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override public void run() {
                fragment.form_builder.setFields(specs);
            }
        });
    }

    @Override public void configureField(final String key, final JSONObject spec) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override public void run() {
                fragment.form_builder.configureField(key, spec);
            }
        });
    }

    /**
     * A label missing from the JSON becomes null, giving the default save text or no negative
     * button the next time onCreateDialog runs.
     */
    @Override public void setLabels(final JSONObject labels) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override public void run() {
                fragment.spec_primary = labels.has("positive") ? labels.optString("positive") : null;
                fragment.spec_secondary = labels.has("negative") ? labels.optString("negative") : null;
            }
        });
    }

    @Override public void serialize(final Thunk callback) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override public void run() {
                EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback, fragment.form_builder.serialize());
                EventLoop.disposeThunk(callback);
            }
        });
    }
}
