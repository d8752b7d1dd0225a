/*
 * Draws a left-pointing tag shape: a caller-supplied Paint fills a rectangle whose left end comes
 * to a point at mid-height, then a white outline one density unit wide is drawn inset by that
 * amount. The fill path is built from the bounds on the first draw and cached until either
 * setBounds override drops it, while the stroke Paint and lines are recomputed on every draw. The
 * point's depth equals half the height, so the slanted edges run at 45 degrees.
 */
package com.jalriro.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class OverlayLeftBackground extends Drawable {

    private float density;
    private Paint fill;
    private Path path = null;

    public OverlayLeftBackground(float density, Paint fill) {
        this.density = density;
        this.fill = fill;
    }


    @Override
    public void draw(Canvas canvas) {

        if (path == null) {
            path = generatePath();
        }

        canvas.drawPath(path, fill);

        // Using density as both stroke width and inset makes the outline one dip thick and keeps
        // it one dip inside the straight edges.
        float dip = density;

        //stroke
        Paint stroke = new Paint();
        stroke.setColor(Color.WHITE);
        stroke.setAntiAlias(true);
        stroke.setStrokeWidth(dip);

        Rect bounds = getBounds();
        float h = bounds.height();
        float w = bounds.width();
        float center_width = h/2.f;


        // Example: density 2, h 40 and w 200 give a stroke from (2,20) up to (20,2), along to
        // (198,2), down to (198,38), back to (20,38) and up to (2,20).
        float stroke_top = dip;
        float stroke_bottom = h - dip;
        float stroke_left = dip;
        float stroke_right = w - dip;
        float stroke_center_width = center_width;

        // 1. left to middle-top
        canvas.drawLine(stroke_left,h/2.f,center_width,stroke_top,stroke);

        // 2. middle-left to top
        canvas.drawLine(stroke_center_width,stroke_top,stroke_right,stroke_top,stroke);

        // 3. top right
        canvas.drawLine(stroke_right,stroke_top,stroke_right,stroke_bottom,stroke);

        // 4. bottom right-left
        canvas.drawLine(stroke_right,stroke_bottom,center_width,stroke_bottom,stroke);

        // 5. bottom-left to left
        canvas.drawLine(stroke_center_width,stroke_bottom,stroke_left,h/2.f,stroke);

    }

    private Path generatePath() {

        Rect bounds = getBounds();
        float h = bounds.height();
        float w = bounds.width();
        float center_width = h/2.f;

        Path p = new Path();
        p.moveTo(0,h/2.f);
        p.lineTo(center_width,0);
        p.lineTo(w, 0);
        p.lineTo(w,h);
        p.lineTo(center_width,h);
        p.close();

        return p;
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

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        path = null;
    }

    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        path = null;
    }


}
