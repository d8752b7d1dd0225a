package com.jalriro.model.sketch.state.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.jalriro.R;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializablePathPaint;
import com.jalriro.ui.brand.Brand;

/**
 * Encapsulates the ability to draw point handles with touch target areas.
 */
public class PointHandle {

    /**
     * Handle radii in dip, multiplied by dip when drawn or hit tested.
     */
    public final static float POINT_SMALL = 10;
    public final static float POINT_NORMAL = 15;
    public final static float POINT_ICON = 20;

    /**
     * Fill alpha values passed as bgAlpha to drawPath.
     */
    public final static int BG_ALPHA_EPHEMERAL = 50;
    public final static int BG_ALPHA_NORMAL = 200;
    public final static int BG_ALPHA_FULL = 255;

    /**
     * Size of one density pixel in device pixels. The point sizes and HIGHLIGHT_STROKE are in
     * these units and are multiplied by it.
     */
    final float dip;

    final Path path = new Path();
    final Path transformPath = new Path();
    final PointF transformPoint = new PointF();

    final static float HIGHLIGHT_STROKE = 5;
    final Paint pathStroke, pathFill, highlightPathStroke, highlightPointFill;

    public PointHandle(Context context, int strokeColor, int fillColor, float strokeWidth) {

        dip = context.getResources().getDimension(R.dimen.singlePixel);

        pathStroke = new Paint();
        pathStroke.setAntiAlias(true);
        pathStroke.setStyle(Paint.Style.STROKE);
        pathStroke.setStrokeJoin(Paint.Join.ROUND);
        pathStroke.setStrokeCap(Paint.Cap.ROUND);
        pathStroke.setStrokeWidth(strokeWidth);
        pathFill = new Paint(pathStroke);
        pathFill.setStyle(Paint.Style.FILL);
        highlightPathStroke = new Paint(pathStroke);
        highlightPathStroke.setStyle(Paint.Style.STROKE);
        // The highlight is wider than the normal stroke by HIGHLIGHT_STROKE dip. It is drawn first
        // so that it shows as a halo around the path.
        highlightPathStroke.setStrokeWidth(pathStroke.getStrokeWidth() + HIGHLIGHT_STROKE * dip);
        highlightPathStroke.setColor(Brand.getPrimary());
        highlightPointFill = new Paint(pathStroke);
        highlightPointFill.setStyle(Paint.Style.FILL);
        highlightPointFill.setColor(Brand.getPrimary());

        setColor(strokeColor, fillColor);
    }

    public PointHandle(Context context, int strokeColor) {
        // A fill of 0 is fully transparent, which makes drawPath skip the fill pass.
        this(context, strokeColor, 0);
    }

    public PointHandle(Context context, int strokeColor, int fillColor) {
        this(context, strokeColor, fillColor, context.getResources().getDimension(R.dimen.sketchPathStroke));
    }

    public PointHandle(SerializablePathPaint paint) {
        this(paint.getContext(), paint.getForeground(), paint.getBackground());
    }

    /**
     * Set the hint color for the handle (line contrast) and the handle background fill.
     */
    public void setColor(int foreground, int background) {
        pathStroke.setColor(foreground);
        pathFill.setColor(background);
    }

    /**
     * Set the hint color from path paint information.
     */
    public void setColor(SerializablePathPaint paint) {
        setColor(paint.getForeground(), paint.getBackground());
    }

    /**
     * Draw a point at location.
     *
     * @return the location mapped through the transform, i.e. where the point was actually drawn
     */
    PointF drawHandle(Canvas c, QueryableMatrix qm, PointF location, float draw_dip) {

        path.rewind();
        // The radius is divided by the matrix scale so that, after transformPath, the circle has a
        // constant on-screen size at any zoom.
        path.addCircle(location.x, location.y, draw_dip / qm.getScale(), Path.Direction.CCW);
        qm.transformPath(path, transformPath);
        c.drawPath(transformPath, highlightPointFill);

        // The returned PointF is a field reused on every call. Callers must copy it if they need
        // it after the next draw.
        qm.mapPoint(transformPoint, location);
        return transformPoint;
    }

    /**
     * Draw a point at location.
     */
    public void drawPoint(Canvas c, QueryableMatrix qm, PointF location) {

        drawPoint(c, qm, location, POINT_NORMAL);
    }

    /**
     * Draw a point at location.
     */
    public void drawPoint(Canvas c, QueryableMatrix qm, PointF location, float pointHint) {

        drawHandle(c, qm, location, dip * pointHint);
    }

    /**
     * Draw an icon at location.
     */
    public void drawIcon(Canvas c, QueryableMatrix qm, PointF location, Icon icon) {

        final float radius = dip * POINT_ICON;
        final PointF center = drawHandle(c, qm, location, radius);
        if (icon != null) {

            icon.draw(c, center, radius);
        }
    }

    public void drawPath(Canvas c, QueryableMatrix qm, android.graphics.Path path, int bgAlpha) {

        qm.transformPath(path, transformPath);
        c.drawPath(transformPath, highlightPathStroke);
        // Fill only when the paint colour has some alpha and the caller asks for a positive alpha.
        // setAlpha overwrites the colour's own alpha for this and later draws.
        if (Color.alpha(pathFill.getColor()) != 0 && bgAlpha > 0) {
            pathFill.setAlpha(bgAlpha);
            c.drawPath(transformPath, pathFill);
        }
        // Stroke is drawn last so it stays on top of the fill and the highlight.
        c.drawPath(transformPath, pathStroke);
    }

    /**
     * Did a point get touched.
     *
     * @param sketchTouchSlop is the scaler for point sensitivity
     * @param point           is the point location
     * @param touch           is the touch location to test against the point location
     * @param draw_dip        is the handle radius in dip
     */
    public boolean didTouch(SketchTouchSlop sketchTouchSlop, PointF point,
                            PointF touch, float draw_dip) {

        // draw_dip is multiplied by dip first. The result is then passed through the touch slop
        // scaling to give the hit radius.
        return SketchTouchSlop.withinThreshold(point, touch,
                sketchTouchSlop.getSketchTouchSlop(dip * draw_dip));
    }

    /**
     * Snap a dstPoint to a srcPoint location if it's within the touch slop
     *
     * @return true if the dst got moved to the src
     */
    public boolean snapPoint(SketchTouchSlop skecthTouchSlop, PointF srcPoint, float draw_dip, PointF dstPoint) {

        boolean snapped;
        // The assignment inside the condition records the result. dstPoint is changed only on a
        // hit.
        if (snapped = didTouch(skecthTouchSlop, srcPoint, dstPoint, draw_dip)) {

            dstPoint.set(srcPoint);
        }
        return snapped;
    }

    public static class Icon {

        final Drawable drawable;

        public Icon(Drawable drawable) {
            this.drawable = drawable;
        }

        void draw(Canvas canvas, PointF center, float radius) {

            // The icon fills the square around the handle circle in screen coordinates, so center
            // must already be mapped.
            drawable.setBounds(
                    Math.round(center.x - radius),
                    Math.round(center.y - radius),
                    Math.round(center.x + radius),
                    Math.round(center.y + radius));
            drawable.draw(canvas);
        }
    }
}
