/*
 * Flattens a JSON array of sections, each with a title and a "pictures" array, into list rows.
 * Each section has one title row followed by rows of up to three thumbnails. setData precomputes
 * each section's first row and row count. getCount, getItemViewType and getView map a flat row
 * index back to its section and its row kind, and that kind builds the row view in code and binds
 * it. Taps on the title of a section with no pictures, and on thumbnails, go to the listener given
 * to the constructor, with a ClickTag on the view saying what was tapped.
 */
package com.jalriro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnAspectLinearLayout;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnButton2LinearLayout;
import com.jalriro.ui.EnLinearLayoutButton;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnThumbnail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FnolReviewAdapter extends EnBaseAdapter<JSONArray> {
    private static final String SPEC_TITLE = "title";
    private static final String SPEC_TITLE_TAG = "title_tag";
    private static final String SPEC_PICTURES = "pictures";
    private static final String SPEC_PICTURES_PICTURE = "picture";
    /**
     * Thumbnails per picture row. Every Section is built with this value.
     */
    private static final int NUP = 3;

    /**
     * Two row kinds. getItemViewType returns their ordinals 0 and 1, inside the 0 to count-1 range
     * that the list view needs.
     */
    public static final int ROW_TYPE_COUNT = RowType.values().length;

    public void setData(JSONArray items) {
        // Each call rebuilds all sections from scratch. start is the running total of rows before
        // the current section.
        sections = new ArrayList<>();

        int start = 0;
        for (  int i = 0, length = items.length(); i < length; i++ ) {
            JSONObject spec = items.optJSONObject(i);
            // Example: sections with 4 and 0 pictures. The first starts at row 0 with 1 + 2 = 3
            // rows; the second starts at row 3 with 1 row. getCount is then 4.
            Section section = new Section(start, spec, NUP);
            start += section.num_rows;
            sections.add(section);
        }

        notifyDataSetChanged();
    }

    ArrayList<Section> sections;
    View.OnClickListener onclick;

    public FnolReviewAdapter(View.OnClickListener onclick) {
        this.onclick = onclick;
    }

    public int getCount() {
        int count = 0;
        if ( sections != null ) {
            int sections = this.sections.size();
            if ( sections != 0 ) {
                Section last = this.sections.get(sections - 1);
                // The total equals the last section's start plus its rows, because setData laid
                // the sections out back to back.
                count = last.start + last.num_rows;
            }
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return ROW_TYPE_COUNT;
    }

    /**
     * Subtracts each section's row count until the index falls inside one. With the example above,
     * index 3 passes the first section (3 rows) and lands in the second. An index past the end
     * throws.
     */
    private Section sectionFromRowIndex(int index) {
        for ( Section s: sections ) {
            if ( index < s.num_rows ) {
                return s;
            }
            index -= s.num_rows;
        }
        throw new RuntimeException("index " + index + " out of range");
    }

    @Override
    public int getItemViewType(int row_index) {
        Section section = sectionFromRowIndex(row_index);
        return section.getRowType(row_index).ordinal();
    }

    /**
     * There is no single item per row. Row data is reached through the section instead.
     */
    public Object getItem(int index) {
        return null;
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convert, ViewGroup parent) {
        Section section = sectionFromRowIndex(index);
        RowType rowtype = section.getRowType(index);
        // Reusing convert is correct only because the list hands back views built for the same
        // RowType, which getItemViewType provides.
        if ( convert == null ) {
            convert = rowtype.instantiate(parent);
        }

        rowtype.convert(convert, index, section, onclick);

        return convert;
    }

    private static class Section {
        final int start;
        final JSONObject spec;
        final int nup;
        final int num_picture_rows;
        final int num_rows;

        Section(int start, JSONObject spec, int nup) {
            this.start = start;
            this.spec = spec;
            this.nup = nup;
            // Ceiling division: 4 pictures over 3 per row gives 2 rows, and 0 pictures gives none,
            // leaving only the title row.
            this.num_picture_rows = (int) Math.ceil((double) spec.optJSONArray(SPEC_PICTURES).length() / nup);
            this.num_rows = num_picture_rows + 1;
        }

        public RowType getRowType(int row_index) {
            // row_index is the flat list index. It equals start only for the section's first row.
            return row_index == start ? RowType.TITLE_ROW : RowType.PICTURE_ROW;
        }
    }


    public enum RowType {
        TITLE_ROW() {
            public View instantiate(ViewGroup parent) {
                Context context = parent.getContext();
                Resources res = context.getResources();

                FrameLayout container = new FrameLayout(context);
                container.setPadding(0, res.getDimensionPixelOffset(R.dimen.skipLarge), 0, 0);

                // The ids set on these views let convert find them again on recycled rows.
                LinearLayout layout = new EnButton2LinearLayout(context);
                layout.setId(R.id.fnol_review_title_background);
                layout.setOrientation(LinearLayout.VERTICAL);
                container.addView(layout);

                EnTextView title = new EnTextView(context);
                title.setId(R.id.fnol_review_title_title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.textHuge));
                title.setGravity(Gravity.CENTER);

                EnTextView subtitle = new EnTextView(context);
                subtitle.setId(R.id.fnol_review_title_subtitle);
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.textBase));
                subtitle.setGravity(Gravity.CENTER);

                layout.addView(title, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(subtitle, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                return container;
            }

            public void convert(View view, int index, Section section, View.OnClickListener onclick) {
                Resources res = view.getResources();
                EnButton2LinearLayout layout = (EnButton2LinearLayout) view.findViewById(R.id.fnol_review_title_background);
                // The tag carries the section's "title_tag" object on every bind, even when no
                // listener is attached.
                layout.setTag(new ClickTag("title-click", section.spec.optJSONObject(SPEC_TITLE_TAG)));
                EnTextView title = (EnTextView) layout.findViewById(R.id.fnol_review_title_title);
                title.setText(section.spec.optString("title"));
                EnTextView subtitle = (EnTextView) layout.findViewById(R.id.fnol_review_title_subtitle);

                // A section with pictures gets a plain black title and no tap handling. An empty
                // section becomes a grey button with a prompt subtitle that forwards taps to the
                // listener. Both branches reset every property because row views are recycled.
                boolean has_pictures = section.spec.optJSONArray(SPEC_PICTURES).length() > 0;

                if ( has_pictures ) {
                    title.setTextColor(res.getColor(R.color.enBlack));
                    subtitle.setVisibility(View.GONE);
                    layout.setColor(null);
                    layout.setOnClickListener(null);
                } else {
                    int fg = res.getColor(R.color.enWhite);
                    layout.setColor(EnButton2.Button2Color.gray);
                    title.setTextColor(fg);
                    subtitle.setTextColor(fg);
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(R.string.click_to_add_photos);
                    layout.setOnClickListener(onclick);
                }
            }
        },
        PICTURE_ROW() {
            public View instantiate(ViewGroup parent) {
                Context context = parent.getContext();
                EnAspectLinearLayout layout = new EnAspectLinearLayout(context);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                return layout;
            }

            public void convert(View view, int index, Section section, View.OnClickListener onclick) {
                Resources res = view.getResources();
                int dimensionPixelOffset = res.getDimensionPixelOffset(R.dimen.skipSmall);
                int skip_medium = res.getDimensionPixelOffset(R.dimen.skipMedium);
                EnAspectLinearLayout layout = (EnAspectLinearLayout) view;
                layout.setWeightSum(section.nup);
                // Index of this row's first picture. Example: start 3 and index 5 give (5 - 3 - 1)
                // * 3 = 3, so the row shows pictures 3 to 5.
                int offset = (index - section.start - 1) * section.nup;

                JSONArray pictures = section.spec.optJSONArray(SPEC_PICTURES);
                // Clamped to the range 0 to nup. With 7 pictures and offset 6 the row gets 1 cell.
                int child_count = Math.max(0, Math.min(section.nup, pictures.length() - offset));

                // Extra cells from a recycled view are removed from the front, and missing ones
                // are added. Each added cell has weight 1 against a weight sum of nup, so every
                // cell keeps a width of 1/nup even in a short last row.
                while (layout.getChildCount() > child_count) {
                    layout.removeViewAt(0);
                }

                while (layout.getChildCount() < child_count) {
                    EnThumbnail cell = new EnThumbnail(layout.getContext());
                    cell.setOnClickListener(onclick);
                    layout.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }

                // The first picture row of a section (offset 0) gets the small top gap under the
                // title; later rows get the medium gap.
                layout.setPadding(0, offset != 0 ? skip_medium : dimensionPixelOffset, 0, 0);

                for ( int i = 0; i < child_count; i++ ) {
                    EnThumbnail thumbnail = (EnThumbnail) layout.getChildAt(i);
                    // Every cell except the first gets a medium left gap, which spaces the
                    // thumbnails apart.
                    thumbnail.setPadding( i != 0 ? skip_medium : 0, 0, 0, 0);
                    JSONObject picture_spec = pictures.optJSONObject(offset + i);
                    // The tag holds the whole picture entry, not just its "picture" object, for
                    // the listener.
                    thumbnail.setPicture(new Picture(picture_spec.optJSONObject(SPEC_PICTURES_PICTURE)));
                    thumbnail.setTag(new ClickTag("picture-click", picture_spec));
                }
            }
        };

        /**
         * Builds an empty row view for this kind entirely in code. It is called only when no
         * recycled view is available.
         */
        public abstract View instantiate(ViewGroup parent);

        /**
         * Binds a view made by instantiate to the given flat row index and its section, and
         * attaches the listener where this kind needs it.
         */
        public abstract void convert(View view, int index, Section section, View.OnClickListener onclick);
    }
}
