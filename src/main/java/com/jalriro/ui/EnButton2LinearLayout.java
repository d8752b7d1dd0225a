/*
 * Wraps child views in the same pressable button background as EnButton2, so a group of content
 * draws as one colored button. It reuses EnButton2.EnButtonDrawable and the same
 * base-plus-adjustment padding scheme. It can also fix its height as a ratio of its width, read
 * from the EnAspectLayout attribute.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalriro.R;

public class EnButton2LinearLayout extends LinearLayout implements EnButtonInterface {
    final EnButton2.EnButtonDrawable drawable;
    private boolean depressed;
    /**
     * Height-to-width ratio; null leaves measuring to LinearLayout.
     */
    private Float aspect;

    public EnButton2LinearLayout(Context context) {
        super(context);
        this.drawable = this.init();
    }

    public EnButton2LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers ran after super() and zeroed the base fields, so the padding from the
        // layout attributes is copied in here. Without this, the first updatePadding would keep
        // only the drawable's adjustment.
        this.paddingLeft = this.getPaddingLeft();
        this.paddingTop = this.getPaddingTop();
        this.paddingRight = this.getPaddingRight();
        this.paddingBottom = this.getPaddingBottom();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnButton2);
        this.depressed = a.getBoolean(1, false);
        int color = a.getInt(0, 0);
        a.recycle();

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.EnAspectLayout);
        // hasValue is checked so that a missing attribute leaves aspect null rather than taking
        // the default 1.
        if (arr.hasValue(0)) {
            this.aspect = arr.getFloat(0, 1);
        }
        arr.recycle();

        this.drawable = this.init();
        this.setColor(EnButton2.Button2Color.VALUES[color]);
    }

    private EnButton2.EnButtonDrawable init() {
        EnButton2.EnButtonDrawable drawable = new EnButton2.EnButtonDrawable(this);
        this.setBackgroundDrawable(drawable);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.aspect != null) {
            // Only the incoming width size is used, whatever its mode. The height is rounded to
            // the nearest pixel, so aspect 0.5 and width 301 give 151, and both sizes are forced
            // EXACTLY.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int)(this.aspect * width + 0.5);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean isDepressed() {
        return depressed;
    }

    /**
     * Unlike EnButton2, only the drawable changes; this layout has no text color to set.
     */
    public void setColor(EnButton2.Button2Color color) {
        this.drawable.setColor(color);
    }

    void setDepressed(boolean depressed) {
        this.depressed = depressed;
        this.drawable.computePadding();
        this.invalidate();
    }

    void setCorners(int corners) {
        this.drawable.setCorners(corners);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.updatePadding();
    }

    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;

    int paddingLeftAdjust = 0;
    int paddingTopAdjust = 0;
    int paddingRightAdjust = 0;
    int paddingBottomAdjust = 0;

    @Override public void setPaddingAdjust(int left, int top, int right, int bottom) {
        this.paddingLeftAdjust = left;
        this.paddingTopAdjust = top;
        this.paddingRightAdjust = right;
        this.paddingBottomAdjust = bottom;
        this.updatePadding();
    }

    private void updatePadding() {
        super.setPadding(this.paddingLeft + this.paddingLeftAdjust,
                this.paddingTop + this.paddingTopAdjust,
                this.paddingRight + this.paddingRightAdjust,
                this.paddingBottom + this.paddingBottomAdjust
        );
    }

}
