/*
 * Shows a reorderable list of JSON objects whose item ids stay with each object as the objects are
 * swapped. setData records each object's index in IDMap, and swap only exchanges entries in the
 * data array, so getItemId keeps returning the index an object had when it was loaded. getView
 * binds the object's "name" and wires a drag handle that starts a drag on the parent list.
 */
package com.jalriro.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.ui.EnReorderableListView;
import com.jalriro.ui.EnTextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StableIDArrayAdapter extends JSONArrayAdapter {
    public static final int INVALID = -1;

    /**
     * Keyed by the JSONObject from the array; the value is that object's position when setData was
     * called.
     */
    HashMap<JSONObject, Integer> IDMap = new HashMap<JSONObject, Integer>();
    protected JSONArray data;
    
    public StableIDArrayAdapter() {
    	super(null);
    }
    
    public StableIDArrayAdapter(String label) {
    	super(label);
    }
    
    public void setData(JSONArray data) {
    	super.setData(data);
        IDMap.clear();
        this.data = data;
        for (int i = 0; i < data.length(); i++) {
        	JSONObject room = data.optJSONObject(i);
        	IDMap.put(room, i);
        }
    }
    	
    public long getItemId(int position) {
        // Positions outside 0..IDMap.size()-1 return INVALID. Otherwise the object now at the
        // position is looked up, so after swap(0, 2) position 0 reports id 2.
        if (position < 0 || position >= IDMap.size())
        	return INVALID;
        return IDMap.get(data.optJSONObject(position));
    }
    
    public boolean hasStableIds() {
        return true;
    }
    
    /**
     * Changes the data array in place and leaves IDMap alone, so ids follow the swapped objects; a
     * JSONException from put is logged and not rethrown.
     */
    public void swap(int index1, int index2) {
    	Object temp = data.opt(index1);
    	try {
    	    data.put(index1, data.opt(index2));    	
    	    data.put(index2, temp);
    	} catch (JSONException e) {
    		Log.e("StableIDArrayAdapter", "Error", e);
    	}
    }

    public View getView(int index, View convert, ViewGroup parent) {
        if (convert == null) {
        	convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_reorder_list_item, parent, false);
        }
        EnTextView nameView = (EnTextView) convert.findViewById(R.id.page_reorder_name);
        View handle = convert.findViewById(R.id.page_reorder_handle);
        // A new listener is set on every bind, which replaces the one on a recycled handle. The
        // parent must be an EnReorderableListView; returning true consumes every touch on the
        // handle.
        handle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		          if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
		        	  ((EnReorderableListView) parent).startDrag();
		          }
		          return true;
			}
        	
        });
    	// INVISIBLE rather than GONE keeps the handle's space, so names line up across enabled and
    	// disabled rows.
    	handle.setVisibility(isEnabled(index) ? View.VISIBLE : View.INVISIBLE);
        
        JSONObject room = getJSON(index);
        nameView.setText(room.optString("name"));
        
        return convert;
    }
    
}
