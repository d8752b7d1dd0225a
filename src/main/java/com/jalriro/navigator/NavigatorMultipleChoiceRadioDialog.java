/*
 * Shows a single-choice radio list in a dialog fragment and passes the chosen index to a script
 * callback. When the "confirm" option is false or absent, tapping a row runs the callback and
 * dismisses at once; when it is true, taps only move the selection, and the OK button runs the
 * callback with the last tapped index. The "selected" option sets the row checked at first,
 * defaulting to 0. setData must be called first, and the callback is disposed on dismissal.
 */
package com.jalriro.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigatorMultipleChoiceRadioDialog extends DialogFragment {

	private JSONArray spec_choices;
	private JSONObject spec_options;
	private String spec_title;
	private Thunk spec_callback;
	private final String POSITIVE = "positive";
	private final String BUTTON_LABEL = "label";
	private final String BUTTON_CALLBACK = "callback";
	/**
	 * Index currently checked; it is shared between the row listener and the OK button, so confirm
	 * mode sends the latest tap.
	 */
	private int selected;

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
		int c_len = spec_choices != null ? spec_choices.length() : 0;
		CharSequence choices[] = new CharSequence[c_len];
		for (int i = 0; i < c_len; i++) {
			choices[i] = spec_choices.optString(i);
		}

		// Options are read here without a null check, so this dialog needs a non-null options
		// object.
		selected = spec_options.optInt("selected", 0);
		alert.setSingleChoiceItems(choices, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dia, int which) {
				selected = which;
				if (!spec_options.optBoolean("confirm")) {
					EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, spec_callback, selected);
					// Without confirm there is no OK button to close the dialog, so it dismisses
					// itself after reporting.
					dismiss();
				}
			}
		});

		if (spec_options.optBoolean("confirm")) {
			alert.setPositiveButton(R.string.action_okay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, spec_callback, selected);
				}
			});
			// Cancel has no listener; it only closes the dialog, so the callback does not run.
			alert.setNegativeButton(R.string.action_cancel, null);
		}

		Dialog dialog = alert.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		EventLoop.disposeThunk(spec_callback);
		if (spec_options != null && spec_options.has(POSITIVE))
			EventLoop.disposeThunk((Thunk) spec_options.optJSONObject(POSITIVE).opt(BUTTON_CALLBACK));
	}
}
