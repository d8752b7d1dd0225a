/*
 * Text view that can fit its text to its width on one line. When both a minimum and a maximum size
 * are set, the next draw after a text, size or range change binary-searches the largest whole
 * pixel size whose measured text fits, then applies it. A negative bound turns fitting off. The
 * string constructor loads a named typeface and skips the styled attributes.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalriro.R;

public class EnTextView extends TextView
{
	private static final String DOUBLE_BYTE_WORDJOINER = "\u2060";
	/**
	 * -1 means unset; both bounds must be non-negative for fitting to run.
	 */
	private float m_minimumTextSize = -1.f;
	private float m_maximumTextSize = -1.f;
	/**
	 * Requests a refit on the next draw; cleared only after a search completes.
	 */
	private boolean m_textChanged = false;
	/**
	 * Scratch paint for measuring, so probing sizes leaves the view's own paint untouched.
	 */
	private final TextPaint m_textPaint = new TextPaint(getPaint());
	private float m_spacingMult = 1.f;
	private float m_spacingAdd = 0.f;

	public EnTextView(Context context)
	{
		super(context);
		EnTypeface.setup(this, context, null);
	}

	public EnTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupAttrs(context,attrs);
	}

	public EnTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		setupAttrs(context,attrs);
	}

	public EnTextView(Context context, String TypeFaceName)
	{
		super(context);
		Typeface typeface = EnTypeface.get(context.getAssets(), TypeFaceName);
		if (typeface != null)
			setTypeface(typeface);
	}

	private void setupAttrs(final Context context, final AttributeSet attrs){
		EnTypeface.setup(this, context, attrs);

		final TypedArray tal = context.obtainStyledAttributes(attrs, R.styleable.EnTextView );
		// Both bounds default to -1, leaving fitting off unless the layout sets them.
		final float minSize = tal.getDimension(0, -1.f);
		final float maxSize = tal.getDimension(1, -1.f);
		tal.recycle();
		setAdaptive(minSize, maxSize);
	}

	public void setAdaptive(final float minimumTextSize, final float maximumTextSize){
		m_minimumTextSize = minimumTextSize;
		m_maximumTextSize = maximumTextSize;
		m_textChanged = true;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		if (m_textChanged)
		{
			adaptTextSize();
		}
		super.onDraw(canvas);
	}

	private void adaptTextSize()
	{
		if (m_minimumTextSize < 0 || m_maximumTextSize < 0)
			return;
		
		final CharSequence text = getText();
		final int targetWidth = getMeasuredWidth() -
				getPaddingLeft() - getPaddingRight();
		// Skips until the view is measured and has text; the flag stays set, so a later draw
		// retries.
		if (targetWidth == 0 || TextUtils.isEmpty(text))
			return;
		
		// Binary search for the largest size whose text width fits the view.
		int min = (int) Math.floor(m_minimumTextSize);
		int max = (int) Math.ceil(m_maximumTextSize);
		int targetSize = 0;
		m_textPaint.set(getPaint());

		// Example: bounds 10 to 20, text fitting up to 16 px. Probes 15 fits (min 16), 18 too wide
		// (max 17), 16 fits (min 17), 17 too wide (max 16); the loop ends with targetSize 17, and
		// 16 is applied.
		while (min <= max)
		{
			targetSize = (min + max) / 2;
			
			m_textPaint.setTextSize(targetSize);
			final int textWidth = (int) m_textPaint.measureText(text,
					0, text.length());
			if (textWidth < targetWidth)
			{
				min = targetSize + 1;
			}
			else
			{
				max = targetSize - 1;
			}
		}
		// Use one pixel below the last probed size.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize - 1);
		m_textChanged = false;
	}

	@Override
	protected void onSizeChanged(final int w, final int h,
			final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width invalidates the fitted size, so the next draw refits.
		m_textChanged = true;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int lengthBefore,
			final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		m_textChanged = true;
	}

	@Override
	public void setLineSpacing(final float add, final float mult)
	{
		super.setLineSpacing(add, mult);
		m_spacingMult = mult;
		m_spacingAdd = add;
	}
}
