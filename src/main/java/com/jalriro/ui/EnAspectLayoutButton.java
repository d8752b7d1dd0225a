/*
 * Aspect layout that, when inflated with attributes, also gets EnButton's color-keyed state
 * background through EnButton.setupFromAttributes.
 */
package com.jalriro.ui;

import android.content.Context;
import android.util.AttributeSet;

public class EnAspectLayoutButton extends EnAspectLayout {

	public EnAspectLayoutButton(Context context) {
		super(context);
	}

	public EnAspectLayoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		EnButton.setupFromAttributes(this, context, attrs);
	}

}
