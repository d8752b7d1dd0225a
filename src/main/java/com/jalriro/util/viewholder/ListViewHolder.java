/*
 * Drives a ListView through three states based on the data it is given. It shows a progress view
 * before setData, the list once an adapter and non-null data exist, and hides both when the data
 * is null. destroy saves the adapter's extra data and the scroll position, and the next setList
 * restores them, so a recreated list resumes where it was. The OnViewSet listener runs when the
 * list first turns visible.
 */
package com.jalriro.util.viewholder;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalriro.Jalriro;
import com.jalriro.adapter.internal.EnBaseAdapter;

public class ListViewHolder<A extends EnBaseAdapter<T> & ListAdapter, T> {

	Integer index = null;
	Integer top = null;
	ListView listview = null;
	A adapter = null;

	boolean data_set = false;
	T data = null;
	Object extra_data = null;

	View progress = null;

	ViewHolder.OnViewSet<ListViewHolder<A,T>> listener = null;

	public ListView getList() {
		return listview;
	}
	public A getAdapter() {
		return adapter;
	}
	public T getData() {
		return data;
	}

	public void setProgress(View progress) {
		this.progress = progress;
	}
	public ListView setList(ListView listview, A adapter) {
		this.listview = listview;
		this.adapter = adapter;
		// update runs before setAdapter so the adapter already holds the data when the list binds
		// to it.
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

	public void withView(ViewHolder.OnViewSet<ListViewHolder<A,T>> l) {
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
				adapter.setExtraData(extra_data);
				// Cleared after use, so saved extra data is applied once per destroy and setList
				// cycle.
				extra_data = null;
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
		// An empty list has no first child, so its offset is taken as 0.
		top = (v == null) ? 0 : v.getTop();
		progress = null;
		listview = null;
		adapter = null;
	}
}
