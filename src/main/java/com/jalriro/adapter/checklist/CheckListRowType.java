/*
 * Each constant inflates its own row layout and binds one JSON object onto it. home and asset use
 * the shared convert, which sets label, font, thumbnail, click tag and a stack of attribute rows.
 * room binds a label and button, and divider binds nothing. The shared convert reuses child views
 * of the fields container, adding attribute rows when there are too few and hiding any extra, so
 * recycled rows need no rebuild.
 */
package com.jalriro.adapter.checklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.ui.EnTypeface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View types for rows in the check lists.
 *
 */
public enum CheckListRowType {
    attribute {
        @Override public View instantiate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.page_checklist_row_attribute, parent, false);
        }
        @Override public void convert(LayoutInflater inflater, View view, JSONObject data, View.OnClickListener onclick) {
        	TextView label = (TextView) view.findViewById(R.id.page_checklist_row_attribute_label);
        	label.setText(data.optString("label"));
        	
        	ImageView image = (ImageView) view.findViewById(R.id.page_checklist_row_attribute_mark);
        	// valueOf throws IllegalArgumentException unless "mark" is exactly one constant name
        	// of CheckListRowMark.
        	CheckListRowMark mark = CheckListRowMark.valueOf(data.optString("mark"));
        	image.setImageResource(mark.getResource());
        }
    },
    home {
        @Override public View instantiate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.page_checklist_row_home, parent, false);
        }
        @Override public String getEvent() {
            return "home-click";
        }
        @Override public int getThumbnailPlaceholder() {
        	return R.drawable.placeholder_home_small;
        }
    },
    room {
        @Override public View instantiate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.page_checklist_row_room, parent, false);
        }
        @Override public void convert(LayoutInflater inflater, View view, JSONObject data, View.OnClickListener onclick) {
        	TextView label = (TextView) view.findViewById(R.id.page_checklist_row_room_label);
        	label.setText(data.optString("label"));
        	
        	Button button = (Button) view.findViewById(R.id.page_checklist_row_room_button);
            button.setText(data.optString("button"));
            // The ClickTag pairs the event name with the room object, so the shared listener can
            // tell which room was clicked.
            button.setTag(new ClickTag("room-click", data));
            button.setOnClickListener(onclick);
        }
    },
    asset {
        @Override public View instantiate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.page_checklist_row_asset, parent, false);
        }
        @Override public String getEvent() {
            return "asset-click";
        }
        @Override
        public int getThumbnailPlaceholder() {
        	return R.drawable.placeholder_asset_small;
        }
        @Override 
        public void convert(LayoutInflater inflater, View view, JSONObject data, View.OnClickListener onclick) {
        	//view could be recycled view
        	if(data == null){
        		// A null asset marks an empty placeholder row; it is hidden, and VISIBLE is
        		// restored on reuse.
        		view.setVisibility(View.GONE);
        	} else {
        		view.setVisibility(View.VISIBLE);
        		// Calls the shared enum convert, which applies the asset event and placeholder
        		// from this constant.
        		super.convert(inflater, view, data, onclick);
        	}
        }
    },
    divider {
        @Override public View instantiate(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.page_checklist_row_divider, parent, false);
        }

        @Override public void convert(LayoutInflater inflater, View view, JSONObject data, View.OnClickListener onclick) {
        }
    };

    /**
     * Derived from the constants, so it equals 5 here and follows any constant added later.
     */
    public static final int COUNT = CheckListRowType.values().length;

    abstract public View instantiate(LayoutInflater inflater, ViewGroup parent);

    /**
     * A null event means convert attaches no click tag or listener.
     */
    public String getEvent() {
        return null;
    }

    /**
     * Zero means no placeholder drawable.
     */
    public int getThumbnailPlaceholder() {
        return 0;
    }
    
    public void convert(LayoutInflater inflater, View view, JSONObject data, View.OnClickListener onclick) {
    	// Label 
        TextView label = (TextView) view.findViewById(R.id.page_checklist_row_label);
        label.setText(data.optString("label"));
        
        boolean label_placeholder = data.optBoolean("label_placeholder", false);
        label.setTypeface(EnTypeface.get(inflater.getContext().getAssets(), 
        		label_placeholder ? "font/proximanova-italic.ttf" : "font/proximanovaregular.ttf"));
        // Clears any compound drawables left on a recycled label.
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        label.setCompoundDrawablePadding(0);

        // Attachment
        EnThumbnail thumbnail = (EnThumbnail) view.findViewById(R.id.page_checklist_row_thumbnail);
        thumbnail.setPlaceholder(getThumbnailPlaceholder());

        // An absent "picture" gives null, and the thumbnail is handed null instead of a Picture.
        JSONObject picture = data.optJSONObject("picture");
        thumbnail.setPicture(picture == null ? null : new Picture(picture)); 
        
        // Click event  
        String event = this.getEvent();
        View row = view.findViewById(R.id.page_checklist_row);
        if (event != null) {
            row.setTag(new ClickTag(event, data));
            row.setOnClickListener(onclick);
        }
        
        // Fields  
        LinearLayout fields_container = (LinearLayout) view.findViewById(R.id.page_checklist_row_fields);
        JSONArray fields = data.optJSONArray("fields");
        // The row data must carry a "fields" array.
        int num_fields = fields.length();
        
        // remaining number of fields to be added
        int delta = num_fields - fields_container.getChildCount();
        for(int i = 0; i < delta; i++){
        	View field = CheckListRowType.attribute.instantiate(inflater, fields_container);
        	fields_container.addView(field);
        }
        
        // number of field views, may exceed the number of fields
        int child_count = fields_container.getChildCount();
        // Binds the first num_fields children and hides the rest. In the 1-field, 3-child case,
        // children 1 and 2 become GONE.
        for (int i = 0; i < child_count; i++) {
        	View field = fields_container.getChildAt(i);
        	if (i < num_fields) {
        		JSONObject field_data = fields.optJSONObject(i);
        		
        		field.setVisibility(View.VISIBLE);
        		CheckListRowType.attribute.convert(inflater, field, field_data, onclick);
        	} else {
        	    field.setVisibility(View.GONE);
        	}
        }
	}

}
