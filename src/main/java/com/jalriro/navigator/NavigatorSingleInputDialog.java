/*
 * Asks for one line of text in a dialog and sends it to script callbacks. onCreateDialog builds an
 * input field whose kind comes from the "content_type" value via InputMode, wraps it in a padded
 * frame, and stores a Tag holding the field and the created buttons as that frame's view tag.
 * Button clicks and onDismiss both find that Tag again through extractTag, by looking up the
 * frame's id in the shown dialog, so the id and the tag must stay set. Pressing the keyboard's
 * action key acts like the positive button when there is one.
 */
package com.jalriro.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.annotate.InputMode;
import com.jalriro.ui.EnAutoCompleteTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class NavigatorSingleInputDialog extends DialogFragment {

    JSONObject input_json;
    JSONObject buttons;
    String title;

    public void setData(String title, JSONObject input, JSONObject buttons) {
        this.title = title;
        this.input_json = input;
        this.buttons = buttons;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());

        builder.setTitle(title);

        Context context = getActivity();

        int skip_medium = context.getResources().getDimensionPixelSize(R.dimen.skipMedium);
        FrameLayout layout = new FrameLayout(context);
        layout.setPadding(skip_medium, skip_medium, skip_medium, skip_medium);
        // content_type must name an InputMode constant, since valueOf throws otherwise.
        EnAutoCompleteTextView input = InputMode.valueOf(input_json.optString("content_type")).createInput(context, input_json);
        // The Done action key fires the editor listener set below.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        layout.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        Tag tag = new Tag(input);
        // Negative is added before positive, so Tag.buttons holds them in that order; a missing
        // key yields null and no button.
        final Button negative = tag.addButton(buttons, "negative");
        final Button positive = tag.addButton(buttons, "positive");

        if (negative != null)
            builder.setNegativeButton(negative.label, negative);

        if (positive != null)
            builder.setPositiveButton(positive.label, positive);

        // extractTag finds the Tag by this id, so no other view in the dialog may share it.
        layout.setId(R.id.dialog_single_input_body);
        layout.setTag(tag);

        builder.setView(layout);

	    final Dialog dialog = builder.create();
	    dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
        input.requestFocus();
        // Forces the soft keyboard open when the dialog window appears, so the focused field can
        // be typed into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (positive != null) {
                    // Reuses the positive button's click path, so the text is read through the Tag
                    // and the dialog is dismissed.
                    positive.onClick(dialog, 0);
                    return true;
                }

                return false;
            }
        });
	    return dialog;
    }

    private static final String NEGATIVE = "negative";
    private static final String POSITIVE = "positive";

    /**
     * Returns null when the dialog is not an AlertDialog or its body view is not found; callers
     * then skip their work.
     */
    static Tag extractTag(DialogInterface di) {
        Tag tag = null;

        if (di instanceof AlertDialog) {
            View custom = ((AlertDialog) di).findViewById(R.id.dialog_single_input_body);
            tag = (Tag) (custom != null ? custom.getTag() : null);
        }

        return tag;
    }

    /**
     * Travels as the body frame's view tag, so the static listeners can reach the input field and
     * the buttons to dispose.
     */
    static class Tag {
        final EnAutoCompleteTextView input;
        final ArrayList<Button> buttons = new ArrayList<>();

        Tag(EnAutoCompleteTextView input) {
            this.input = input;
        }

        public Button addButton(JSONObject buttons, String key) {
            JSONObject json = buttons.optJSONObject(key);
            final Button button = json == null ? null : new Button(json);
            if (button != null)
                this.buttons.add(button);

            return button;
        }

        public void dispose() {
            for (Button button : buttons)
                button.dispose();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Tag tag = extractTag(dialog);
        // Disposes every button's callback once the dialog is gone.
        if (tag != null)
            tag.dispose();
    }

    /**
     * Acts as its own click listener: it sends the field's current text as a string to its
     * callback, then dismisses.
     */
    static class Button implements DialogInterface.OnClickListener {
        private final String LABEL = "label";
        private final String CALLBACK = "callback";

        String label;
        Thunk callback;

        Button(JSONObject json) {
            label = json.optString(LABEL);
            callback = (Thunk) json.opt(CALLBACK);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Tag tag = extractTag(dialog);
            // If the Tag cannot be found, the callback is skipped but the dialog still closes.
            if (tag != null)
                EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback, tag.input.getText().toString());

            dialog.dismiss();
        }

        public void dispose() {
            EventLoop.disposeThunk(callback);
        }
    }
}
