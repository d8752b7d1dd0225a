/*
 * Supplies typeahead suggestions from a JSON array of objects to a list widget. setData swaps in
 * the array and notifies observers; each row is a TextView showing the object's "name".
 */
package com.jalriro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriro.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Common adapter for inserting typeahead items
 *
 */
public class TypeaheadAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected JSONArray data = null;

	public TypeaheadAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
        // Reports zero rows until setData has supplied an array.
        return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int index) {
		// Expects data to be set and the entry to be an object, as getView does.
		JSONObject spec = data.optJSONObject(index);
		return spec.optString("name");
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convert, ViewGroup container) {
        if (convert == null) {
        	convert = inflater.inflate(R.layout.page_typeahead_item, container, false);
        }
        
    	JSONObject spec = data.optJSONObject(index);
    	String name = spec.optString("name");
    	
    	TextView text = (TextView) convert;
    	text.setText(name);
    	
    	// The whole spec object is kept on the view so a click handler can read more than the
    	// displayed name.
    	text.setTag(spec);

    	return convert;
	}
	
	public void setData(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();
	}
}
