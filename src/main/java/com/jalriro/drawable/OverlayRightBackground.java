/*
 * Draws a right-pointing tag shape: a caller-supplied Paint fills a rectangle whose right end
 * narrows to a point at mid-height, then a white outline one density unit wide is drawn inset by
 * that amount. The fill path is built from the bounds on the first draw and cached until either
 * setBounds override drops it. The stroke Paint and lines are recomputed on every draw.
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

public class OverlayRightBackground extends Drawable {

    private float density;

    private Paint fill;
    private Path path = null;

    public OverlayRightBackground(float density, Paint fill) {
        this.density = density;
        this.fill = fill;
    }


    @Override
    public void draw(Canvas canvas) {

        if (path == null) {
            path = generatePath();
        }

        canvas.drawPath(path, fill);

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

        // Example: density 2, h 40 and w 200 give a stroke from (2,2) to (178,2), out to the tip
        // (198,20), back to (178,38), along to (2,38) and up to (2,2); the tip's y is the half
        // height.
        float stroke_top = dip;
        float stroke_bottom = h - dip;
        float stroke_left = dip;
        float stroke_right = w - dip;

        // 1. left to top
        canvas.drawLine(stroke_left,stroke_top,stroke_right - center_width,stroke_top,stroke);

        // 2. top right
        canvas.drawLine(stroke_right - center_width,stroke_top,stroke_right,center_width,stroke);

        // 3. right top-bottom
        canvas.drawLine(stroke_right,center_width,stroke_right - center_width,stroke_bottom,stroke);

        // 4. right bottom-left
        canvas.drawLine(stroke_right - center_width,stroke_bottom,stroke_left,stroke_bottom,stroke);

        // 5. bottom-left to top-left
        canvas.drawLine(stroke_left,stroke_bottom,stroke_left,stroke_top,stroke);

    }

    private Path generatePath() {

        Rect bounds = getBounds();
        float h = bounds.height();
        float w = bounds.width();
        // size is half the height, so the point sticks out h/2 along x with 45-degree edges; for w
        // 200 and h 40 the fill runs (0,0), (180,0), (200,20), (180,40), (0,40).
        float size = h/2.f;

        Path p = new Path();
        p.moveTo(0,0);
        p.lineTo(w - size,0);
        p.lineTo(w, size);
        p.lineTo(w - size, h);
        p.lineTo(0, h);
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
