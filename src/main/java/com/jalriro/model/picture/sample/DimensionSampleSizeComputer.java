/*
 * Sampler for a thumbnail of the requested size, centered on an optional tap point (tap_x, tap_y
 * in original pixels) from the meta JSON. compute records the original size and derives the sample
 * size from the largest rect of the requested aspect around the tap. postProcess rebuilds that
 * rect at the decoded size, crops it to the requested aspect, then scales and rotates. compute
 * must run first, since getTapRect scales the tap by the original size it stores.
 */
package com.jalriro.model.picture.sample;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import org.json.JSONObject;

public class DimensionSampleSizeComputer extends SampleSizeComputer
{
	private float req_width;
	private float req_height;
	private float req_aspect;
	private float orig_width;
	private float orig_height;

	private static final String TAG = "DimensionSampleSize";

	public DimensionSampleSizeComputer( float rw, float rh )
	{
		req_width = rw;
		req_height = rh;
		req_aspect = rw / rh;
	}

	private
	RectF getTapRect( JSONObject meta, float width, float height )
	{
		RectF value;

		if( meta != null && !meta.isNull( "tap_x" ) && !meta.isNull( "tap_y" ) )
		{
			// scaled coordinates of tap location
			float tapscalex = width / orig_width;
			float tapscaley = height / orig_height;
			float tapx = meta.optInt( "tap_x" ) * tapscalex;
			float tapy = meta.optInt( "tap_y" ) * tapscaley;

			// distance to nearest (horizontal or vertical) edge from the tapped point
			float edgex = Math.min( tapx, width - tapx );
			float edgey = Math.min( tapy, height - tapy );

			// defines the maximum rect containing the tapped point
			float max_width = edgex * 2;
			float max_height = edgey * 2;
			float max_aspect = max_width / max_height;

			if( edgex <= 0 || edgey <= 0 )
			{
				// tap lies on or beyond the border, so no rect fits around it; use the whole image
				value = new RectF( 0, 0, width, height );
			}
			else if( req_aspect > max_aspect )
			{
				// rect is constrained by width
				float tap_half_height = max_width / req_aspect / 2f;
				// Example: 1000×800 image, tap (300, 400), request 400×200: edges 300 and 400 give
				// a 600×800 maximum (aspect 0.75); the requested aspect 2 is wider, so the half
				// height is 600 / 2 / 2 = 150 and the rect is (0, 250)–(600, 550).
				value = new RectF( tapx - edgex, tapy - tap_half_height,
					tapx + edgex, tapy + tap_half_height );
			}
			else
			{
				// rect is constrained by height
				float tap_half_width = req_aspect * max_height / 2f;
				value = new RectF( tapx - tap_half_width, tapy - edgey,
					tapx + tap_half_width, tapy + edgey );
			}
		}
		else
		{
			value = new RectF( 0, 0, width, height );
		}

		return value;
	}

	@Override
	public
	int compute( JSONObject meta, BitmapFactory.Options options )
	{
		int value;

		orig_width = options.outWidth;
		orig_height = options.outHeight;

		// Only downsample when both sides exceed the request; otherwise the subsample alone
		// applies.
		if( options.outWidth > req_width &&
			options.outHeight > req_height )
		{
			RectF rect = getTapRect( meta, options.outWidth, options.outHeight );

			// Ratios are rounded, not floored: the 600×300 rect above against 400×200 gives 1.5 on
			// both sides, rounded to 2.
			int height_ratio = Math.round( rect.height() / req_height );
			int width_ratio = Math.round( rect.width() / req_width );

			value = Math.max( height_ratio, width_ratio ) * getSubsample();
		}
		else
		{
			value = getSubsample();
		}
		return value;
	}

	@Override
	public
	String getKey()
	{
		return "dimension:" + req_width + ":" + req_height;
	}

	@Override
	public
	Bitmap postProcess( JSONObject meta, Bitmap bm, int rotation )
	{
		// visible position of tapped point in the loaded image
		RectF rect = getTapRect( meta, bm.getWidth(), bm.getHeight() );

		float width = rect.width();
		float height = rect.height();
		float aspect = req_width / req_height;
		float cur_aspect = width / height;

		float crop_left;
		float crop_top;
		float crop_width;
		float crop_height;
		float scale_ratio;

		// Requested aspect wider than the rect: keep its full width and trim top and bottom
		// evenly, e.g. a 600×400 rect at aspect 2 crops 600×300 starting 50 down and scales by 400
		// / 600.
		if( aspect > cur_aspect )
		{
			crop_left = 0;
			crop_width = width;
			scale_ratio = req_width / width;
			crop_height = width / aspect;
			crop_top = ( height - crop_height ) / 2;
		}
		else
		{
			crop_top = 0;
			crop_height = height;
			scale_ratio = req_height / height;
			crop_width = height * aspect;
			crop_left = ( width - crop_width ) / 2;
		}
		// Crop offsets are relative to the rect, so its origin is added; right and bottom are
		// measured from the already clamped left and top.
		int crop_left_i = Math.max( 0, Math.round( rect.left + crop_left ) );
		int crop_top_i = Math.max( 0, Math.round( rect.top + crop_top ) );
		int crop_right_i = Math.min( bm.getWidth(), Math.round( crop_left_i + crop_width ) );
		int crop_bottom_i = Math.min( bm.getHeight(), Math.round( crop_top_i + crop_height ) );

		if( crop_left_i < 0 || crop_top_i < 0 ||
			crop_right_i > bm.getWidth() || crop_bottom_i > bm.getHeight() ||
			crop_left_i > crop_right_i || crop_top_i > crop_bottom_i )
		{
			Log.e( TAG,
				"invalid thumbnail rect: (" +
				crop_left_i + ", " + crop_top_i + ", " + crop_right_i + ", " + crop_bottom_i +
				"), bm: (0, 0, " + bm.getWidth() + ", " + bm.getHeight() + ")" );
		}

		// rotate & scale
		Matrix mat = new Matrix();
		// Scaling comes before rotation, so the crop's kept side maps to the requested size and a
		// 90 degree rotation then swaps output width and height.
		mat.postScale( scale_ratio, scale_ratio );
		mat.postRotate( rotation );
		return Bitmap.createBitmap( bm, crop_left_i, crop_top_i,
			crop_right_i - crop_left_i, crop_bottom_i - crop_top_i,
			mat, true );
	}
}
