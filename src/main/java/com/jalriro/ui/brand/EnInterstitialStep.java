/*
 * Colors a workflow-step view with an oval background that depends on the step's state: done,
 * current or upcoming. Each step view calls setup from its attribute-taking constructors, and only
 * the current step uses the brand's primary color.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.jalriro.R;

abstract public class EnInterstitialStep {
    private enum StepType {
        done {
            @Override public int getColor(Resources res) { return res.getColor(R.color.enGreen); }
        },
        current {
            @Override public int getColor(Resources res) { return Brand.getPrimary(); }
        },
        upcoming {
            @Override public int getColor(Resources res) { return res.getColor(R.color.enBlack); }
        },
        ;

        public abstract int getColor(Resources res);
    }

    /**
     * Cached once, so setup can index it without calling values() for every view.
     */
    private static final StepType[] STEPTYPES = StepType.values();


    /**
     * Read the step type from the attributes, and add an oval ShapeDrawable in that type's color
     */
    public static void setup(View view, Context ctx, AttributeSet attrs) {
        TypedArray attr = ctx.obtainStyledAttributes(attrs, R.styleable.EnInterstitialStep);
        // The value follows the enum's declaration order: 0 is done, 1 is current and 2 is
        // upcoming. A missing attribute gives done.
        int steptype = attr.getInt(0, 0);
        attr.recycle();

        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(STEPTYPES[steptype].getColor(view.getResources()));
        view.setBackgroundDrawable(drawable);

    }
}
