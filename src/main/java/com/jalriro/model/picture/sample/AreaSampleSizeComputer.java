/*
 * Sampler that keeps the decoded area near a pixel budget and only rotates in postProcess.
 */
package com.jalriro.model.picture.sample;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.json.JSONObject;

public class AreaSampleSizeComputer extends SampleSizeComputer
{
	private long max_pixels;

	public AreaSampleSizeComputer( long max_pixels )
	{
		this.max_pixels = max_pixels;
	}

	@Override
	public
	int compute( JSONObject meta, BitmapFactory.Options options )
	{
		long total_pixels = options.outHeight * options.outWidth;

		// The square root turns the area ratio into a per-side factor: 4000×3000 = 12,000,000
		// pixels against a 3,000,000 budget gives sqrt(4) = 2, times a subsample of 1 gives 2.
		int area_ratio = total_pixels > max_pixels
			? (int)Math.ceil( Math.sqrt( (float)total_pixels / max_pixels ) )
			: 1;

		return getSubsample() * area_ratio;
	}

	@Override
	public
	String getKey()
	{
		return "area:" + max_pixels;
	}

	@Override
	public
	Bitmap postProcess( JSONObject meta, Bitmap bm, int rotation )
	{
		if( rotation != 0 )
		{
			Matrix mat = new Matrix();
			mat.postRotate( rotation );
			bm = Bitmap.createBitmap( bm, 0, 0,
				bm.getWidth(), bm.getHeight(),
				mat, true );
		}

		return bm;
	}
}
