/*
 * Shows a status bar with a message, an optional spinner and a button whose clicks go to the given
 * listener. Three setters store state and each calls update, which shows the bar only when text is
 * set and the bar is neither hidden nor covered by the keyboard.
 */
package com.jalriro.navigator;

import android.view.View;
import android.widget.ProgressBar;

import com.jalriro.R;
import com.jalriro.ui.EnButton;
import com.jalriro.ui.EnTextView;

public class Syncbar {

    final View root;
    final EnTextView text;
    final ProgressBar loading;
    final EnButton button;

    public Syncbar(View root, View.OnClickListener listener) {
        this.root = root;
        this.text = (EnTextView) root.findViewById(R.id.navigator_syncbar_text);
        this.loading = (ProgressBar) root.findViewById(R.id.navigator_syncbar_loading);
        this.button = (EnButton) root.findViewById(R.id.navigator_syncbar_button);
        this.button.setOnClickListener(listener);

        // Starts hidden, since no text has been set yet.
        update();
    }

    String spec_text = null;
    boolean spec_show_spinner = false;
    boolean spec_hidden = false;
	boolean spec_keyboard = false;

    public void setText(String text, boolean show_spinner) {
        spec_text = text;
        spec_show_spinner = show_spinner;
        update();
    }

    public void setHidden(boolean hidden) {
        spec_hidden = hidden;
        update();
    }

	public void setKeyboardVisible(boolean keyboard) {
		spec_keyboard = keyboard;
		update();
	}

    void update() {
        if (root != null) {
            if (spec_text == null || spec_hidden || spec_keyboard) {
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);
                // Text and spinner are refreshed only while the bar is visible; update reapplies
                // the stored state each time it becomes visible again.
                text.setText(spec_text);
                loading.setVisibility(spec_show_spinner ? View.VISIBLE : View.GONE);
            }
        }
    }
}
