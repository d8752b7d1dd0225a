/*
 * Adds touch handling to UnboundedImageView: pinches zoom the draw matrix about the pinch focus,
 * drags pan it, and fast flings start an eased scroll. onTouchEvent feeds every event to the
 * ScaleGestureDetector, and passes it to the GestureDetector only while no pinch is in progress.
 * The inner GestureListener and ScaleListener then call back into the outer onScroll, onFling and
 * zoomTo. Flags choose whether scaling and scrolling are allowed and whether scrolling needs one
 * finger or two, and a single-tap listener can be registered.
 */
package com.jalriro.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class UnboundedImageViewTouch extends UnboundedImageView {
	static final float SCROLL_DELTA_THRESHOLD = 1.0f;

	protected ScaleGestureDetector mScaleDetector;
	protected GestureDetector mGestureDetector;
	protected GestureDetector.OnGestureListener mGestureListener;
	protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
	protected boolean mScaleEnabled = true;
	protected boolean mScrollEnabled = true;
	protected boolean mTwoFingerScrollEnabled = false;
	protected int mTouchSlop;
	protected float mScaleFactor;
	protected int mDoubleTapDirection;
	Matrix mInverse = new Matrix();
	private OnImageViewTouchSingleTapListener mSingleTapListener;

    public UnboundedImageViewTouch(final Context context) {
		super(context);
		init();
	}

	public UnboundedImageViewTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private float getInverseRadius(final float r) {
		getImageMatrix().invert(mInverse);
		return mInverse.mapRadius(r);
	}

	protected GestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener();
	}

	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	/**
	 * Called from both constructors, so an override of getGestureListener or getScaleListener runs
	 * before any subclass field initialisers.
	 */
	protected void init() {
        setScaleType(ScaleType.MATRIX);

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();

		mGestureListener = getGestureListener();

		mScaleListener = getScaleListener();

		mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
		mGestureDetector = new GestureDetector(getContext(), mGestureListener, null, true);

		mDoubleTapDirection = 1;
	}

    /**
     * Direction 1 returns scale plus mScaleFactor; any other direction is reset to 1 and the
     * method returns scale 1.
     */
    protected float onDoubleTapPost(final float scale) {
		if (mDoubleTapDirection == 1) {
			return scale + mScaleFactor;
		} else {
			mDoubleTapDirection = 1;
			return 1f;
		}
	}

	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        boolean consumed = false;
        if (mScrollEnabled) {
			// In one-finger mode both events must have at most one pointer, and in two-finger mode
			// only e2 must have exactly two. Flings are also ignored during a pinch and at a scale
			// of exactly 1.
			if (e1 != null && e2 != null && (!mTwoFingerScrollEnabled? e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 : e2.getPointerCount() == 2)) {

			if (!mScaleDetector.isInProgress()) {
					if (getScale() != 1f) {
	 					// A speed over 400 px/s on either axis starts a 600 ms eased scroll of a
	 					// tenth of the velocity, so velocityX 1500 pans 150 px.
	 					if (Math.abs(velocityX) > 400 || Math.abs(velocityY) > 400) {
                            consumed = true;
							scrollBy(velocityX / 10, velocityY / 10, 600);
							postInvalidate();
						}
					}
				}
			}
        }
        return consumed;
	}

	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        boolean consumed = false;

		if (mScrollEnabled) {
            if (e1 != null && e2 != null && (!mTwoFingerScrollEnabled? e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 : e2.getPointerCount() == 2)) {

                if (!mScaleDetector.isInProgress()) {
                    consumed = true;
					// GestureDetector reports the distance as previous minus current position, so
					// it is negated: a finger moving 20 px right gives distanceX -20 and pans the
					// image +20.
					panBy(-distanceX, -distanceY);
					postInvalidate();
				}
			}
		}

        return consumed;
	}

    @Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The scale detector sees every event so it can begin a pinch at any time. The gesture
		// detector is skipped mid-pinch so that a pinch does not also pan or fling.
		mScaleDetector.onTouchEvent(event);

		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}

        // Always returning true keeps the rest of the gesture's events coming to this view.
        return true;
	}

	public void setScaleEnabled(final boolean value) {
		mScaleEnabled = value;
	}

	public void setScrollEnabled(final boolean value) {
		mScrollEnabled = value;
	}

	public void setTwoFingerScrollEnabled(final boolean value) {
		mTwoFingerScrollEnabled = value;
	}

	public void setSingleTapListener(final OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			return UnboundedImageViewTouch.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(final MotionEvent e) {
			if (isLongClickable() && !mScaleDetector.isInProgress()) {
				setPressed(true);
				performLongClick();
			}
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			return UnboundedImageViewTouch.this.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent e) {
			// Called on tap release. This listener does not override the detector's delayed
			// onSingleTapConfirmed callback.
			if (mSingleTapListener != null) {
				mSingleTapListener.onSingleTapConfirmed(e);
			}
			return super.onSingleTapUp(e);
		}
	}

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed(MotionEvent e);
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Starts false and is only ever set true, and this listener is created once in init, so
         * only its first onScale call is skipped.
         */
        protected boolean mScaled = false;

		@Override
		public boolean onScale(final ScaleGestureDetector detector) {
			// Events with no span change are ignored. The target is the current scale times the
			// detector's factor, for example 2 x 1.1 = 2.2, which zoomTo turns back into
			// postScale(1.1) about the focus point.
			final float span = detector.getCurrentSpan() - detector.getPreviousSpan();
			final float targetScale = getScale() * detector.getScaleFactor();
			if (mScaleEnabled) {
				if (mScaled && span != 0) {
						zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
						// A pinch resets the direction that onDoubleTapPost checks.
						mDoubleTapDirection = 1;
						postInvalidate();
				} else if (!mScaled) {
						mScaled = true;
					}
				}
			// Returning true, even with scaling disabled, tells the detector the event was
			// handled, so the next getScaleFactor is measured from this event rather than
			// accumulated.
			return true;
		}
	}
}
