/*
 * Wraps another adapter that also implements EnFilterable and shows only the subset of its items
 * that match typed text, keeping that subset as a list of the inner adapter's indices. Each
 * visible row position is translated through that list before the inner adapter is asked for
 * display text, views, header views or header ids. The Filter tokenizes the constraint and each
 * item's filter text, and publishing swaps in the matching indices. setData prunes indices the
 * inner adapter no longer has but does not rerun the filter.
 */
package com.jalriro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalriro.adapter.internal.EnBaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public final class AutoCompleteAdapter<T extends EnBaseAdapter<JSONArray> & AutoCompleteAdapter.EnFilterable> extends EnBaseAdapter<JSONArray> implements Filterable {
    /**
     * Splits on runs of non-word characters, so "New-York, NY" lowercased gives new, york and ny.
     */
    private final static String SPLIT = "\\W+";

    /**
     * Inner adapter indices, one per visible row, in ascending inner order; it starts empty, so no
     * rows show until a filter result is published.
     */
    private ArrayList<Integer> filtered_data;

    T sub_adapter;

    public AutoCompleteAdapter(T sub_adapter) {
        filtered_data = new ArrayList<>();
        this.sub_adapter = sub_adapter;
    }

    @Override
    public Object getExtraData() {
        return filtered_data;
    }

    @Override
    public void setExtraData(Object extra) {
        // Expects an ArrayList of inner indices, such as one returned by getExtraData; the cast is
        // unchecked.
        filtered_data = (ArrayList<Integer>)extra;
    }

    @Override
    public void setData(JSONArray data) {
        sub_adapter.setData(data);

        int max = sub_adapter.getCount();
        // The new data may be shorter: with a new count of 10, the list 2, 9, 12 becomes 2, 9;
        // kept indices are not rechecked against the new items.
        for (Iterator<Integer> iter = filtered_data.iterator(); iter.hasNext();) {
            int index = iter.next();
            if (index >= max) {
                iter.remove();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filtered_data.size();
    }

    int getSubItemIndex(int row) {
        return filtered_data.get(row);
    }

    @Override
    public CharSequence getItem(int row) {
        return sub_adapter.getItemDisplayPart(getSubItemIndex(row));
    }

    @Override
    public long getItemId(int row) {
        // Ids are row positions, not inner indices, so they shift whenever the filtered list
        // changes.
        return row;
    }

    @Override
    public View getView(int row, View convert, ViewGroup parent) {
        return sub_adapter.getDropDownView(getSubItemIndex(row), convert, parent);
    }

    @Override
    public View getHeaderView(int row, View headerView, ViewGroup parent) {
        return sub_adapter.getHeaderView(getSubItemIndex(row), headerView, parent);
    }

    @Override
    public long getHeaderId(int row) {
        return sub_adapter.getHeaderId(getSubItemIndex(row));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread; a null constraint tokenizes to null, which match
            // treats as matching every item.
            String constraint_tokens[] = tokenize(constraint);
            ArrayList<Integer> matched = new ArrayList<>();

            for (int i = 0, l = sub_adapter.getCount(); i < l; ++i) {
                String item_tokens[] = tokenize(sub_adapter.getItemFilterPart(i));

                if (match(constraint_tokens, item_tokens)) {
                    matched.add(i);
                }
            }

            FilterResults fr = new FilterResults();
            fr.count = matched.size();
            fr.values = matched;

            return fr;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                filtered_data = (ArrayList<Integer>)results.values;
                // setData may have shortened the data while the filter ran, so indices past it are
                // dropped as there.
                for (Iterator<Integer> iter = filtered_data.iterator(); iter.hasNext();) {
                    if (iter.next() >= sub_adapter.getCount()) {
                        iter.remove();
                    }
                }

                notifyDataSetChanged();
            }
        }
    };

    public static String[] tokenize(CharSequence seq) {
        return seq == null ? null : seq.toString().toLowerCase().split(SPLIT);
    }

    public static boolean match(String needle_tokens[], String haystack_tokens[]) {
        if (needle_tokens != null) {
            int i, j;
            // Greedy in-order prefix match: each needle token must start a later haystack token
            // than the one before. Needle ne, yo against new, york, city matches; yo, ne does not,
            // because after york only city is left.
            for (i = 0, j = 0; i != needle_tokens.length && j != haystack_tokens.length; ++j) {
                if (haystack_tokens[j].startsWith(needle_tokens[i])) {
                    ++i;
                }
            }

            return i == needle_tokens.length;
        } else {
            return true;
        }
    }

    /**
     * Lets the wrapper read, per inner index, the text shown for an item and the separate text
     * matched against typed input.
     */
    public interface EnFilterable {
        CharSequence getItemDisplayPart(int index);
        CharSequence getItemFilterPart(int index);
    }
}
