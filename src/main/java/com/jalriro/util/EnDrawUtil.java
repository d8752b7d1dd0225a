/*
 * Small colour and rectangle helpers for drawing: comparing colours, darkening through HSL
 * lightness, growing RectF bounds point by point, and testing whether rectangles overlap.
 */
package com.jalriro.util;

import android.graphics.Color;
import android.graphics.RectF;
import android.support.v4.graphics.ColorUtils;

public class EnDrawUtil
{
	private static final int HUE = 0;
	private static final int SAT = 1;
	private static final int LUM = 2;

	/**
	 * Scratch buffer shared by every darken() call, so no array is allocated per call.
	 */
	private static final float[] hsl = new float[3];

	public static boolean match(int c1, int c2)
	{
		final int alpha1 = Color.alpha(c1);
		final int alpha2 = Color.alpha(c2);

		// Alpha is ignored unless either colour is fully transparent, and a transparent colour
		// matches only another transparent one; e.g. 0x80FF0000 matches 0xFFFF0000, but 0x00FF0000
		// does not.
		if (alpha1 == 0 || alpha2 == 0)
			return alpha1 == alpha2;

		if (rgb(c1) != rgb(c2))
			return false;

		return true;
	}

	public static int rgb(int color)
	{
		return 0xFFFFFF & color;
	}

	public static int darken(int color, float amount)
	{
		ColorUtils.colorToHSL(color, hsl);
		// HSL lightness runs from 0 to 1, so amount is a fraction; e.g. 0.1 takes 50% lightness to
		// 40%. The source colour's alpha is put back afterwards.
		hsl[LUM] -= amount;
		final int new_color = ColorUtils.setAlphaComponent(
			ColorUtils.HSLToColor(hsl), Color.alpha(color));

		return new_color;
	}

	/**
	 * Collapses dst to a zero-size rectangle at the point, a seed that unionRect can then grow.
	 */
	public static void setRect(RectF dst, float x, float y)
	{
		dst.set(x, y, x, y);
	}

	public static void unionRect(RectF dst, RectF src)
	{
		dst.union(src.left, src.top);
		dst.union(src.right, src.bottom);
	}

	public static boolean overlap(RectF rect,
	                              float left,
	                              float top,
	                              float right,
	                              float bottom)
	{
		return
			/* Edges overlap */
			rect.intersects(left, top, right, bottom)
				||
			/* Containment */
			rect.contains(left, top, right, bottom);
	}

	public static boolean overlap(RectF rect1, RectF rect2)
	{
		return overlap(rect1, rect2.left, rect2.top, rect2.right, rect2.bottom);
	}
}
