/*
 * Drives a StickyListHeadersListView the same way as a plain list. It shows a progress view until
 * setData, the list once an adapter and non-null data exist, and hides both when the data is null.
 * destroy saves the adapter's extra data and the first visible row with its pixel offset, and
 * setList applies them to the next list. The OnViewSet listener fires when the list goes from GONE
 * to visible, or at once in withView if the list is already shown.
 */
package com.jalriro.util.viewholder;

import android.view.View;

import com.jalriro.Jalriro;
import com.jalriro.adapter.internal.EnBaseAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyListViewHolder<A extends EnBaseAdapter<T> & StickyListHeadersAdapter, T> {

	Integer index = null;
	Integer top = null;
	StickyListHeadersListView listview = null;
	A adapter = null;

	boolean data_set = false;
	T data = null;
	Object extra_data = null;

	View progress = null;

	ViewHolder.OnViewSet<StickyListViewHolder<A,T>> listener = null;

	public StickyListHeadersListView getList() {
		return listview;
	}
	public A getAdapter() {
		return adapter;
	}
	public T getData() {
		return data;
	}

	/**
	 * Returns this so the call can be chained with setList.
	 */
	public StickyListViewHolder<A,T> setProgress(View progress) {
		this.progress = progress;
		return this;
	}
	public StickyListHeadersListView setList(StickyListHeadersListView listview, A adapter) {
		this.listview = listview;
		this.adapter = adapter;
		// update fills the adapter before setAdapter binds it, so the list appears with its data.
		update();
		listview.setAdapter(adapter);
		if(index != null && top != null) {
			listview.setSelectionFromTop(index, top);
		}

		return listview;
	}
	public void setData(T data) {
		data_set = true;
		this.data = data;
		update();
	}

	public void withView(ViewHolder.OnViewSet<StickyListViewHolder<A,T>> l) {
		listener = l;

		if(listview != null && listview.getVisibility() == View.VISIBLE) {
			listener.onViewSet(this);
		}
	}
	void update() {
		if(!data_set) {
			if(progress != null) progress.setVisibility(View.VISIBLE);
			if(listview != null) listview.setVisibility(View.GONE);
		} else if(adapter != null && data != null) {
			if(extra_data != null) {
				// extra_data is not cleared here, so it is passed to the adapter again on every
				// update that has data.
				adapter.setExtraData(extra_data);
			}
			adapter.setData(data);
			if(progress != null) progress.setVisibility(View.GONE);
			if(listview != null && listview.getVisibility() == View.GONE) {
				listview.setVisibility(View.VISIBLE);
				listview.setAnimation(Jalriro.fadeInAnimation());

				if(listener != null)
					listener.onViewSet(this);
			}
		} else {
			if(progress != null) progress.setVisibility(View.GONE);
			if(listview != null) listview.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		extra_data = adapter.getExtraData();
		index = listview.getFirstVisiblePosition();
		View v = listview.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		progress = null;
		listview = null;
		adapter = null;
	}
}
