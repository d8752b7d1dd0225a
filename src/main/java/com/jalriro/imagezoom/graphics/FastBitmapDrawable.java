package com.jalriro.imagezoom.graphics;

import android.graphics.Bitmap;

/**
 * it.sephiroth's FastBitmapDrawable: draws the bitmap at the origin, with the bitmap's size as its
 * intrinsic size.
 */
public class FastBitmapDrawable extends it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable {
	/**
	 * Only hands the bitmap to the library's drawable.
	 */
	public FastBitmapDrawable(final Bitmap bitmap) {
		super(bitmap);
	}
}
