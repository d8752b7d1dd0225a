/*
 * Remembers a ScrollView's vertical position: scrollTo records the target, and destroy saves the
 * current scrollY before releasing the view, so getTop can supply it later.
 */
package com.jalriro.util.viewholder;

import android.widget.ScrollView;

public class ScrollViewHolder {
	ScrollView view;
	int top = 0;

	public ScrollView setView(ScrollView view) {
		this.view = view;
		return view;
	}

	public ScrollView getView() {
		return view;
	}

	public int getTop() {
		return top;
	}

	public void scrollTo(int y) {
		view.scrollTo(0, y);
		top = y;
	}

	public void destroy() {
		if(view != null) {
			top = view.getScrollY();
			view = null;
		}
	}
}
