/*
 * Sampler that decodes a whole-number factor down, then scales the rotated result to fit inside
 * the requested box with its aspect kept.
 */
package com.jalriro.model.picture.sample;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

public class FitDimensionSampleSizeComputer extends SampleSizeComputer
{
	final int reqWidth;
	final int reqHeight;
	final float reqAspect;

	public FitDimensionSampleSizeComputer( int reqWidth, int reqHeight )
	{
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.reqAspect = (float)reqWidth / reqHeight;
	}

	@Override
	public
	int compute( JSONObject meta, BitmapFactory.Options options )
	{
		int origWidth = options.outWidth;
		int origHeight = options.outHeight;
		int value;

		if( origWidth <= reqWidth &&
			origHeight <= reqHeight )
			value = getSubsample();
		else
		{
			// Integer division floors, so sides can stay above the request: 3000×2000 into
			// 1000×1000 gives ratios 3 and 2, sample 3.
			int widthRatio = origWidth / reqWidth;
			int heightRatio = origHeight / reqHeight;

			value = Math.max( widthRatio, heightRatio ) * getSubsample();
		}

		return value;
	}

	@Override
	public
	String getKey()
	{
		return "fit_dimension:" + reqWidth + ":" + reqHeight;
	}

	@Override
	public
	Bitmap postProcess( JSONObject meta, Bitmap bm, int rotation )
	{
		// Rotate first so the aspect below is that of the turned image.
		bm = super.postProcess( meta, bm, rotation );
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();

		float bmAspect = (float)bmWidth / bmHeight;

		// Wider than the box fits the width, else the height: 1500×1000 into 1000×1000 becomes
		// 1000×667; smaller images are scaled up likewise.
		return bmAspect > reqAspect
			? Bitmap.createScaledBitmap( bm, reqWidth, Math.round( reqWidth / bmAspect ), true )
			: Bitmap.createScaledBitmap( bm, Math.round( reqHeight * bmAspect ), reqHeight, true );
	}

}
