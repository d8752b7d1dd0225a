/*
 * Fills a button background, using a caller-supplied Paint, shaped as a rectangle over the lower
 * half of the bounds whose top edge rises into a semicircular bump centred horizontally. The
 * outline is built from the current bounds on the first draw and cached; both setBounds overrides
 * drop the cache so the next draw rebuilds it at the new size.
 */
package com.jalriro.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CameraButtonBackground extends Drawable {

    private Paint fill;
    private Path path = null;

    public CameraButtonBackground(Paint fill) {
        this.fill = fill;
    }


    @Override
    public void draw(Canvas canvas) {

        if (path == null) {
            path = generatePath();
        }

        canvas.drawPath(path, fill);
    }

    private Path generatePath() {

        Rect bounds = getBounds();
        float h = bounds.height();
        float w = bounds.width();
        float r = h / 2.f;

        Path p = new Path();
        p.moveTo(0,h/2.f);
        p.lineTo(w/2.f - r,h/2.f);
        // The arc box is h by h and centred at w/2, so starting at 180 degrees and sweeping 180
        // traces the upper half circle; for w 200 and h 60 it spans x 70 to 130 and peaks at y 0.
        p.arcTo(new RectF(w/2.f - r,0,w/2.f + r,h),180, 180);
        p.lineTo(w, h/2.f);
        p.lineTo(w,h);
        p.lineTo(0,h);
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
