/*
 * Base sampler: the sample size keeps the longer decoded side within the GL maximum texture size,
 * times a settable subsample factor, and postProcess only rotates. Subclasses replace compute and
 * getKey, and FitDimensionSampleSizeComputer reuses this postProcess.
 */
package com.jalriro.model.picture.sample;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES10;

import org.json.JSONObject;

public class SampleSizeComputer
{
	private int subsample = 1;

	public void setSubsample( int subsample )
	{
		this.subsample = subsample;
	}

	public int getSubsample()
	{
		return subsample;
	}

	public
	int compute( JSONObject meta, BitmapFactory.Options options )
	{
		// get the max texture size fallback to 2k it is highly unlikely
		// to botter anybody but no need to make it unsafe
		int[] max_texture_size = new int[1];
		GLES10.glGetIntegerv( GLES10.GL_MAX_TEXTURE_SIZE, max_texture_size, 0 );
		if( max_texture_size[ 0 ] < 64 ) max_texture_size[ 0 ] = 2048;
		float texture_size = max_texture_size[ 0 ];

		int dimen = Math.max( options.outWidth, options.outHeight );
		// Example: a 5000 px longest side with texture size 4096 gives ceil(1.22) = 2; a side
		// equal to the texture size gives ceil(1) = 1.
		int texture_sample = ( dimen < texture_size
			? 1
			: (int)Math.ceil( dimen / texture_size )
		);

		return getSubsample() * texture_sample;
	}

	public
	String getKey()
	{
		return "maxsampler";
	}

	public
	Bitmap postProcess( JSONObject meta, Bitmap bm, int rotation )
	{
		// A rotation of 0 returns the input bitmap itself.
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
