/*
 * Shows a JSON array of document objects as rows with a title, an optional subtitle and a
 * checkbox. A tap on a row flips that object's "selected" flag inside the caller's array and then
 * redraws the list. Objects flagged "disabled" are greyed out and ignore taps.
 */
package com.jalriro.adapter;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.ui.EnCheckBox;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListAdapter extends EnBaseAdapter<JSONArray> {

    private static final String TAG = "DocumentListAdapter";
    /**
     * Set only through setData. Row clicks write "selected" into these same objects, so the caller
     * reads the user's choices back from the array it passed in.
     */
    private JSONArray data;

    @Override
    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        final JSONObject document = data.optJSONObject(position);

        if (convert == null) {
            convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_multiple_select_row, parent, false);
        }

        final EnTextView titleText = (EnTextView) convert.findViewById(R.id.dialog_multiple_select_row_title);
        final EnTextView subtitleText = (EnTextView) convert.findViewById(R.id.dialog_multiple_select_row_subtitle);
        final EnCheckBox checkDoc = (EnCheckBox) convert.findViewById(R.id.dialog_multiple_select_row_checkbox);

        titleText.setText(document.optString("title"));
        // The checkbox takes no touches of its own, so a tap reaches the row listener, and the box
        // only reflects the stored flag.
        checkDoc.setClickable(false);
        checkDoc.setChecked(document.optBoolean("selected"));

        // A missing or empty subtitle hides its view. The else branch makes it visible again
        // because row views are recycled.
        if (document.optString("subtitle", "").length() == 0) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(document.optString("subtitle"));
        }


        // The listener is rebuilt on each bind so it holds this row's object and checkbox.
        // isEnabled is read at click time, after the "disabled" block below has set it, so taps on
        // disabled rows do nothing.
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDoc.isEnabled()) {
                    try {
                        // A missing flag counts as false, so the first tap stores true.
                        // notifyDataSetChanged then rebinds the row so the checkbox shows the new
                        // value.
                        document.put("selected", !document.optBoolean("selected", false));
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.i(TAG, "could not save selected", e);
                    }
                }
            }
        });

        Resources res = parent.getContext().getResources();
        int light_gray = res.getColor(R.color.enLightGray);
        int black = res.getColor(R.color.enBlack);

        // Both branches set the enabled state and both text colours, so a recycled view never
        // keeps the previous row's look.
        if (document.optBoolean("disabled", false)) {
            checkDoc.setEnabled(false);
            titleText.setTextColor(light_gray);
            subtitleText.setTextColor(light_gray);
        } else {
            checkDoc.setEnabled(true);
            titleText.setTextColor(black);
            subtitleText.setTextColor(black);
        }

        return convert;
    }
}
