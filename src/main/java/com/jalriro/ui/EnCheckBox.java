/*
 * Applies the app typeface through EnTypeface.setup after the superclass constructor, passing null
 * attributes when the box is built from code.
 */
package com.jalriro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box using the app typeface.
 */
public class EnCheckBox extends CheckBox {

    public EnCheckBox(Context context) {
        super(context);
        EnTypeface.setup(this, context, null);
    }

    public EnCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        EnTypeface.setup(this, context, attrs);
    }
}
