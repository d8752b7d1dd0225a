/*
 * Lists JSON items by their "label" text and "pictures" value, tagging each row view with its
 * object.
 */
package com.jalriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FnolItemListAdapter extends EnBaseAdapter<JSONArray> {

    /**
     * Null until setData; getCount then reports 0.
     */
    JSONArray items = null;

    public int getCount() {
        return ( items == null ? 0 : items.length() );
    }

    public Object getItem(int index) {
        return items.optJSONObject(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convert, ViewGroup parent) {
        if ( convert == null ) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convert = inflater.inflate(R.layout.page_fnol_item_list_item, parent, false);
        }
        JSONObject spec = items.optJSONObject(index);

        EnTextView label = (EnTextView) convert.findViewById(R.id.page_fnol_item_list_item_label);
        EnTextView picturecount = (EnTextView) convert.findViewById(R.id.page_fnol_item_list_item_picturecount);

        // The object is attached to the row view so a click handler can recover which item was
        // tapped.
        convert.setTag(spec);
        label.setText(spec.optString("label"));
        // optString turns a numeric count into its text form, so 3 shows as "3". A missing key
        // shows an empty string.
        picturecount.setText(spec.optString("pictures"));

        return convert;
    }

    public void setData(JSONArray items) {
        this.items = items;

        notifyDataSetChanged();
    }
}
