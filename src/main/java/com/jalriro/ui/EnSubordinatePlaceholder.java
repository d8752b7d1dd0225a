/*
 * Text view that also draws an upward arrow at three quarters of its width: a filled triangle at
 * the top and a stroked line running down from its base, both in one color. Color, stroke width,
 * padding and arrow size come from styled attributes read in the constructor.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.jalriro.R;

public class EnSubordinatePlaceholder extends EnTextView {
    
    final Paint fg_stroke;
    final Paint fg_fill;
    final float arrow_width;
    final float arrow_height;
    final float padding;

    public EnSubordinatePlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray tal = getContext().obtainStyledAttributes(attrs, R.styleable.EnSubordinatePlaceholder);
            padding = tal.getDimension(1, 0.0f);
            int fg_color = tal.getColor(0, Color.WHITE);
            float stroke_width = tal.getDimension(2, 0.0f);

            fg_stroke = new Paint();
            fg_stroke.setStyle(Paint.Style.STROKE);
            fg_stroke.setStrokeWidth(stroke_width);
            fg_stroke.setColor(fg_color);

            fg_fill = new Paint();
            fg_fill.setStyle(Paint.Style.FILL);
            fg_fill.setColor(fg_color);

            arrow_width = tal.getDimension(3, 0.0f);
            arrow_height = tal.getDimension(4, 0.0f);
        tal.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getMeasuredWidth();
        // The line ends at the top padding minus padding, so its length follows that padding and
        // not the view height.
        float height = getPaddingTop();

        float left = 0.75f * width;

        Path line = new Path();
        line.moveTo(left, padding + arrow_height);
        line.lineTo(left, height - padding);

        Path arrow = new Path();
        arrow.moveTo(left, padding);
        // The tip is at (left, padding); the base spans arrow_width centered on left, arrow_height
        // lower, where the line begins.
        arrow.rLineTo(-arrow_width / 2.f, arrow_height);
        arrow.rLineTo(arrow_width, 0.0f);
        arrow.close();

        canvas.drawPath(line, fg_stroke);
        canvas.drawPath(arrow, fg_fill);
    }

}
