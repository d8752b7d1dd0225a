/*
 * Captures a finger-drawn signature. Touch events build a smoothed path, and each finished stroke
 * is burned into an alpha-only offscreen bitmap; getBitmap then crops that bitmap to the union of
 * all strokes plus padding. onSizeChanged must run before drawing, touch handling, clear or
 * getBitmap, since it creates the bitmap and canvas they use. touch_path holds only the stroke in
 * progress, which onDraw paints live over the stored strokes.
 */
package com.jalriro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalriro.R;
import com.jalriro.model.picture.bitmap.RefBitmap;

public class EnSignatureView extends View {

    /**
     * Minimum movement in pixels, on either axis, before a curve segment is added; a finished
     * stroke smaller than this in both dimensions counts as a tap.
     */
    static final float TOUCH_MOVE_TOLERANCE = 4.f;

    final Paint stroke_paint;
    final Paint fill_paint;
    final Path touch_path = new Path();
    final RectF touch_rect = new RectF();
    /**
     * Last accepted touch point: the control point of the next curve and the stroke's end point on
     * ACTION_UP.
     */
    float last_x = 0.0f, last_y = 0.0f;

    Bitmap offscreen_bitmap;
    Canvas offscreen_canvas;
    /**
     * Union of the bounds of the finished strokes since the last clear; empty means nothing has
     * been drawn.
     */
    final RectF draw_rect = new RectF();

    public EnSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        stroke_paint = new Paint(Paint.DITHER_FLAG);
        stroke_paint.setColor(getResources().getColor(R.color.enBlack));
        stroke_paint.setAntiAlias(true);
        stroke_paint.setStyle(Paint.Style.STROKE);
        stroke_paint.setStrokeJoin(Paint.Join.ROUND);
        stroke_paint.setStrokeCap(Paint.Cap.ROUND);
        stroke_paint.setStrokeWidth(getResources().getDimension(R.dimen.signatureStrokeWidth));

        fill_paint = new Paint(stroke_paint);
        fill_paint.setStyle(Paint.Style.FILL);
    }

    public RefBitmap getBitmap() {
        RefBitmap result = null;

        float padding = getResources().getDimension(R.dimen.skipLarge);

        // Grows draw_rect by the padding and clamps it to the bitmap. Example: left 10 and padding
        // 16 give x = max(0, floor(-6)) = 0, and width is capped at the bitmap width minus x.
        int x = (int)Math.max(0, Math.floor(draw_rect.left - padding));
        int y = (int)Math.max(0, Math.floor(draw_rect.top - padding));
        int width = (int)Math.min(offscreen_bitmap.getWidth() - x, Math.ceil(draw_rect.width() + 2 * padding));
        int height = (int)Math.min(offscreen_bitmap.getHeight() - y, Math.ceil(draw_rect.height() + 2 * padding));

        Bitmap temp1 = Bitmap.createBitmap(offscreen_bitmap, x, y, width, height);
        if (temp1 != null) {
            Bitmap temp2 = temp1.copy(Bitmap.Config.ARGB_8888, false);
            if (temp2 != null) {
                result = new RefBitmap(temp2);
            }
        }

        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // ALPHA_8 stores only coverage; onDraw draws it with stroke_paint, which supplies the
        // color.
        offscreen_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        offscreen_canvas = new Canvas(offscreen_bitmap);

        // The new bitmap drops earlier strokes, and clear also empties draw_rect to match.
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(offscreen_bitmap, 0.0f, 0.0f, stroke_paint);
        canvas.drawPath(touch_path, stroke_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x_coord = event.getX();
        float y_coord = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touch_path.reset();
            touch_path.moveTo(x_coord, y_coord);

            last_x = x_coord;
            last_y = y_coord;

            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            {
                // Points closer than the tolerance on both axes are ignored, so jitter adds no
                // tiny segments.
                float move_x = Math.abs(x_coord - last_x);
                float move_y = Math.abs(y_coord - last_y);

                if (Math.max(move_x, move_y) >= TOUCH_MOVE_TOLERANCE) {
                    // Curves to the midpoint of the last and new points, with the last point as
                    // control; ACTION_UP's lineTo adds the final half segment.
                    touch_path.quadTo(last_x, last_y, (last_x + x_coord) / 2, (last_y + y_coord) / 2);

                    last_x = x_coord;
                    last_y = y_coord;

                    invalidate();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            touch_path.lineTo(last_x, last_y);
            touch_path.computeBounds(touch_rect, true);

            // A tap becomes a filled circle whose diameter is the stroke width, so it shows as a
            // dot.
            if (Math.max(touch_rect.width(), touch_rect.height()) < TOUCH_MOVE_TOLERANCE) {
                touch_path.reset();
                touch_path.addCircle(last_x, last_y, stroke_paint.getStrokeWidth() / 2.0f, Path.Direction.CW);
                offscreen_canvas.drawPath(touch_path, fill_paint);
            }
            else {
                offscreen_canvas.drawPath(touch_path, stroke_paint);
            }

            // Recomputed because the path may now be the dot; path bounds leave out half the
            // stroke width.
            touch_path.computeBounds(touch_rect, true);

            // For the first stroke after clear the bounds are taken as they are, since merging
            // with the empty rectangle would pull in the origin.
            if (draw_rect.isEmpty()) {
                draw_rect.set(touch_rect);
            }
            else {
                draw_rect.left = Math.min(touch_rect.left, draw_rect.left);
                draw_rect.top = Math.min(touch_rect.top, draw_rect.top);
                draw_rect.right = Math.max(touch_rect.right, draw_rect.right);
                draw_rect.bottom = Math.max(touch_rect.bottom, draw_rect.bottom);
            }

            // Reset so onDraw does not paint this stroke again over the copy now in the bitmap.
            touch_path.reset();

            invalidate();
            break;
        }

        return true;
    }

    public void clear() {
        offscreen_canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        draw_rect.setEmpty();
        invalidate();
    }

}
