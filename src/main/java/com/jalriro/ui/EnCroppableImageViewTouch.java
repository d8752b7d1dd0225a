/*
 * Shows a bitmap in a zoomable view with a fixed, centered square crop overlay, and reports which
 * part of the bitmap lies under that overlay. When a tap point in full-resolution coordinates is
 * given, setImageBitmap scales it into the loaded bitmap's coordinates, and getProperBaseMatrix
 * then maps the largest square centered on that tap onto the overlay. The overlay rectangle is
 * computed from the view size and margin, cached in overlay_rect, and shared by getCroppedRect,
 * updateRect and getCenter. getProperBaseMatrix always recomputes it. getCenter and updateRect
 * stop the bitmap from staying wholly outside the overlay.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.imagezoom.ImageViewTouch;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.TapsPage;

import java.util.Arrays;
import java.util.List;

public class EnCroppableImageViewTouch extends ImageViewTouch {
    /**
     * Square crop area in view pixels; null until getOverlayRect first runs, and getCroppedRect
     * returns null while it is null.
     */
    private RectF overlay_rect = null;
    /**
     * Tap point in the loaded bitmap's pixel coordinates, or null when none was given; it decides
     * which base matrix getProperBaseMatrix builds.
     */
    private PointF tap = null;

    private int margin;

    // Constructor used by layout system
    public EnCroppableImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap kept between the view's shorter edge and each side of the overlay.
        margin = getResources().getDimensionPixelSize(R.dimen.skipLarge);
    }

    // When an image is set, we convert the points into the new image space
    public void setImageBitmap(RefBitmap rbm, Point full_tap) {
        Bitmap bm = rbm.getBitmap();

        // No tap, just set the new bitmap and let the overlay clear
        if(full_tap == null) {
            tap = null;
            super.setImageBitmap(bm);
        }

        // If there is a tap, draw a border around the tapped point
        else {
            final float width = bm.getWidth();
            final float height = bm.getHeight();
            final float full_width = rbm.getFullWidth();
            final float full_height = rbm.getFullHeight();
            // The loaded bitmap may be smaller than the full picture, so the tap is scaled per
            // axis; e.g. width 1000 and full width 4000 give scalex 0.25, turning a full tap x of
            // 2000 into 500.
            final float scalex = width / full_width;
            final float scaley = height / full_height;
            final float tapX = full_tap.x * scalex;
            final float tapY = full_tap.y * scaley;
            tap = new PointF(tapX, tapY);

            // Get the size of the border
            final float edgex = Math.min(tap.x, width - tap.x);
            final float edgey = Math.min(tap.y, height - tap.y);
            final float size = Math.min(edgex, edgey) * 2f;

            // Set the drawable
            final Resources resources = getResources();
            List<PointF> taps = Arrays.asList(tap);
            Drawable drawable = new TapsPage.TapOverlayDrawable(resources, bm, taps);
            // Ratio of that square to the bitmap's longest side, e.g. 400 / 1000 = 0.4; it is
            // passed as the minimum scale with a fixed maximum of 4.
            final float minScale = size / Math.max(width, height);
            final float maxScale = 4;
            super.setImageDrawable(drawable, null, minScale, maxScale);
        }
    }

    public RectF getCroppedRect() {
        // Current bitmap rectangle in view coordinates; the crop is measured from its top-left
        // corner.
        final RectF rect = getBitmapRect();

        RectF cropped = null;
        if(overlay_rect != null && rect != null) {
            // Compute the absolute crop area
            final float intersect_top = rect.top > overlay_rect.top ? 0 : overlay_rect.top - rect.top;
            final float intersect_bottom = rect.bottom < overlay_rect.bottom ? rect.bottom - rect.top : overlay_rect.bottom - rect.top;
            final float intersect_left = rect.left > overlay_rect.left ? 0 : overlay_rect.left - rect.left;
            final float intersect_right = rect.right < overlay_rect.right ? rect.right - rect.left : overlay_rect.right - rect.left;

            // Crop
            final float default_scale = getScale(getImageViewMatrix());
            cropped = new RectF(intersect_left / default_scale, intersect_top / default_scale, intersect_right / default_scale, intersect_bottom / default_scale);
        }

        return cropped;
    }

    /**
     * Returns the cached overlay unless force_compute is set; otherwise builds the largest square
     * that fits the view less the margin on each side, centered. E.g. a 1080x1920 view with margin
     * 32 gives size 1016, left 32, top 452, right 1048, bottom 1468.
     */
    private RectF getOverlayRect(boolean force_compute) {
        if(overlay_rect != null && !force_compute)
            return overlay_rect;

        float view_width = mThisWidth;
        float view_height = mThisHeight;

        final float size = Math.min(view_width, view_height) - margin * 2;
        final float top = (view_height - size) / 2.0f;
        final float left = (view_width - size) / 2.0f;
        final float bottom = view_height - top;
        final float right = view_width - left;

        overlay_rect = new RectF(left, top, right, bottom);

        return overlay_rect;
    }

    /*
            Stuff beyond this point is all about making sure the crop overlay shows up correctly
     */

    @Override
    protected void getProperBaseMatrix(Drawable drawable, Matrix matrix) {
        // Without a tap the superclass's default fitting is used.
        if(tap == null) {
            super.getProperBaseMatrix(drawable, matrix);
        }
        else {
            matrix.reset();

            // Forced so the overlay matches the view's current size before the matrix is built
            // from it.
            final RectF overlay = getOverlayRect(true);

            final float width = drawable.getIntrinsicWidth();
            final float height = drawable.getIntrinsicHeight();

            // Same square as in setImageBitmap, here from the drawable's intrinsic size; CENTER
            // scaling puts the tap at the overlay's center, e.g. a 400 square onto a 1016 overlay
            // scales by 2.54.
            final float edgex = Math.min(tap.x, width - tap.x);
            final float edgey = Math.min(tap.y, height - tap.y);
            final float edge = Math.min(edgex, edgey);

            RectF taprect = new RectF(tap.x - edge, tap.y - edge, tap.x + edge, tap.y + edge);
            matrix.setRectToRect(taprect, overlay, Matrix.ScaleToFit.CENTER);
        }
    }

    // prevent panning off screen
    @Override
    protected void updateRect(RectF bitmap, RectF scroll) {
        // Zeroes a scroll component when the bitmap already lies entirely beyond the overlay on
        // that axis, or when either rectangle is missing.
        final RectF overlay = getOverlayRect(false);

        if(bitmap == null || overlay == null || bitmap.top > overlay.bottom || bitmap.bottom < overlay.top)
            scroll.top = 0;
        if(bitmap == null || overlay == null || bitmap.left > overlay.right || bitmap.right < overlay.left)
            scroll.left = 0;
    }

    @Override
    protected RectF getCenter(Matrix supportMatrix, boolean horizontal, boolean vertical) {
        // Returns in left and top the shift that brings a bitmap lying past the overlay back to
        // touch its nearest edge; e.g. rect.top 1600 with overlay.bottom 1468 gives deltaY -132.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return new RectF(0, 0, 0, 0);
        }

        final RectF overlay = getOverlayRect(false);

        // mCenterRect is reused, so every call returns the same object.
        mCenterRect.set(0, 0, 0, 0);
        final RectF rect = getBitmapRect(supportMatrix);

        float deltaX = 0.0f, deltaY = 0.0f;

        if (vertical) {
            if (rect.top > overlay.bottom) {
                deltaY = overlay.bottom - rect.top;
            } else if (rect.bottom < overlay.top) {
                deltaY = overlay.top - rect.bottom;
            }
        }

        if (horizontal) {
            if (rect.left > overlay.right) {
                deltaX = overlay.right - rect.left;
            } else if (rect.right < overlay.left) {
                deltaX = overlay.left - rect.right;
            }
        }

        mCenterRect.set(deltaX, deltaY, 0, 0);
        return mCenterRect;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Pans only for a single-finger drag with scrolling enabled and no pinch in progress.
        if ( !mScrollEnabled ) return false;

        if ( e1 == null || e2 == null ) return false;
        if ( e1.getPointerCount() > 1 || e2.getPointerCount() > 1 ) return false;
        if ( mScaleDetector.isInProgress() ) return false;

        mUserScaled = true;
        // Gesture distances are the previous position minus the current one, so they are negated
        // to move the image with the finger.
        scrollBy( -distanceX, -distanceY );
        invalidate();
        return true;
    }
}
