/*
 * Lists candidate box names built from typed text: the text is split into a non-digit prefix, a
 * number and a suffix, and names are generated as a run of numbers between that prefix and suffix.
 * If a stored range has the same prefix and suffix, its format, bounds, last used number and
 * excluded numbers apply; otherwise numbering starts at 1 with a plain format. The current range
 * decides the row count and the number on each row, and drawing marks the last used number and any
 * name with a known size. setData loads ranges and sizes and then builds the range; updateNeedle
 * rebuilds only the range.
 */
package com.jalriro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.ui.EnTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxNamePickerAdapter extends EnBaseAdapter<BoxNamePickerAdapter.BoxNamePickerData> {
    static final String TAG = "BoxNamePickerAdapter";

    /**
     * Sixteen digits always fit in a long, so longer digit runs are left unparsed instead of
     * overflowing.
     */
    private static final int MAX_DIGITS = 16;
    /**
     * Splits a needle like BX12-A into BX, 12 and -A; text without digits lands wholly in the
     * prefix group.
     */
    static final Pattern COMPONENTS = Pattern.compile("^(\\D*)(\\d*)(.*)$");

    /**
     * Stored ranges keyed by prefix and suffix; a later range with the same pair replaces an
     * earlier one.
     */
    HashMap<Pair<String,String>,JSONObject> range_map = new HashMap<>();
    /**
     * When set, a matching stored range's excluded numbers are skipped in row numbering and no
     * last row is offered.
     */
    boolean exclude = false;
    BoxNamePickerRange range = null;
    JSONObject box_sizes = null;

    @Override
    public void setData(BoxNamePickerData data) {
        box_sizes = data.box_sizes;

        exclude = data.exclude;

        // format:
        // { prefix: ,
        //   last_num: ,
        //   min: ,
        //   max: ,
        //   format_string: ,
        //   suffix: ,
        //   indices: }

        range_map.clear();
        for (int i = 0; i < data.ranges.length(); ++i) {
            JSONObject range = data.ranges.optJSONObject(i);
            range_map.put(new Pair<>(range.optString("prefix"), range.optString("suffix")), range);
        }

        // Built after range_map and exclude are filled, because getRange reads both.
        range = getRange(data.needle);
        notifyDataSetChanged();
    }

    public void updateNeedle(String needle) {
        range = getRange(needle);
        notifyDataSetChanged();
    }

    public int getLastBoxRow() {
        // Row of the last used number, or 0 when there is none or exclusion is on.
        return range.last_row;
    }

    BoxNamePickerRange getRange(String needle) {
        BoxNamePickerRange range;

        // An empty or missing needle gives an empty prefix and suffix and the single default
        // number 1.
        if (needle == null || needle.length() == 0) {
            range = new BoxNamePickerRange("", "", null);
        } else {
            Matcher match = COMPONENTS.matcher(needle);

            // Can fail when a line break appears after the digit run, since . does not match it;
            // the range is then null and the list shows no rows.
            if (!match.matches()) {
                Log.e(TAG, "components regex failed to match needle");
                range = null;
            } else {
                String prefix = match.group(1);
                String num_str = match.group(2);
                String suffix = match.group(3);

                // if the needle is purely alpha, the prefix group must get
                // non-digit components as well as the suffix
                if (prefix.length() == 0 && num_str.length() == 0) {
                    prefix = suffix;
                    suffix = "";
                }

                Long num = null;
                try {
                    // With no digits Long.parseLong throws and num stays null, as it also does for
                    // more than 16 digits.
                    if (num_str.length() <= MAX_DIGITS) {
                        num = Long.parseLong(num_str, 10);
                    }
                } catch (NumberFormatException e) {
                    // keep gobbling on
                }

                // Both prefix and suffix must match a stored pair exactly, case included.
                JSONObject range_json = range_map.get(new Pair<>(prefix, suffix));
                if (range_json == null) {
                    // No box ranges exist, fallback to the default
                    range = new BoxNamePickerRange(prefix, suffix, num);
                } else {
                    // We're matching against preexisting ranges
                    range = new BoxNamePickerRange(exclude, range_json, num);
                }
            }
        }

        return range;
    }

    @Override
    public int getCount() {
        // Always 50 rows past the span: needle BX12 with no stored range gives min 1, max 12 and
        // 61 rows, BX1 through BX61.
        return range == null ? 0 : 50 + (int)(range.max - range.min);
    }

    @Override
    public Long getItem(int index) {
        // Each map entry starts a run of consecutive numbers; the row's number is the run's start
        // plus the row's distance into that run.
        Map.Entry<Integer, Long> entry = range.row_map.floorEntry(index);
        return entry.getValue() + (index - entry.getKey());
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convert, ViewGroup parent) {
        if (convert == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convert = inflater.inflate(R.layout.page_box_name_picker_item, parent, false);
            // The holder keeps both text views so rebinding avoids lookups; its text field is
            // rewritten on each bind with the name shown.
            convert.setTag(new RowTag((EnTextView)convert.findViewById(R.id.page_box_name_picker_item_name),
                                      (EnTextView)convert.findViewById(R.id.page_box_name_picker_item_size)));
        }

        RowTag tag = (RowTag)convert.getTag();

        Long num = getItem(index);
        // Default ranges use %s%d%s; a stored range's format_string is used as given, with prefix,
        // number and suffix as its arguments.
        tag.text = String.format(range.format, range.prefix, num, range.suffix);
        tag.name.setText(tag.text);

        // The size column and tinted background appear only for names present in box_sizes.
        if (box_sizes == null || !box_sizes.has(tag.text)) {
            tag.size.setVisibility(View.GONE);
            convert.setBackgroundColor(0x00000000);
        } else {
            tag.size.setVisibility(View.VISIBLE);
            tag.size.setText(box_sizes.optString(tag.text));
        }

        Resources res = convert.getResources();
        // The last used number is shown in green with white text, overriding the size tint; every
        // other row gets the normal colors back, which a recycled highlighted view needs.
        if (range.last_num == null || !range.last_num.equals(num)) {
            tag.name.setTextColor(res.getColor(R.color.enBlack));
            tag.size.setTextColor(res.getColor(R.color.enMutedGray));
            if (box_sizes != null && box_sizes.has(tag.text)) {
                convert.setBackgroundColor(res.getColor(R.color.enLightGray));
            } else {
                convert.setBackgroundColor(0x00000000);
            }
        } else {
            convert.setBackgroundColor(res.getColor(R.color.enGreen));
            tag.name.setTextColor(res.getColor(R.color.enWhite));
            tag.size.setTextColor(res.getColor(R.color.enWhite));
        }

        return convert;
    }

    public static class RowTag {
        /**
         * Name most recently shown in this row, readable through getText.
         */
        String text;
        final EnTextView name;
        final EnTextView size;

        RowTag(EnTextView name, EnTextView size) {
            this.name = name;
            this.size = size;
        }

        public String getText() {
            return text;
        }
    }

    static class BoxNamePickerRange {
        final String prefix;
        final String suffix;
        final String format;

        final Long min;
        final Long max;
        final Long last_num;

        final TreeMap<Integer,Long> row_map;
        final Integer last_row;

        public BoxNamePickerRange(String prefix, String suffix, Long num) {
            this.prefix = prefix;
            this.suffix = suffix;
            this.format = "%s%d%s";

            // The default span covers both 1 and the typed number: 5 gives 1 to 5, 0 gives 0 to 1,
            // and no number gives just 1.
            min = num == null ? 1 : Math.min(num, 1);
            max = num == null ? 1 : Math.max(num, 1);
            last_num = null;
            row_map = generateRowMap(false, null, min, max);
            last_row = findRowOffset(false, min, last_num);
        }

        public BoxNamePickerRange(boolean exclude, JSONObject range, Long num) {
            prefix = range.optString("prefix");
            suffix = range.optString("suffix");
            format = range.optString("format_string");

            // Stored bounds are widened to include a typed number that falls outside them.
            min = num == null ? range.optLong("min") : Math.min(num, range.optLong("min"));
            max = num == null ? range.optLong("max") : Math.max(num, range.optLong("max"));
            // isNull is checked first because optLong would give 0 for a missing or null value.
            last_num = range.isNull("last_num") ? null : range.optLong("last_num");
            row_map = generateRowMap(exclude, range.optJSONArray("indices"), min, max);
            last_row = findRowOffset(exclude, min, last_num);
        }

        /**
         * Without exclusion a single run covers every row from min. With exclusion, indices are
         * expected ascending and not below min: min 1 with indices 3, 4, 7 gives runs 0 to 1, 2 to
         * 5 and 4 to 8, so rows read 1, 2, 5, 6, 8, 9 and onward.
         */
        TreeMap<Integer,Long> generateRowMap(boolean exclude, JSONArray indices, Long min, Long max) {
            int row = 0;
            TreeMap<Integer,Long> map = new TreeMap<>();

            if (!exclude) {
                map.put(row, min);
            } else {
                long offset = min;

                for (int i = 0; i < indices.length(); ++i) {
                    Long skip = indices.optLong(i);

                    // An excluded number right at the run start only advances the start, which
                    // merges neighbours like 3 and 4.
                    if (offset == skip) {
                        ++offset;
                    } else {
                        Long num = skip - offset;
                        map.put(row, offset);

                        row += num;
                        offset += num + 1;
                    }
                }

                map.put(row, offset);
            }

            return map;
        }

        int findRowOffset(boolean exclude, Long min, Long boxnum) {
            // Without exclusion the row equals the number minus min, so last number 7 with min 1
            // lands on row 6.
            return (exclude || boxnum == null) ? 0 : (int)(boxnum - min);
        }
    }

    /**
     * Input for setData: the typed text, stored ranges, whether to skip excluded numbers, and a
     * map from box name to size text.
     */
    public static class BoxNamePickerData {
        final String needle;
        final JSONArray ranges;
        final boolean exclude;
        final JSONObject box_sizes;

        public BoxNamePickerData(String needle, JSONArray ranges, boolean exclude, JSONObject box_sizes) {
            this.needle = needle;
            this.ranges = ranges;
            this.exclude = exclude;
            this.box_sizes = box_sizes;
        }
    }
}

// vim:sw=4:ts=4:sts=4
