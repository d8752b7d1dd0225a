/*
 * Merges a JSON array of sections into one flat list, reading each section's label and item array
 * under the keys given to the constructor. Each section with items gets its own child adapter from
 * the factory, and sections_by_row keys it by its first overall row. floorEntry maps any row back
 * to its section, and the row minus that key becomes the child's row for views, filter text and
 * display text. Headers use the same lookup, so all rows of a section share one header id.
 * Example: item counts 3, 0, 2 give keys 0 and 3 and five rows, and row 4 is child row 1 of the
 * second stored section.
 */
package com.jalriro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.adapter.AutoCompleteAdapter.EnFilterable;
import com.jalriro.ui.EnTextView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionAdapter<
    T extends EnBaseAdapter<JSONArray> & AutoCompleteAdapter.EnFilterable
> extends EnBaseAdapter<JSONArray> implements AutoCompleteAdapter.EnFilterable {
    final String label_key, item_key;
    final AdapterFactory<T> factory;
    /**
     * Keys are section start rows, in ascending order, so floorEntry finds the section that holds
     * a row.
     */
    TreeMap<Integer, Section<T>> sections_by_row = new TreeMap<>();
    int row_count = 0;

    public SectionAdapter(String label_key, String item_key, AdapterFactory<T> factory) {
        this.label_key = label_key;
        this.item_key = item_key;
        this.factory = factory;
    }

    public interface AdapterFactory<A extends EnBaseAdapter<JSONArray> & AutoCompleteAdapter.EnFilterable> {
        A createAdapter();
    }

    static class Section<A extends EnBaseAdapter<JSONArray> & AutoCompleteAdapter.EnFilterable> {
        final String label;
        final JSONArray items;
        final A adapter;

        Section(AdapterFactory<A> factory, String label, JSONArray items) {
            this.label = label;
            this.items = items;

            // Every section gets a new child adapter; the child adapters are not shared or reused.
            adapter = factory.createAdapter();
            adapter.setData(items);
        }
    }

    @Override
    public void setData(JSONArray data) {
        sections_by_row.clear();
        row_count = 0;

        for(int i = 0; i < data.length(); ++i) {
            JSONObject spec = data.optJSONObject(i);
            Section section = new Section(factory, spec.optString(label_key), spec.optJSONArray(item_key));

            // Sections without items still build a child adapter, but they are left out of the map
            // and add no rows.
            if(section.items.length() > 0) {
                sections_by_row.put(row_count, section);
                row_count += section.items.length();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return row_count;
    }

    @Override
    public Map.Entry<Integer, Section<T>> getItem(int i) {
        // Returns the section entry (start row and section), not a single item.
        return sections_by_row.floorEntry(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Map.Entry<Integer, Section<T>> entry = getItem(i);
        return entry.getValue().adapter.getView(i - entry.getKey(), view, viewGroup);
    }

    @Override
    public CharSequence getItemFilterPart(int i) {
        Map.Entry<Integer, Section<T>> entry = getItem(i);
        return ((EnFilterable)entry.getValue().adapter).getItemFilterPart(i - entry.getKey());
    }

    @Override
    public CharSequence getItemDisplayPart(int i) {
        Map.Entry<Integer, Section<T>> entry = getItem(i);
        return ((EnFilterable)entry.getValue().adapter).getItemDisplayPart(i - entry.getKey());
    }

    @Override
    public View getHeaderView(int row, View convert, ViewGroup parent) {
        if(convert == null) {
            convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_section_header, parent, false);
        }

        Section section = getItem(row).getValue();

        EnTextView textview = (EnTextView)convert.findViewById(R.id.page_entity_search_header);
        // The section label is shown in upper case.
        textview.setText(section.label.toUpperCase());

        return convert;
    }

    @Override
    public long getHeaderId(int row) {
        // The section's start row serves as the header id, so rows from the same section group
        // under one header.
        return getItem(row).getKey();
    }
}
