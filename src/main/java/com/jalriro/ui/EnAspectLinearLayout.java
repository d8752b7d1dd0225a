/*
 * A LinearLayout whose height is set from its width: height = width × min(1, aspect / weightSum),
 * plus the vertical padding, with both sizes forced to EXACTLY. The aspect comes from the
 * constructor or from the first EnAspectLayout attribute, and defaults to 1.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalriro.R;

public class EnAspectLinearLayout extends LinearLayout {
	private float aspect;
	
	public EnAspectLinearLayout(Context context) {
		super(context);
		this.aspect = 1.0f;
	}
	
	public EnAspectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EnAspectLayout);
		this.aspect = typedArray.getFloat(0, 1.0f);
		typedArray.recycle();
	}
	
	public EnAspectLinearLayout(Context context, float aspect) {
		super(context);
		this.aspect = aspect;
	}
	
	public void setAspect(float aspect) {
		this.aspect = aspect;
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float weight_sum = getWeightSum();
		//bad usage, default to all views being the same size
		if(weight_sum <= 0.0f) 
			weight_sum = getChildCount();
		// For example, aspect 2 and weight sum 4 give scale 0.5, so a width of 400 gives a height
		// of 200 plus padding. When aspect ≥ weight sum, the cap makes the height equal the width.
		float scale = Math.min(1.0f, aspect/weight_sum);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = Math.round(width*scale) + getPaddingTop() + getPaddingBottom();
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

}
