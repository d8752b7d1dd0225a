package com.jalriro.imagezoom.utils;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable with no fixed size, for UnboundedImageView: instead of intrinsic bounds it tells the
 * view which area of its content to center on.
 */
public abstract class UnboundedDrawable extends Drawable {
	/**
	 * The content area to fit into the view, in drawable coordinates. An empty rect puts the
	 * content origin at the view's center unscaled; null leaves the view's matrix as it is.
	 */
	public abstract RectF getCenteringBounds();
}
