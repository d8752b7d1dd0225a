/*
 * Holds a view and shows it only while an OnViewSet listener is attached. update makes the view
 * visible and calls the listener, and otherwise applies null_visibility, which is GONE by default.
 */
package com.jalriro.util.viewholder;

import android.view.View;
import android.widget.TextView;

public class ViewHolder<V extends View> {
	public interface OnViewSet<W> {
		public void onViewSet(W view);
	}

	V view = null;
	OnViewSet<V> listener;
	int null_visibility;

	public ViewHolder() {
		this(View.GONE);
	}

	public ViewHolder(int null_visibility) {
		this.null_visibility = null_visibility;
	}

	public V setView(V view) {
		this.view = view;
		update();
		return view;
	}

	public V getView() {
		return view;
	}

	public void withView(OnViewSet<V> l) {
		listener = l;
		update();
	}

	public void update() {
		if(view != null) {
			if(listener == null) {
				view.setVisibility(null_visibility);
			} else {
				view.setVisibility(View.VISIBLE);
				listener.onViewSet(view);
			}
		}

	}

	public void destroy() {
		view = null;
	}

	public static void setTextHelper(TextView v, String text) {
		// Null and empty text both hide the view instead of showing a blank line.
		if(text == null || text.length() == 0) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			v.setText(text);
		}
	}
}
