/*
 * An AsyncTask that parses an SVG resource and renders it to a PictureDrawable off the main
 * thread, then sets it on the ImageView given at construction. If parsing fails, the error is
 * logged and the view receives null.
 */
package com.jalriro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class SVGLoader
	extends AsyncTask<Void, Void, Drawable>
{
	private static final String TAG = "SVGLoader";

	private Context context;
	private ImageView imageview;
	private int resid;
	public SVGLoader(ImageView imageview, int resid) {
		this.imageview = imageview;
		// The context is captured now, so doInBackground can load the resource without touching
		// the view off the main thread.
		this.context = imageview.getContext();
		this.resid = resid;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		PictureDrawable drawable;
		try {
			SVG svg = SVG.getFromResource(context, resid);
			drawable = new PictureDrawable(svg.renderToPicture());
		} catch (SVGParseException e) {
			Log.e(TAG, "error parsing svg", e);
			drawable = null;
		}
		return drawable;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Drawable result) {
		// Switches to a software layer, since hardware-accelerated canvases on older Android
		// versions do not draw Pictures; the NewApi suppression covers setLayerType's API level.
		imageview.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
		imageview.setImageDrawable(result);
	}
}
