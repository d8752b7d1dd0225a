/*
 * Styles a LinearLayout as a button through EnButton's background helpers. When the EnAspectLayout
 * attribute is set, its height is fixed as a ratio of the measured width.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalriro.R;

public class EnLinearLayoutButton extends LinearLayout {
    /**
     * Height-to-width ratio; null unless the attribute is present, in which case normal measuring
     * applies.
     */
    private Float aspect;

    public EnLinearLayoutButton(Context context) {
        super(context);

        EnButton.setupBackground(this, getResources(), null, 0);
    }

    public EnLinearLayoutButton(Context context, EnButton.ButtonColor color) {
        super(context);

        EnButton.setupBackground(this, getResources(), color, 0);
    }

    public EnLinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get all attributes
        EnButton.setupFromAttributes(this, context, attrs);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.EnAspectLayout);
        if (attributes.hasValue(0)) {
            aspect = attributes.getFloat(0, 1f);
        }
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspect != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Adding 0.5 rounds to the nearest pixel; e.g. width 400 with aspect 0.75 gives 300.
            int height = (int) (aspect * width + 0.5);
            // Both specs are EXACTLY, so the height the parent offered is ignored.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setButtonColor(EnButton.ButtonColor color) {
        EnButton.setupBackground(this, getResources(), color, 0);
    }
}
