/*
 * Fills the bounds with the secondary colour except a triangle on the left, so the button's left
 * edge slants from the bottom-left corner up to diagonal_width along the top. The path is rebuilt
 * on every draw, so it always follows the current bounds.
 */
package com.jalriro.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DiagonalLeftButtonBackground extends Drawable{

    final Paint fill;
    final int diagonal_width;

    public DiagonalLeftButtonBackground(int secondary, int diagonal_width){

        super();
        fill = new Paint();
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(secondary);

        this.diagonal_width = diagonal_width;

    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();

        int h = bounds.height();
        int w = bounds.width();

        Path path = new Path();
        path.moveTo(0,h);
        // A diagonal_width of 0 removes the slant and fills the whole rectangle.
        path.lineTo(diagonal_width,0);
        path.lineTo(w,0);
        path.lineTo(w,h);
        path.close();
        canvas.drawPath(path, fill);

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {

        return PixelFormat.TRANSLUCENT;
    }

}
