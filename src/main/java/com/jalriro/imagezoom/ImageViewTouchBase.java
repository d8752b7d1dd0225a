package com.jalriro.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoom and pan view of it.sephiroth's ImageViewZoom (pinch and double-tap zoom, scroll,
 * DisplayType), with the view size, which the library keeps private, opened to subclasses that
 * build their own base matrix.
 */
public abstract class ImageViewTouchBase extends it.sephiroth.android.library.imagezoom.ImageViewTouch {
	/**
	 * -1 until the first layout. Subclasses building a base matrix before that must treat these as
	 * unknown.
	 */
	protected int mThisWidth = -1;
	protected int mThisHeight = -1;

	public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// Set before super.onLayout, which builds the base matrix through getProperBaseMatrix and
		// so may read them.
		mThisWidth = right - left;
		mThisHeight = bottom - top;
		super.onLayout(changed, left, top, right, bottom);
	}
}
