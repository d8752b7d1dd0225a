/*
 * Styles link text in the bold app typeface. updateDrawState does not call super, so
 * ClickableSpan's default link color and underline are not applied. Subclasses supply onClick.
 */
package com.jalriro.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class EnClickableSpan extends ClickableSpan {

    private AssetManager mgr;

    public EnClickableSpan(AssetManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Typeface tf = EnTypeface.get(mgr, "font/proximanova-bold.ttf");

        if (tf != null) {
            ds.setTypeface(tf);
        }
    }
}
