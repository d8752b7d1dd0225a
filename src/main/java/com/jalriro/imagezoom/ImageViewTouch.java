package com.jalriro.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Adds a single-tap listener that is given the tap's MotionEvent, so the tap can be mapped into
 * the image.
 */
public class ImageViewTouch extends ImageViewTouchBase {
	private OnImageViewTouchSingleTapListener mSingleTapListener;

	public ImageViewTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null removes the listener.
	 */
	public void setSingleTapListener(final OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	/**
	 * Called by the gesture detector once a tap is known not to start a double tap.
	 */
	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		if (mSingleTapListener != null) {
			mSingleTapListener.onSingleTapConfirmed(e);
		}
		// The base class still handles the tap, and its result is returned.
		return super.onSingleTapConfirmed(e);
	}

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed(MotionEvent e);
	}
}
