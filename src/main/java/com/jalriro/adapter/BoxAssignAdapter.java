/*
 * Lays out boxes with their assets for a sticky-header list in which each box becomes a header
 * over its asset rows, and lets the user toggle assets into a selection. setData flattens the
 * boxes so each takes as many rows as it has assets, or one placeholder row when it has none, and
 * records the mapping both ways between boxes and their first rows. Row lookups use a floor search
 * on that mapping. Asset clicks toggle the asset's id in the selection and report it to the page
 * as "set-headers"; header buttons report "box-select" with the box's JSON and the selection.
 */
package com.jalriro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnThumbnail;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

// NOTE: Whenever new data is set, this adapter re-materializes a series of
// structures which are indexed before the data, so instead of iterating
// through the structure looking for assets for a particular entry, we can jump
// right to it.

public class BoxAssignAdapter extends EnBaseAdapter<BoxAssignAdapter.BoxAssignData> implements StickyListHeadersAdapter {
    private static final String TAG = "BoxAssignAdapter";

    /**
     * Two, one per ViewType, so the list recycles placeholder and asset rows separately.
     */
    static int VIEW_TYPE_COUNT = ViewType.values().length;

    BasePage page;

    /**
     * Indexed by a box's position in boxes; holds that box's first row.
     */
    ArrayList<Integer> row_by_box_offset = new ArrayList<>();
    ArrayList<Box> boxes = new ArrayList<>();
    /**
     * Keyed by each box's first row, so floorEntry on any row finds the box that row belongs to.
     */
    TreeMap<Integer, Box> boxes_by_row = new TreeMap<>();

    /**
     * The box assets are being assigned to; overlays compare each row's box id with its id.
     */
    Box current_box = null;

    /**
     * Asset ids mapped to true for assets marked as going into current_box; this is the caller's
     * object from BoxAssignData, changed in place by clicks.
     */
    JSONObject selection = new JSONObject();

    public BoxAssignAdapter(BasePage page) {
        this.page = page;
    }

    @Override
    public void setData(BoxAssignData data) {
        current_box = new Box(data.current);

        selection = data.selection;

        // All three structures are cleared and refilled together so their positions stay in step.
        boxes.clear();
        boxes_by_row.clear();
        row_by_box_offset.clear();

        // Rows accumulate: boxes with 3, 0 and 2 assets start at rows 0, 3 and 4, the empty one
        // taking a single placeholder row.
        for (int i = 0, row = 0; i < data.boxes.length(); ++i) {
            Box box = new Box(data.boxes.optJSONObject(i));

            boxes.add(box);
            boxes_by_row.put(row, box);

            row_by_box_offset.add(row);
            row += Math.max(1, box.assets.length());
        }

        notifyDataSetChanged();
    }

    public void setHeaderButtons(JSONArray labels) {
        // Labels are matched to boxes by position; extra labels are ignored, and boxes past the
        // end of the label list keep their previous action text.
        int count = Math.min(labels.length(), boxes.size());
        for (int i = 0; i < count; ++i) {
            boxes.get(i).action = labels.optString(i);
        }

        notifyDataSetChanged();
    }

    // Given the a box's offset from the boxes ArrayList, this returns the row
    // therein which its first asset occurs.
    public Integer getBoxRow(int offset) {
        // Throws IndexOutOfBoundsException for an offset not below the number of boxes.
        return row_by_box_offset.get(offset);
    }

    public JSONObject getSelections() {
        return selection;
    }

    @Override
    public int getCount() {
        int count;
        // With the example rows above, the last box starts at 4 and has 2 assets, giving 6 rows;
        // with no boxes the count is 0.
        Map.Entry<Integer, Box> entry = boxes_by_row.lastEntry();
        if (entry == null) {
            count = 0;
        } else {
            int base = entry.getKey();
            Box box = entry.getValue();
            // an empty box still occupies one row
            count = base + Math.max(1, box.assets.length());
        }

        return count;
    }

    @Override
    public Map.Entry<Integer, Box> getItem(int index) {
        // Returns the box owning this row, keyed by its first row; row 5 in the example gives key
        // 4, so the asset sits at index 5 minus 4, which is 1.
        return boxes_by_row.floorEntry(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int index) {
        Map.Entry<Integer, Box> entry = getItem(index);
        // Only a box without assets produces a placeholder row.
        return (entry.getValue()).assets.length() == 0 ? ViewType.nothing.ordinal() : ViewType.asset.ordinal();
    }

    @Override
    public View getView(int index, View convert, ViewGroup parent) {
        if (getItemViewType(index) == ViewType.nothing.ordinal()) {
            View view;

            // A recycled view here comes from an earlier placeholder, because the list recycles by
            // view type, so its fixed text needs no rebinding.
            if (convert != null) {
                view = convert;
            } else {
                EnTextView text_view = new EnTextView(parent.getContext());
                view = text_view;

                int padding = parent.getResources().getDimensionPixelSize(R.dimen.skipLarge);
                text_view.setPadding(padding, padding, padding, padding);

                text_view.setGravity(Gravity.CENTER);
                text_view.setText(R.string.no_assets);
            }

            return view;
        }

        if (convert == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convert = inflater.inflate(R.layout.page_box_assign_asset, parent, false);

            // Attached once per inflated view; it reads the asset from the view's tag, so it acts
            // on whichever asset the view was last bound to.
            convert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject asset = (JSONObject)v.getTag();

                    // Toggles the id, then tells the page the new selection and redraws every row
                    // so the overlays update.
                    if (selection.has(asset.optString("id"))) {
                        selection.remove(asset.optString("id"));
                    } else {
                        try {
                            selection.put(asset.optString("id"), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    page.trigger("set-headers", selection);
                    notifyDataSetChanged();
                }
            });
        }

        Resources res = parent.getContext().getResources();

        Map.Entry<Integer, Box> entry = getItem(index);
        Box box = entry.getValue();

        // The asset's position inside its box is the row's distance from the box's first row.
        JSONObject asset = box.assets.optJSONObject(index - entry.getKey());
        String asset_id = asset.optString("id");

        EnThumbnail thumbnail = (EnThumbnail) convert.findViewById(R.id.page_box_assign_asset_thumbnail);
        thumbnail.setPicture(Picture.fromJSON(asset.optJSONObject("picture")));

        EnTextView name = (EnTextView) convert.findViewById(R.id.page_box_assign_asset_name);
        name.setText(asset.optString("name"));

        EnTextView location = (EnTextView) convert.findViewById(R.id.page_box_assign_asset_location);
        location.setText(asset.optString("location"));

        EnTextView disposition = (EnTextView) convert.findViewById(R.id.page_box_assign_asset_disposition);
        disposition.setText(asset.optString("disposition"));

        View overlay = convert.findViewById(R.id.page_box_assign_asset_overlay);
        ImageView overlay_image = (ImageView) overlay.findViewById(R.id.page_box_assign_asset_overlay_image);
        TextView overlay_text = (TextView) overlay.findViewById(R.id.page_box_assign_asset_overlay_text);

        int en_green = res.getColor(R.color.enGreen);
        // The faded variants tint the overlay background, while the full colors are used for the
        // overlay text.
        int en_faded_green = fade(en_green);
        int en_red = res.getColor(R.color.enRed);
        int en_faded_red = fade(en_red);

        // Order matters: the selected-and-current case must be tested before the selection-only
        // case, or selected assets already in the current box would read as being moved.
        if (selection.has(asset_id) && current_box.id.equals(box.id)) {
            // in box, not being moved
            overlay.setVisibility(View.VISIBLE);
            overlay.setBackgroundColor(en_faded_green);
            overlay_image.setImageResource(R.drawable.box_assign_check);
            overlay_text.setText(res.getString(R.string.in_box_arg0, current_box.name));
            overlay_text.setTextColor(en_green);
        } else if (selection.has(asset_id)) {
            // in box, being moved
            overlay.setVisibility(View.VISIBLE);
            overlay.setBackgroundColor(en_faded_green);
            overlay_image.setImageResource(R.drawable.box_assign_check);
            overlay_text.setText(res.getString(R.string.move_to_box_arg0, current_box.name));
            overlay_text.setTextColor(en_green);
        } else if (current_box.id.equals(box.id)) {
            // removed (possibly moved elsewhere)
            overlay.setVisibility(View.VISIBLE);
            overlay.setBackgroundColor(en_faded_red);
            overlay_image.setImageResource(R.drawable.box_assign_cross);
            overlay_text.setText(res.getString(R.string.remove_from_box_arg0, current_box.name));
            overlay_text.setTextColor(en_red);
        } else {
            // not in box, not being moved
            overlay.setVisibility(View.INVISIBLE);
        }

        // Set on every bind, after the views are filled, so the click listener toggles this row's
        // asset and not the one the recycled view showed before.
        convert.setTag(asset);
        return convert;
    }

    @Override
    public View getHeaderView(int index, View convert, ViewGroup parent) {
        if (convert == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convert = inflater.inflate(R.layout.page_box_assign_header, parent, false);

            // Attached once; it reads the box JSON from the button tag, which is refreshed on
            // every bind below.
            convert.findViewById(R.id.page_box_assign_header_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.trigger("box-select", v.getTag(), selection);
                }
            });
        }

        // Called with a row, so every row of one box resolves to the same header contents.
        Map.Entry<Integer, Box> entry = getItem(index);

        EnTextView label = (EnTextView) convert.findViewById(R.id.page_box_assign_header_label);
        label.setText(entry.getValue().name);

        Box box = entry.getValue();

        EnButton2 button = (EnButton2) convert.findViewById(R.id.page_box_assign_header_button);
        button.setText(box.action);
        button.setTag(box.spec);

        return convert;
    }

    @Override
    public long getHeaderId(int index) {
        Map.Entry<Integer, Box> entry = getItem(index);
        // The box's first row serves as header id, so all rows of one box share a header and no
        // two boxes share an id.
        return entry.getKey();
    }

    static int fade(int color) {
        // Alpha 76.5 rounds to 77 of 255, about 30 percent opacity, with the color's red, green
        // and blue kept.
        return Color.argb(Math.round(76.5f), Color.red(color), Color.green(color), Color.blue(color));
    }

    enum ViewType {
        asset,
        nothing
    }

    /**
     * Fields are read once from the box JSON; only action changes later, through setHeaderButtons.
     */
    class Box {
        final JSONObject spec;

        final String name;
        String action;
        final String id;
        final JSONArray assets;

        Box(JSONObject spec) {
            this.spec = spec;

            name = spec.optString("name");
            action = spec.optString("action");
            id = spec.optString("id");
            assets = spec.optJSONArray("assets");
        }
    }

    /**
     * Input for setData: the current box JSON, the box JSON objects in display order, and the
     * selection object the adapter keeps and edits.
     */
    public static class BoxAssignData {
        JSONObject current;
        JSONArray boxes;
        JSONObject selection;

        public BoxAssignData(JSONObject current, JSONArray boxes, JSONObject selection) {
            this.current = current;
            this.boxes = boxes;
            this.selection = selection;
        }
    }
}

// vim:sw=4:ts=4:sts=4
