/*
 * Loads font files from the app's assets and caches each Typeface by asset path, so repeated
 * requests reuse one object. setup reads a style name from a view's XML attributes, maps it to a
 * path with getPath, and applies the cached face to the TextView. Span applies a cached face to a
 * stretch of text for both drawing and measuring.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalriro.R;

import java.util.HashMap;

public class EnTypeface {
	public static final String ITALIC = "font/proximanova-italic.ttf";
	public static final String BOLD = "font/proximanova-bold.ttf";
	public static final String SEMIBOLD = "font/proximanovasemibold.ttf";
	public static final String REGULAR = "font/proximanovaregular.ttf";
	public static final String ICON = "font/fontawesome-webfont.ttf";

	/**
	 * Keyed by asset path and never cleared, so each font file is created at most once per
	 * process.
	 */
	private static HashMap<String, Typeface> map = new HashMap<String, Typeface>();
	public static Typeface get(AssetManager mgr, String path) {		
		Typeface face = map.get(path);
		// A miss creates the face from assets and stores it, and later calls with the same path
		// return that stored object.
		if (face == null) {
			face = Typeface.createFromAsset(mgr, path);
			map.put(path, face);
		}
		return face;
	}

	/**
	 * Any name other than the four listed falls through to REGULAR; for example, "light" and
	 * "regular" both give the regular face.
	 */
	public static String getPath(String style) {
		return style.equals("bold") ? BOLD
		     : style.equals("semibold") ? SEMIBOLD
		     : style.equals("italic") ? ITALIC
		     : style.equals("icon") ? ICON
			 : REGULAR;
	}
	public static void setup(TextView tv, Context ctx, AttributeSet at) {
		// In the layout editor's preview the method returns before any asset loading.
		if (tv.isInEditMode()) {
			return;
		}
		String type = null;
		if (at != null) {
			TypedArray a = ctx.obtainStyledAttributes(at, R.styleable.EnTypeface);
			// Index 0 is the first attribute in the EnTypeface styleable.
			type = a.getString(0);
			a.recycle();
		}
		// With no attribute set or no value for the attribute, the regular face is used.
		if (type == null) {
			type = "regular";
		}

        final Typeface font = get(ctx.getAssets(), getPath(type));
		if (font != null) {
			tv.setTypeface(font);
		}
	}

	public static class Span extends MetricAffectingSpan {
	    final Typeface typeface;

	    public Span(Context context, String path) {
	        typeface = get(context.getAssets(), path);
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {
	        ds.setTypeface(typeface);
	    }

	    @Override
	    public void updateMeasureState(TextPaint paint) {
	        paint.setTypeface(typeface);
	    }
	}
}
