/*
 * Keeps the text of an EditText alive while its view is replaced. setView attaches a view and
 * writes the stored text into it, and destroy copies the view's current text back before dropping
 * the view. Edits fire the optional OnDirty callback, except writes made by update itself.
 */
package com.jalriro.util.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextHolder {
	public interface OnDirty {
		public void onDirty();
	}

	EditText view = null;
	String text = null;

	final TextWatcher watcher;
	boolean watcher_enabled = true;

	public EditTextHolder(final OnDirty ondirty) {

		if (ondirty == null) {

			watcher = null;

		} else{

			watcher = new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if(watcher_enabled) {
						ondirty.onDirty();
					}
				}
			};
		}

	}

	public EditText setView(EditText view) {
		this.view = view;

		if(watcher != null) {
			view.addTextChangedListener(watcher);
		}


		update();
		return view;
	}

	public EditText getView() {
		return view;
	}
	public void setText(String text) {
		this.text = text;
		update();
	}

	public void destroy() {
		text = view.getText().toString();
		view = null;
	}
	void update() {
		if(view != null) {
			// Muting the watcher here keeps this programmatic setText from being reported as a
			// user edit through OnDirty.
			watcher_enabled = false;
			view.setText(text);
			watcher_enabled = true;
		}
	}

}
