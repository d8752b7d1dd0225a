/*
 * Splits a JSON array of titled sections into one list by giving each section its own GridAdapter,
 * built with the shared padding, click wrapper and nup and fed that section's "cells".
 * row_to_section maps each section's first row to the section, and floorEntry turns any position
 * into that section plus a local position for view types, views and headers. Row counts come from
 * each GridAdapter's getCount. A section with no title keeps its header view, but every child of
 * that header is hidden.
 */
package com.jalriro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnTextView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionedGridAdapter extends EnBaseAdapter<JSONArray> {
    final TreeMap<Integer, Section> row_to_section = new TreeMap<>();
    /**
     * Sum of all section adapters' counts, and the number of rows this adapter reports.
     */
    int row_count = 0;

    final int padding, nup;
    final ClickTag.ClickTagWrapper on_click;

    public SectionedGridAdapter(int padding, ClickTag.ClickTagWrapper on_click, int nup) {
        this.padding = padding;
        this.on_click = on_click;
        this.nup = nup;
    }

    @Override
    public void setData(JSONArray data) {
        row_count = 0;
        row_to_section.clear();

        for(int i = 0; i < data.length(); ++i) {
            JSONObject section = data.optJSONObject(i);
            GridAdapter adapter = new GridAdapter(padding, on_click, nup);
            adapter.setData(section.optJSONArray("cells"));
            // A missing title is stored as null, not an empty string. A section whose adapter
            // reports zero rows shares its start key with the next section, whose put then
            // replaces it.
            row_to_section.put(row_count, new Section(section.optString("title", null), adapter));
            row_count += adapter.getCount();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return row_count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Taken from GridAdapter's static count, so every section's view types fit in one shared
        // recycling pool.
        return GridAdapter.viewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        Map.Entry<Integer, Section> entry = row_to_section.floorEntry(position);
        return entry.getValue().adapter.getItemViewType(position - entry.getKey());
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        Map.Entry<Integer, Section> entry = row_to_section.floorEntry(position);
        return entry.getValue().adapter.getView(position - entry.getKey(), convert, parent);
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the section's start row, unboxed from the map key.
        return row_to_section.floorKey(position);
    }

    static void setChildrenVisibility(ViewGroup parent, int visibility) {
        // Hides the header's children rather than the header itself, so an untitled section still
        // gets a header view.
        for(int i = 0; i < parent.getChildCount(); ++i) {
            parent.getChildAt(i).setVisibility(visibility);
        }
    }

    @Override
    public View getHeaderView(int position, View convert, ViewGroup parent) {
        if(convert == null) {
            convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_section_header, parent, false);
        }

        Map.Entry<Integer, Section> entry = row_to_section.floorEntry(position);

        if(entry.getValue().title == null) {
            setChildrenVisibility((ViewGroup)convert, View.GONE);
        }
        else {
            setChildrenVisibility((ViewGroup)convert, View.VISIBLE);

            EnTextView textview = (EnTextView)convert.findViewById(R.id.page_entity_search_header);
            textview.setText(entry.getValue().title);
        }

        return convert;
    }

    static class Section {
        final String title;
        final GridAdapter adapter;

        Section(String title, GridAdapter adapter) {
            this.title = title;
            this.adapter = adapter;
        }
    }
}
