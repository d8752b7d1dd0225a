/*
 * Draws one "Aa" sample per text size in equal-width columns and lets the user pick a size by
 * tapping its column. The view only forwards touches through a GestureDetector to its background
 * drawable, which holds the selected size, the listener and the colors and redraws itself when any
 * of them change. Text layouts are built when the drawable's bounds change, so draw relies on
 * bounds having been set first.
 */
package com.jalriro.ui.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalriro.R;
import com.jalriro.model.sketch.serializable.SerializableTextPaint.TextSize;
import com.jalriro.ui.EnTypeface;
import com.jalriro.util.EnDrawUtil;

public class EnSketchTextSizePicker extends View 
{
	public EnSketchTextSizePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawable = new EnSketchTextSizePickerDrawable(context);
		// As the background, the drawable receives the view's size as its bounds, which builds the
		// layouts.
		setBackgroundDrawable(drawable);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Returning true from onDown lets the detector keep following the gesture, so
			// onSingleTapUp can fire.
			@Override public boolean onDown(MotionEvent e) { return true;}
			@Override public boolean onSingleTapUp(MotionEvent e) { return drawable.onTap(e); }
		});
	}
	
	final EnSketchTextSizePickerDrawable drawable;
	final GestureDetector detector;
	
	/**
	 * Setting the size in code notifies the listener just as a tap does.
	 */
	public void setSelected(TextSize selected) {
		drawable.setSelected(selected);
	}
	public TextSize getSelected() {
		return drawable.getSelected();
	}
	public void setOnTextSizeChangedListener(OnTextSizeChanged listener) {
		drawable.setOnTextSizeChangedListener(listener);
	}
	public void setHighlightColor(int color) {
		drawable.setHighlightColor(color);
	}
	
	public interface OnTextSizeChanged {
		public void onTextSizeChanged(TextSize size);
	}
    @Override public boolean onTouchEvent(MotionEvent event) {
    	return detector.onTouchEvent(event);
    }
	static class EnSketchTextSizePickerDrawable extends Drawable
	{
	    private static final boolean DEBUG = false;

	    OnTextSizeChanged listener = null;
	    TextSize selected = null;
		final TextSize[] values = TextSize.VALUES;
		/**
		 * One layout per size, in the same order as values; empty until onBoundsChange runs.
		 */
		final StaticLayout[] layout = new StaticLayout[values.length];
		final TextPaint[] paints;
		final int normal_color;
		int highlight_color;
		
		final Paint debug_paint;
		EnSketchTextSizePickerDrawable(Context context) {
			final Typeface font = EnTypeface.get(context.getAssets(), "font/proximanova-bold.ttf");
			final float dip = context.getResources().getDimension(R.dimen.singlePixel);
			paints = new TextPaint[values.length];
			for (int i=0; i<paints.length; i++) {
				paints[i] = new TextPaint();
				paints[i].setAntiAlias(true);
				paints[i].setStyle(Style.FILL);
				paints[i].setTypeface(font);
				paints[i].setTextSize(values[i].getSize(context));
				// Stroke width scales with the text size so extra_large gets one singlePixel and,
				// for example, a size half as large gets half of that; the stroke only shows in
				// the outlined style used for a white highlight.
				paints[i].setStrokeWidth(values[i].getSize(context) * dip / TextSize.extra_large.getSize(context));
			}
			normal_color = context.getResources().getColor(R.color.enGray3);
			// Red until setHighlightColor is called.
			highlight_color = Color.RED;
			
			debug_paint = new Paint();
			debug_paint.setAntiAlias(true);
			debug_paint.setStyle(Style.FILL);
			debug_paint.setColor(Color.RED);
		}
		
		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Integer division, so any remainder is left unused at the right; a 301-pixel width
			// with three sizes gives 100-pixel columns.
			final int swatch = bounds.width() / values.length;
			for (int i=0; i<values.length; i++) {
				layout[i] = new StaticLayout("Aa", paints[i], swatch, Layout.Alignment.ALIGN_CENTER, 1.25f, 0.0f, true);
			}
		}
	    @Override
	    public void draw(Canvas canvas) {
	    	final Rect bounds = getBounds();
	    	final float w = bounds.width();
	    	final float h = bounds.height();
			final float swatch_w = w / values.length;
		    final StaticLayout layout_max = layout[layout.length-1];
			// The shared baseline comes from the last layout: half its first baseline and half its
			// top padding below the vertical middle.
			final float baseline = (h / 2.0f) + (layout_max.getLineBaseline(0)/2) + (layout_max.getTopPadding()/2);
			for (int i=0; i<values.length; i++) {
				if (values[i] == selected) {
					if (EnDrawUtil.match(Color.WHITE, highlight_color)) { // a white highlight is drawn as a black outline instead
						// The style and color are set on the layout's paint and persist, so every
						// pass resets both for each size.
						layout[i].getPaint().setStyle(Style.STROKE);
						layout[i].getPaint().setColor(Color.BLACK);
					} else {
						layout[i].getPaint().setStyle(Style.FILL);
						layout[i].getPaint().setColor(highlight_color);
					}
				} else {
					layout[i].getPaint().setStyle(Style.FILL);
					layout[i].getPaint().setColor(normal_color);
				}
				canvas.save();
					// Each sample is shifted so its own first baseline lands on the shared one,
					// keeping all sizes on one line.
					canvas.translate(i*swatch_w, baseline - layout[i].getLineBaseline(0));
					layout[i].draw(canvas);
				canvas.restore();
			}
		}

		/**
		 * Alpha and color filters are ignored; the paints keep their own colors.
		 */
		@Override public void setAlpha(int alpha) {}
		@Override public void setColorFilter(ColorFilter cf) {}
		@Override public int getOpacity() {
			return PixelFormat.TRANSLUCENT; // only the text is painted, the rest of the bounds stays transparent
		}
		public boolean onTap(MotionEvent e) {
			final float w = getBounds().width();
			final float swatch_w = w / values.length;
			// Column index from the tap's x; x 160 with 75-pixel columns gives 2, and x at or past
			// the width gives an index out of range.
			final int index = (int) (e.getX() / swatch_w);
			if (index >= 0 && index < values.length) {
				// Tapping the already selected size still notifies the listener.
				selected = values[index];
				if (listener != null) {
					listener.onTextSizeChanged(selected);
				}
				invalidateSelf();
				return true;
			}
			return false;
		}
		public void setOnTextSizeChangedListener(OnTextSizeChanged listener) {
			this.listener = listener;
		}
		public void setSelected(TextSize size) {
			// Null is accepted and leaves every sample in the normal color.
			this.selected = size;
			if (listener != null) {
				listener.onTextSizeChanged(size);
			}
			invalidateSelf();
		}
		public TextSize getSelected() {
			return selected;
		}
		public void setHighlightColor(int color) {
			highlight_color = color;
			invalidateSelf();
		}
	}
}
