/*
 * Keeps a context and the display density read once at construction, converting between dp and
 * pixels: at density 2, px(10) is 20 and dp(20) is 10.
 */
package com.jalriro.model.sketch;

import android.content.Context;
import android.content.res.Resources;

public
class SketchDeviceConfig
{
	final Context context;
	public
	final float density;

	public
	SketchDeviceConfig( Context context )
	{
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public
	Context getContext()
	{
		return context;
	}

	public
	Resources getResources()
	{
		return context.getResources();
	}

	public
	float px( float dp )
	{
		return density * dp;
	}

	public
	float dp( float px )
	{
		return px / density;
	}
}
