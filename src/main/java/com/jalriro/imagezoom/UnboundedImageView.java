/*
 * Image view that forces the MATRIX scale type, ignores setImageMatrix, and keeps its own
 * transform in mDrawMatrix, which callers read or replace through getDrawMatrix and setDrawMatrix.
 * A drawable set before the view has a width is held in a runnable that onLayout runs once the
 * view bounds are known. By default the new drawable is then fitted and centred in the padded view
 * bounds. Subclasses move the image with postScale, postTranslate, panBy, zoomTo and the eased
 * scrollBy animation on mHandler, and each change is followed by postInvalidate.
 */
package com.jalriro.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.jalriro.R;
import com.jalriro.imagezoom.easing.Cubic;
import com.jalriro.imagezoom.easing.Easing;
import com.jalriro.imagezoom.utils.UnboundedDrawable;

public class UnboundedImageView extends ImageView {
    protected static final boolean LOG_ENABLED = false;
    private static final String LOG_TAG = "UIV";

    protected Matrix mDrawMatrix = new Matrix();
    /**
     * Set true by setImageDrawable and false by setDrawMatrix, so a matrix set while a drawable is
     * still deferred cancels the later automatic centring.
     */
    protected boolean mCenterAfterSet = false;
    protected Easing mEasing = new Cubic();
    protected Handler mHandler = new Handler();
    protected Runnable mLayoutRunnable = null;
	/**
	 * Scratch buffer reused by getValue so that each read does not allocate nine floats.
	 */
	protected final float[] mMatrixValues = new float[9];
    protected final RectF view_bounds = new RectF();
    float centerOnBoundsPadding;

    public UnboundedImageView(final Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		// getDimension returns pixels, so the padding is already scaled for screen density.
		centerOnBoundsPadding = getResources().getDimension(R.dimen.skipLarge);
	}

	public UnboundedImageView(final Context context, final AttributeSet attr) {
		super(context, attr);
		setScaleType(ScaleType.MATRIX);
		centerOnBoundsPadding = getResources().getDimension(R.dimen.skipLarge);
	}

    public void setCenterOnBoundsPadding(float centerOnBoundsPadding) {
        this.centerOnBoundsPadding = centerOnBoundsPadding;
    }

    @Override
	public void setScaleType(final ScaleType scaleType) {
        // Other scale types are logged and dropped, so the type stays MATRIX.
        if (scaleType == ScaleType.MATRIX) {
    		super.setScaleType(scaleType);
		} else {
			Log.e(LOG_TAG, "ignoring set scale type: " + scaleType);
		}
	}

    @Override
	public void setImageMatrix(final Matrix m) {
		Log.e(LOG_TAG, "ignore set image matrix: " + m);
	}

    public Matrix getDrawMatrix() {
		return mDrawMatrix;
	}

	public void setDrawMatrix(final Matrix m) {
		// Matrix.set copies the values, so later edits to m do not affect this view.
		mDrawMatrix.set(m);
        mCenterAfterSet = false;
	}

    @Override
	public void setImageDrawable(final Drawable drawable) {
        mCenterAfterSet = true;
        _setImageDrawable(drawable);
    }

    private void _setImageDrawable(final Drawable drawable) {
        // A width of zero means layout has not happened yet, so the view bounds that centring
        // needs are not known.
        if (getWidth() > 0) {
            super.setImageDrawable(drawable);
            if (mCenterAfterSet) {
                centreOnBounds();
            }
            requestLayout();
        } else { // Defer until this view's layout has occurred
            // Each deferral replaces any pending runnable, so only the most recent drawable is
            // applied when layout arrives.
            mLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    _setImageDrawable(drawable);
                }
            };
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds are updated before the pending runnable runs, so centreOnBounds sees the new
        // size.
        view_bounds.set(0, 0, right - left, bottom - top);
        if (mLayoutRunnable != null) {
            Runnable r = mLayoutRunnable;
            // Cleared before running so that, if the view still has no width and the call defers
            // again, the newly stored runnable is kept.
            mLayoutRunnable = null;
            r.run();
        }
    }


    @Override
	public UnboundedDrawable getDrawable() {
		// Assumes every drawable set here is an UnboundedDrawable; any other type makes this cast
		// throw ClassCastException.
		return (UnboundedDrawable) super.getDrawable();
	}

    public float getScale() {
		return getScale(mDrawMatrix);
	}

    protected float getScale(final Matrix matrix) {
		// Reads only the x scale. The uniform postScale calls in this class keep the x and y
		// scales equal.
		return getValue(matrix, Matrix.MSCALE_X);
	}

    protected float getValue(final Matrix matrix, final int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

    protected void postScale(final float scale, final float centerX, final float centerY) {
		mDrawMatrix.postScale(scale, scale, centerX, centerY);
		postInvalidate();
	}

    protected void postTranslate(final float dx, final float dy) {
        // A zero move skips both the matrix update and the redraw.
        if (dx != 0 || dy != 0) {
    		mDrawMatrix.postTranslate(dx, dy);
    		postInvalidate();
        }
	}

	protected void scrollBy(final float distanceX, final float distanceY, final double durationMs) {
		final double dx = distanceX;
		final double dy = distanceY;
		final long startTime = System.currentTimeMillis();

		// A self-reposting runnable. Each pass evaluates the easing curve for the elapsed time,
		// pans by the difference from the last pass, and reposts until the elapsed time reaches
		// durationMs. Because currentMs is clamped, the last pass uses the curve at exactly
		// durationMs, so the summed moves equal the final eased value.
		mHandler.post(new Runnable() {
			float old_x = 0;
			float old_y = 0;

			@Override
			public void run() {

				final long now = System.currentTimeMillis();
				final double currentMs = Math.min( durationMs, now - startTime );

				float x = (float)mEasing.easeOut( currentMs, 0, dx, durationMs );
				float y = (float)mEasing.easeOut( currentMs, 0, dy, durationMs );

				panBy( x - old_x, y - old_y );
				old_x = x;
				old_y = y;

				if (currentMs < durationMs) {
					mHandler.post(this);
				}
			}
		});
	}

	protected void panBy(float dx, float dy){
		postTranslate(dx, dy);
	}

    protected void zoomTo(float scale, float centerX, float centerY) {
		final float oldScale = getScale();
		// Turns the absolute target into a relative factor: for example, current scale 2 and
		// target 3 give postScale(1.5) about the centre point.
		final float deltaScale = scale/oldScale;
		postScale(deltaScale, centerX, centerY);
	}

    public void centreOnBounds() {
        UnboundedDrawable drawable = getDrawable();
        if(drawable != null) {
            RectF content_bounds = drawable.getCenteringBounds();
            // A null drawable or null centering bounds leave the matrix unchanged.
            if(content_bounds != null) {
                // Empty content bounds reset the matrix and place the content origin at the view
                // centre, for example (540, 960) in a 1080x1920 view.
                if(content_bounds.isEmpty()) {
                    mDrawMatrix.reset();
                    mDrawMatrix.postTranslate(view_bounds.width() / 2, view_bounds.height() / 2);
                } else {
                    RectF padded_view_bounds = new RectF(view_bounds);
                    // Shrinks the target by the padding on every side, so a 1080-wide view with 32
                    // px padding leaves 1016 px. CENTER then fits the content inside it, keeps its
                    // aspect ratio and centres it.
                    padded_view_bounds.inset(centerOnBoundsPadding, centerOnBoundsPadding);
                    mDrawMatrix.setRectToRect(content_bounds, padded_view_bounds, Matrix.ScaleToFit.CENTER);
                }
                postInvalidate();
            }
        }
    }

}
