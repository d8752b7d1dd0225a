/*
 * Abstract list adapter base that also satisfies the sticky-headers adapter contract with a
 * no-header default: every row reports header id 0 and gets a blank header view, while subclasses
 * take their data through setData.
 */
package com.jalriro.adapter.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class EnBaseAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter{

    public abstract void setData(T data);
    public void setExtraData(Object data){};
    public Object getExtraData(){return null;};

    @Override
    public long getHeaderId(int i) {
        //return empty id
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        //no header specified so return blank view
        if(convertView == null) {
            // A recycled view is reused; an empty View is created only when none is passed in.
            convertView = new View(parent.getContext());;
        }
        return convertView;

    }
}
