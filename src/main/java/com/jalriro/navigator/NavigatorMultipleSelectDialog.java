/*
 * Shows a list of document items in a dialog through DocumentListAdapter, with up to three buttons
 * described under "positive", "neutral" and "negative" in a JSON object. Each button entry gives a
 * "label" and an optional "callback" thunk, which on click receives the whole items array rather
 * than a selection. setData must be called before the dialog is created, and each specified
 * button's callback is disposed on dismissal.
 */
package com.jalriro.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.jalriro.adapter.DocumentListAdapter;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigatorMultipleSelectDialog extends DialogFragment {

    JSONObject buttons;
    String title;
    JSONArray items;

    static final String POSITIVE = "positive";
    static final String NEUTRAL = "neutral";
    static final String NEGATIVE = "negative";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ListView list = new ListView(getActivity());
        DocumentListAdapter adapter = new DocumentListAdapter();
        adapter.setData(items);
        list.setAdapter(adapter);
        builder.setTitle(title);
        builder.setView(list);
        // Only keys present in buttons produce a button, so an empty object gives a dialog with no
        // buttons.
        if (buttons.has(POSITIVE)) {
            Button positive = new Button(items, buttons.optJSONObject(POSITIVE));
            builder.setPositiveButton(positive.label, positive.onclick);
        }

        if (buttons.has(NEUTRAL)) {
            Button neutral = new Button(items, buttons.optJSONObject(NEUTRAL));
            builder.setNeutralButton(neutral.label, neutral.onclick);
        }

        if (buttons.has(NEGATIVE)) {
            Button negative = new Button(items, buttons.optJSONObject(NEGATIVE));
            builder.setNegativeButton(negative.label, negative.onclick);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        disposeButton(POSITIVE);
        disposeButton(NEUTRAL);
        disposeButton(NEGATIVE);
    }

    public void setData(String title, JSONArray items, JSONObject buttons) {
        this.title = title;
        this.items = items;
        this.buttons = buttons;
    }

    /**
     * Pairs a button label with a click listener built from that button's spec.
     */
    static class Button {
        final String label;
        final DialogInterface.OnClickListener onclick;

        Button(final JSONArray items, final JSONObject spec) {
            this.label = spec.optString("label");
            // With no "callback" the listener stays null, and the button only closes the dialog.
            if (spec.has("callback")) {
                this.onclick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The argument is the items array passed to setData, the same one the list
                        // shows.
                        EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, (Thunk) spec.opt("callback"), items);
                    }
                };
            } else {
                this.onclick = null;
            }
        }
    }

    /**
     * Releases the callback thunk of one named button, if that button was specified.
     */
    void disposeButton(String which) {
        if (buttons.has(which))
            EventLoop.disposeThunk((Thunk) buttons.optJSONObject(which).opt("callback"));
    }
}
