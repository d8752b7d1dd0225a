/*
 * Lists JSON entries with each entry's "email" next to a button, and pressing a row's button sends
 * a "remove" event with that row's position to the page. One shared listener is set on each button
 * when its row is first inflated. The position is kept in the button's tag and rewritten on every
 * getView, because recycled rows show other positions.
 */
package com.jalriro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalriro.R;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;

public class SharingAdapter extends BaseAdapter {
    /**
     * Null until setData is called; getCount treats it as empty.
     */
    private JSONArray data = null;
    private BasePage page;

    public SharingAdapter(BasePage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View.OnClickListener remove_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView; without a tag no event is sent.
            Integer index = (Integer)v.getTag();
            if(index != null) {
                page.trigger("remove", index);
            }
        }
    };

    @Override
    public View getView(int i, View convert, ViewGroup parent) {
        if(convert == null) {
            LayoutInflater  inflater = (LayoutInflater)parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convert = inflater.inflate(R.layout.page_sharing_item, parent, false);

            View button = convert.findViewById(R.id.page_sharing_item_button);
            button.setOnClickListener(remove_listener);
        }

        EnTextView t = (EnTextView)convert.findViewById(R.id.page_sharing_item_text);
        t.setText(data.optJSONObject(i).optString("email"));

        View button = convert.findViewById(R.id.page_sharing_item_button);
        // Set on every bind, recycled or new, so the shared listener reads the position currently
        // shown.
        button.setTag(Integer.valueOf(i));

        return convert;
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
