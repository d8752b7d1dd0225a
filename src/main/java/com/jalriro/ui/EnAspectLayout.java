package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalriro.R;

/**
 * RelativeLayout whose height follows its width: height = width * aspect plus vertical padding; the
 * layout sibling of EnAspectLinearLayout.
 */
public class EnAspectLayout extends RelativeLayout {
	private float aspect;

	public EnAspectLayout(Context context) {
		super(context);
		this.aspect = 1.0f;
	}

	public EnAspectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EnAspectLayout);
		// Index 0 is the styleable's first attribute. The default of 1 gives a square content
		// area.
		this.aspect = typedArray.getFloat(0, 1.0f);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width 300, aspect 0.75 and padding 8 top and 8 bottom give 225 + 16 = 241. Horizontal
		// padding is not taken off the width.
		int height = Math.round(width*aspect) + getPaddingTop() + getPaddingBottom();
		// Both sizes are EXACTLY, so the parent's height spec is ignored and the children are laid
		// out in this box.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

}
