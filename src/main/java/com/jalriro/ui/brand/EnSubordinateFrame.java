package com.jalriro.ui.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalriro.R;

/**
 * A view that draws a frame around a subordinate view.
 *
 * Takes a custom color attribute for the frame's color when not pressed.
 *
 * While being pressed, it is colored to shift to the brand's highlight color
 */
public class EnSubordinateFrame extends View {
    public EnSubordinateFrame(Context ctx) {
        super(ctx);

        // Without attributes, the unpressed color defaults to opaque red.
        setColor(0xFFFF0000);
    }

    public EnSubordinateFrame(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        // Falls back to opaque red when the color attribute is missing.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EnSubordinateFrame);
        setColor(a.getColor(0, 0xFFFF0000));
        a.recycle();
    }

    /**
     * Each call builds a new state list, so the highlight color is read fresh from the current
     * brand.
     */
    public void setColor(int color_when_unpressed) {
        Drawable frame = getResources().getDrawable(R.drawable.subordinate_frame);

        FilterableStateListDrawable statelist = new FilterableStateListDrawable();
        // Pressed must come before EMPTY_STATE_SET, since the catch-all entry would otherwise
        // always win.
        statelist.addState(PRESSED_ENABLED_STATE_SET, frame, Brand.getFilter(Brand.getHighlight()));
        statelist.addState(EMPTY_STATE_SET, frame, Brand.getFilter(color_when_unpressed));
        setBackgroundDrawable(statelist);
    }
}
