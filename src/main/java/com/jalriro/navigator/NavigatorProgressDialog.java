package com.jalriro.navigator;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;

/**
 * This is a dialog with a spinner for work in progress; it can be skipped only when allowed.
 */
public class NavigatorProgressDialog extends DialogFragment {
	// private variables
	private String title;
	private String message;
	/**
	 * Owned by this dialog: it is run and then disposed when the dialog is dismissed.
	 */
	private Thunk on_dismiss;
	private boolean allow_skip;

	/** create the progress dialog instance */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setData must run before the dialog is created, since the fields are read only here.
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);

		// the skip button only dismisses; onDismiss tells the script
		if (allow_skip) {
			dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.action_skip),
					(DialogInterface.OnClickListener) null);
		}
		// When skipping is not allowed, back and outside touches do not close the dialog either.
		setCancelable(allow_skip);
		return dialog;
	}

	/** lifecycle of deleting the fragment */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// This runs on every dismissal, whether by skip, by cancel or from code.
		EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, on_dismiss);
		// Disposed right after it runs, so the thunk must not be used again.
		EventLoop.disposeThunk(on_dismiss);
	}

	/** setup for the dialog's data */
	public void setData(String title, String message, Thunk on_dismiss, boolean allow_skip) {
		this.title = title;
		this.message = message;
		this.on_dismiss = on_dismiss;
		this.allow_skip = allow_skip;
	}
}
