/*
 * Shows a JSON array of objects as a list of checkboxes, each labelled with its object's label
 * field.
 */
package com.jalriro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalriro.ui.EnCheckBox;

import org.json.JSONArray;

public class CheckableStringListAdapter extends BaseAdapter {
    JSONArray items = null;

    public int getCount() {
        // Null until setData is called, so the list is simply empty before then.
        return items == null ? 0 : items.length();
    }

    public Object getItem(int index) {
        return items.optJSONObject(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convert, ViewGroup parent) {
        // A recycled view is reused as it is; only its label is reset here.
        EnCheckBox checkbox = (EnCheckBox)(convert == null
                                           ? new EnCheckBox(parent.getContext())
                                           : convert);
        checkbox.setText(items.optJSONObject(index).optString("label"));
        return checkbox;
    }

    public void setData(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }
}

// vim:sw=4:ts=4:sts=4
