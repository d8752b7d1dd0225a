/*
 * Pairs a bitmap with a full width and height kept apart from the bitmap's own size;
 * RefBitmap.setBitmap copies all three.
 */
package com.jalriro.model.picture.bitmap;

import android.graphics.Bitmap;

public class DimensionedBitmap
{
	public final Bitmap bitmap;
	public final int full_width;
	public final int full_height;

	public DimensionedBitmap( Bitmap bitmap, int full_width, int full_height )
	{
		this.bitmap = bitmap;
		this.full_width = full_width;
		this.full_height = full_height;
	}
}
