/*
 * Asks for text in a titled dialog prefilled with a value. newInstance stores title and value as
 * arguments; onCreate takes them from saved state when present, else from the arguments, and
 * onSaveInstanceState writes them back under the same keys. Save resolves the public deferred with
 * the typed text; Cancel and touching outside resolve nothing.
 */
package com.jalriro.modal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.ui.EnEditText;
import com.jalriro.util.Deferred;

public class SketchTextEditorDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String VALUE = "text";

    String title;
    String value;
    public final Deferred<String> deferred = new Deferred<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = savedInstanceState == null ? getArguments() : savedInstanceState;
        this.title = params.getString(TITLE);
        this.value = params.getString(VALUE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE, title);
        outState.putString(VALUE, value);
    }

    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        // edit text
        final Context context = getActivity();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.skipMedium);
        FrameLayout layout = new FrameLayout(context);
        layout.setPadding(padding, padding, padding, padding);
        EnEditText text_edit = new EnEditText(context);
        // The id lets the Save handler find this field again through the dialog, since text_edit
        // is not captured by the listener.
        text_edit.setId(R.id.sketch_text_editor_dialog_input);
        text_edit.setText(value);
        layout.addView(text_edit, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // handlers
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EnEditText input = (EnEditText)((AlertDialog)dialog).findViewById(R.id.sketch_text_editor_dialog_input);
                save(input);
            }
        });
        builder.setView(layout);

        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Focus is on the field and the keyboard is asked to show when the window appears, so
        // typing can start at once.
        text_edit.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Resolves the deferred with the field's current text as a String; called only from the Save
     * handler here.
     */
    void save(EnEditText input) {
        deferred.resolve(input.getText().toString());
    }

    /**
     * Creating the dialog this way lets onCreate find its title and value in the arguments.
     */
    public static SketchTextEditorDialog newInstance(String title, String value) {

        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(VALUE, value);
        SketchTextEditorDialog fragment = new SketchTextEditorDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
