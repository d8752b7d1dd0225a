package com.jalriro.navigator;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Detects keyboard changes by registering a global layout listener and
 * checking the height of the visible area.
 *
 * The page layout WILL change (no reverse layout changes), it is up to
 * the listener to handle that change slightly differently.
 */
public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    Activity activity;
    ViewGroup root;
    OnKeyboardStateChanged listener;

    public interface OnKeyboardStateChanged {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    KeyboardListener(Activity activity, ViewGroup root, OnKeyboardStateChanged listener) {
        this.activity = activity;
        this.root = root;
        this.listener = listener;

        // The listener is registered immediately. detach must be called to remove it.
        this.root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Safe to call more than once, because root is nulled after the first call.
     */
    public void detach() {
        if (this.root != null) {
            this.root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.root = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // If there are parent views, they may push down the whole layout,
        // so the height difference is compared against the content view's top offset.
        int heightDiff = root.getRootView().getHeight() - root.getHeight();
        int contentViewTop = activity.getWindow().findViewById(android.R.id.content).getTop();
        // For example, with a 1920 px window, an 1800 px root and a content top of 120: the
        // difference of 120 counts as hidden. An 1100 px root gives 820, which counts as shown.
        if (heightDiff <= contentViewTop) {
            listener.onKeyboardHide();
        } else {
            listener.onKeyboardShow();
        }
    }
}
