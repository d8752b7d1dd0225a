/*
 * Swipe listener that grows a bar view's height in step with the swipe distance and navigates back
 * once the swipe covers half the width.
 */
package com.jalriro.util;

import android.view.View;
import android.view.ViewGroup;

import com.jalriro.jsenv.EventLoop;
import com.jalriro.ui.EnListView;

public class SwipeBack
	implements EnListView.OnSwipeListener
{
	private static final float THRESHOLD = 0.5f;

	private View bar;

	public SwipeBack(View bar)
	{
		this.bar = bar;
	}

	public boolean onSwipe(float dist, float width, float height)
	{
		// frac reaches 1 at half the width; e.g. with width 1000, a dist of 250 gives 0.5 and a
		// bar half the height, and a negative dist clamps to 0.
		final float frac = Math.max(0.f,
		                            Math.min(1.f, dist / (THRESHOLD * width)));

		final ViewGroup.LayoutParams lp = bar.getLayoutParams();
		lp.height = Math.round(frac * height);
		bar.setLayoutParams(lp);
		bar.requestLayout();
		bar.setVisibility(View.VISIBLE);

		if (frac >= 1.f) {
			EventLoop.navigatorBack();
			return true;
		}

		return false;
	}

	public void onSwipeEnd()
	{
		// Hides the bar when the gesture ends, whether or not navigation happened.
		bar.setVisibility(View.GONE);
	}
}
