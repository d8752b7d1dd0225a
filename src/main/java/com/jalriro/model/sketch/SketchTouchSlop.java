/*
 * Turns the platform's scaled touch slop into sketch units by dividing by the drawable's current
 * scale, read on each call, and tests whether a pointer has moved past the slop.
 */
package com.jalriro.model.sketch;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewConfiguration;

import com.jalriro.ui.sketch.EnSketchViewDrawable;

public
class SketchTouchSlop
{
	final EnSketchViewDrawable drawable;
	final int screenTouchSlop;
	public
	final float density;

	public
	SketchTouchSlop( Context context, EnSketchViewDrawable drawable )
	{
		this.drawable = drawable;
		this.screenTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public
	float px( float dp )
	{
		return density * dp;
	}

	public
	float getScreenTouchSlop()
	{
		return screenTouchSlop;
	}

	/**
	 * @return the touch slop in the sketch's virtual coordinate space
	 */
	public
	float getSketchTouchSlop()
	{
		return getSketchTouchSlop( 0 );
	}

	public
	float getSketchTouchSlop( float add )
	{
		// Example: slop 16 px plus 4 at drawable scale 2 gives 10 sketch units.
		return ( screenTouchSlop + add ) / drawable.getScale();
	}

	public
	float getDrawableScale()
	{
		return drawable.getScale();
	}

	public
	boolean didMove( PointF start, PointF now )
	{
		// Compared against the slop in screen pixels, so start and now are expected in screen
		// coordinates.
		return !withinThreshold( start, now, getScreenTouchSlop() );
	}

	private static
	float square( float num )
	{
		return num * num;
	}

	public static
	float distance( float fromx, float fromy, float tox, float toy )
	{
		return (float)Math.sqrt( square( fromx - tox ) + square( fromy - toy ) );
	}

	public static
	boolean withinThreshold( float x1, float y1, float x2, float y2, float threshold )
	{
		// Squared distances avoid a square root; a distance equal to the threshold counts as
		// within, e.g. (0, 0) to (3, 4) with threshold 5 gives 25 <= 25.
		float dist_squared = square( x1 - x2 ) + square( y1 - y2 );
		return dist_squared <= square( threshold );
	}

	public static
	boolean withinThreshold( PointF first, PointF second, float threshold )
	{
		return withinThreshold( first.x, first.y, second.x, second.y, threshold );
	}
}
