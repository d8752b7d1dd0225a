/*
 * Page with one text input and a message line. It stores the hint and message sent from outside
 * and applies them to the views when they exist. setHint and setMessage run on the UI thread,
 * store the value and update the view if it is present; onCreateView applies the stored values, so
 * calls made before the view exists still take effect. Pressing Done triggers "done" with the
 * field's text. Each resume focuses the field and opens the keyboard.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnEditText;
import com.jalriro.ui.EnTextView;

public class SingleInputPage extends BasePage {
    private SingleInputFragment fragment = new SingleInputFragment();

    public SingleInputPage() {
        fragment.parent = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Sets the hint in the input
     *
     * @param hint The hint of the input
     */
    public void setHint(final String hint) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The hint is stored first so it survives until onCreateView applies it if the
                // view does not exist yet.
                fragment.spec_hint = hint;
                fragment.updateInput();
            }
        });
    }

    /**
     * Sets the message
     *
     * @param message The message to render to the page
     */
    public void setMessage(final String message) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.spec_message = message;
                fragment.updateMessage();
            }
        });
    }

    /**
     * Holds the last hint and message alongside the views, so the values outlive view destruction
     * and recreation.
     */
    public static class SingleInputFragment extends BaseFragment {
        private SingleInputPage parent;
        private String spec_hint = null;
        private String spec_message = null;
        private EnEditText input = null;
        private EnTextView message = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_singleinput, container, false);
            input = (EnEditText) root.findViewById(R.id.page_singleinput_input);
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done editor action is consumed; other actions return false and keep
                    // their default handling.
                    if (JalriroPlatform.matchEditorAction(event, actionId, EditorInfo.IME_ACTION_DONE)) {
                        parent.trigger("done", input.getText().toString());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Applies any hint or message set before the view was created.
            updateInput();
            message = (EnTextView) root.findViewById(R.id.page_singleinput_message);
            updateMessage();
            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clearing the view references makes later setHint or setMessage calls only store
            // values until the next onCreateView.
            input = null;
            message = null;
        }

        @Override
        public void onAppear(Jalriro act) {
            // Unused
        }

        @Override
        public void onResume() {
            super.onResume();
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard together with the focus on every resume.
            imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        }

        private void updateInput() {
            if (input != null) {
                input.setHint(spec_hint);
            }
        }

        private void updateMessage() {
            if (message != null) {
                message.setText(spec_message);
            }
        }
    }
}
