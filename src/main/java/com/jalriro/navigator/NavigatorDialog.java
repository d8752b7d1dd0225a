package com.jalriro.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;

/**
 * This is a dialog for showing alerts to the user.
 */
public class NavigatorDialog extends DialogFragment implements DialogInterface.OnClickListener {
	// private variables
	private String title;
	private String message;
	private String negative_label;
	private Thunk negative_callback;
	private String neutral_label;
	private Thunk neutral_callback;
	private String positive_label;
	private Thunk positive_callback;

	/** callback for when the dialog is cancelled */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling by back press or by touching outside is treated like the negative button.
		// Thunks are not disposed here, because onDismiss does that afterwards.
		EventLoop.runThunk(
				EventLoop.ThunkMode.INCLUSIVE,
				negative_callback);
	}

	/** callback for when button is pressed */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// get callback thunk
		Thunk thunk = null;
		// A which value that matches no button leaves thunk null, and null is what gets passed to
		// runThunk.
		if (which == Dialog.BUTTON_NEGATIVE) {
			thunk = negative_callback;
		}
		else if (which == Dialog.BUTTON_NEUTRAL) {
			thunk = neutral_callback;
		}
		else if (which == Dialog.BUTTON_POSITIVE) {
			thunk = positive_callback;
		}

		// run click callback
		EventLoop.runThunk(
				EventLoop.ThunkMode.INCLUSIVE,
				thunk);
	}

	//
	//
	// lifecycle

	/** create the lead Alert dialog instance */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setup new builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The fields are not saved in instance state, so a dialog recreated after process death
		// would show without its data.
		builder.setTitle(title);
		builder.setMessage(message);

		// set buttons
		if (negative_label != null) {
			builder.setNegativeButton(negative_label, this);
		}
		if (neutral_label != null) {
			builder.setNeutralButton(neutral_label, this);
		}
		if (positive_label != null) {
			builder.setPositiveButton(positive_label, this);
		}

		// return created view
		return builder.create();
	}

	/** lifecycle of deleting the fragment */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// delegate
		super.onDismiss(dialog);

		// dispose thunks
		EventLoop.disposeThunk(negative_callback);
		EventLoop.disposeThunk(neutral_callback);
		EventLoop.disposeThunk(positive_callback);
	}

	//
	//
	// data

	/** setup for the prompt's data */
	public void setData(
			String title,
			String message,
			String negative_label,
			Thunk negative_callback,
			String neutral_label,
			Thunk neutral_callback,
			String positive_label,
			Thunk positive_callback) {
		this.title = title;
		this.message = message;
		this.negative_label = negative_label;
		this.negative_callback = negative_callback;
		this.neutral_label = neutral_label;
		this.neutral_callback = neutral_callback;
		this.positive_label = positive_label;
		this.positive_callback = positive_callback;
	}
}
