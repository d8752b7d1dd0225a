/*
 * Shows a titled list of string choices in a dialog fragment and reports the tapped index to a
 * script callback through the event loop. setData must be called before the dialog is created,
 * since onCreateDialog reads the stored title, choices and options. An optional "positive" entry
 * in the options adds a labelled button that runs its own callback, and both callbacks are
 * disposed when the dialog is dismissed.
 */
package com.jalriro.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigatorMultipleChoiceDialog extends DialogFragment {

	private JSONArray spec_choices;
	private JSONObject spec_options;
	private String spec_title;
	private Thunk spec_callback;
	private final String POSITIVE = "positive";
	private final String BUTTON_LABEL = "label";
	private final String BUTTON_CALLBACK = "callback";

	public void setData(String title, JSONArray data, Thunk callback, JSONObject options) {
		spec_title = title;
		spec_choices = data;
		spec_callback = callback;
		spec_options = options;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(spec_title);
		// A null choices array yields an empty list.
		int c_len = spec_choices != null ? spec_choices.length() : 0;
		CharSequence choices[] = new CharSequence[c_len];
		for (int i = 0; i < c_len; i++) {
			choices[i] = spec_choices.optString(i);
		}
		alert.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dia, int which) {
				// which is the zero-based index of the tapped row, so tapping the third choice
				// sends 2.
				EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, spec_callback, which);
			}
		});

		alert.setNegativeButton(android.R.string.cancel, null);
		if (spec_options != null && spec_options.has(POSITIVE)) {
			final JSONObject button = spec_options.optJSONObject(POSITIVE);
			alert.setPositiveButton(button.optString(BUTTON_LABEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dia, int which) {
					EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, (Thunk) button.opt(BUTTON_CALLBACK));
				}
			});
		}

		Dialog dialog = alert.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Both thunks are disposed on every dismissal, including cancel or a tap outside, so they
		// cannot be run again after the dialog closes.
		EventLoop.disposeThunk(spec_callback);
		if (spec_options != null && spec_options.has(POSITIVE))
			EventLoop.disposeThunk((Thunk) spec_options.optJSONObject(POSITIVE).opt(BUTTON_CALLBACK));
	}
}
