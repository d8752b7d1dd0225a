/*
 * Draws a crop overlay: a centred square, whose side is the smaller bound minus twice the margin,
 * is left clear. The four bands around it are filled with the secondary colour, and the square is
 * outlined in the brand primary colour at the given stroke width.
 */
package com.jalriro.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jalriro.ui.brand.Brand;

public class CropDrawable extends Drawable {

    private Paint fill;
    private Paint stroke;

    private float margin;

    public CropDrawable(int secondary, float margin, float stroke_width){

        this.margin = margin;

        fill = new Paint();
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(secondary);

        stroke = new Paint();
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Brand.getPrimary());
        stroke.setStrokeWidth(stroke_width);

    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();

        int width = bounds.width();
        int height = bounds.height();

        // Example: width 400, height 300 and margin 20 give size 260, top 20, left 70, bottom 280
        // and right 330.
        float size = Math.min(width, height) - margin * 2;

        //edges of the centered crop square
        int top = Math.round((height - size) / 2);
        int left = Math.round((width - size) / 2);
        // Bottom and right mirror the rounded top and left, so the gaps stay equal on opposite
        // sides; the side bands end at the full height and the bottom band lies between them.
        int bottom = height - top;
        int right = width - left;

        //top
        canvas.drawRect(0,0,width,top,fill);
        //left
        canvas.drawRect(0,top,left,height,fill);
        //right
        canvas.drawRect(right,top,width,height,fill);


        //bottom
        canvas.drawRect(left,bottom,right,height,fill);

        //stroke
        canvas.drawRect(left,top,right,bottom,stroke);


    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
