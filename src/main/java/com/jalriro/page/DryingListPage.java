/*
 * Shows a grouped, scrollable list of drying cards with sticky group headers and a row of bottom
 * buttons, all driven by JSON pushed in from outside. DryingListPage is the entry point:
 * setListItems, setBottomButtons and moveToSketchNumber each wrap their work in a Runnable for
 * EventLoop.runOnUiThread and then reach the views through the fragment's holders. The fragment
 * fills those holders in onCreateView. It hands the page to DryingListAdapter both as sketch
 * parent and, through ClickTag.ClickTagWrapper, as click target. The adapter flattens groups into
 * rows in setData and renders each row as a chart card, a horizontal tile strip or an empty
 * placeholder. Every tappable element gets a ClickTag that carries an event name and its JSON
 * object.
 */
package com.jalriro.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.sketch.EnSketchView;
import com.jalriro.util.viewholder.StickyListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressWarnings("unused")
public class DryingListPage extends BasePage {

    /**
     * Created together with the page. The constructor links it back, and every public setter
     * reaches the list and button holders through this field.
     */
    DryingListFragment fragment = new DryingListFragment();

    public DryingListPage() {
        // The back reference must be set before the fragment's onCreateView runs, because that
        // method hands parent to the adapter and to the click wrapper.
        fragment.parent = this;
    }

    @Override
    public BaseFragment getFragment() {
        // Returns the same instance on every call, so the page's setters always act on the
        // fragment that is shown.
        return fragment;
    }

    /**
     * Replaces the whole list. data is an array of groups, each holding a "header" object and an
     * "items" array, and it is captured final so the Runnable can read it later.
     */
    public void setListItems(final JSONArray data) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setData rebuilds every row and header mapping from scratch, so new data is never
                // merged with earlier data.
                fragment.list.setData(data);
            }
        });
    }

    /**
     * Rebuilds the bottom bar from an array of objects with "text" and "event". An empty array
     * leaves the bar with no buttons.
     */
    public void setBottomButtons(final JSONArray buttons) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // withView hands over the LinearLayout that the fragment registered with its
                // buttons holder in onCreateView.
                fragment.buttons.withView(new ViewHolder.OnViewSet<LinearLayout>() {
                    @Override
                    public void onViewSet(LinearLayout view) {
                        // Clearing first makes a repeated call replace the bar instead of
                        // appending another set of buttons.
                        view.removeAllViews();
                        // The skipSmall dimension, in pixels, is used as the margin on all four
                        // sides of each button.
                        int margin = (int) view.getResources().getDimensionPixelSize(R.dimen.skipSmall);
                        for (int i = 0; i < buttons.length(); i++) {
                            EnButton2 btn = new EnButton2(view.getContext());
                            btn.setColor(EnButton2.Button2Color.gray);
                            btn.setMinHeight(0);
                            btn.setText(buttons.optJSONObject(i)
                                    .optString("text"));
                            // Copied to a final local so each listener reads its own entry; the
                            // changing loop variable cannot be captured.
                            final int index = i;
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Looks the entry up again at click time and passes its
                                    // "event" string plus the whole button object to trigger. A
                                    // missing "event" reaches trigger as an empty string from
                                    // optString.
                                    trigger(buttons.optJSONObject(index)
                                            .optString("event"), buttons.optJSONObject(index));
                                }
                            });
                            // Width 0 with weight 1 splits the bar evenly: with three buttons,
                            // each gets a third of the width left after margins.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                            lp.setMargins(margin, margin, margin, margin);
                            view.addView(btn, lp);
                        }
                    }
                });
            }
        });
    }

    /**
     * Scrolls to the first row of a group. sketchNumber is a group index into the offsets recorded
     * by setData, not an adapter row, and it must be non-null and below the group count.
     */
    public void moveToSketchNumber(final Long sketchNumber) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For groups with 2, 0 and 1 items the offsets are 0, 2 and 3, so sketchNumber 2
                // scrolls to row 3.
                Integer row = fragment.list.getAdapter().getHeaderRow(sketchNumber.intValue());
                // smoothScrollToPosition animates the list rather than jumping; the row is unboxed
                // from the Integer that getHeaderRow returns.
                fragment.list.getList().smoothScrollToPosition(row);
            }
        });
    }

    /**
     * Holds the list and bottom bar views. Its holders are filled in onCreateView and read by the
     * page's setters.
     */
    public static class DryingListFragment extends BaseFragment {

        /**
         * Set by the page constructor; onCreateView relies on it already being non-null.
         */
        DryingListPage parent = null;

        /**
         * Holds the bottom bar layout once it is inflated; setBottomButtons draws into it.
         */
        ViewHolder<LinearLayout> buttons = new ViewHolder<>();
        /**
         * Pairs the loading view, the sticky list and its adapter; setListItems reaches setData
         * through it.
         */
        StickyListViewHolder<DryingListAdapter, JSONArray> list
                = new StickyListViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root;

            root = inflater.inflate(R.layout.page_drying_list, container, false);
            // A new adapter is created each time onCreateView runs, bound to the page as sketch
            // parent and as click target.
            list.setProgress(root.findViewById(R.id.page_drying_list_loading))
                    .setList((StickyListHeadersListView) root.findViewById(R.id.page_drying_list_listview), new DryingListAdapter(parent, new ClickTag.ClickTagWrapper(parent)));
            buttons.setView((LinearLayout) root.findViewById(R.id.page_drying_list_buttons));
            return root;
        }
    }

    /**
     * Adapter for list items of DryingList fragment
     * Every item of every group is one adapter row; the rows of a group share a sticky header
     */
    public static class DryingListAdapter extends EnBaseAdapter<JSONArray> implements StickyListHeadersAdapter {

        /**
         * Total adapter rows as computed by setData: real items, one placeholder per empty group
         * and one trailing placeholder. It is 0 until setData runs.
         */
        int indexCount = 0;

        /**
         * The last array passed to setData. getView and the header methods read the maps built
         * from it, not this array.
         */
        JSONArray data;

        /**
         * Adapter row offset of the first row of each group
         */
        ArrayList<Integer> index_by_row_offset = new ArrayList<>();

        /**
         * Header objects from JSON data with group index as a key
         */
        Map<Integer, JSONObject> headerItemsGroupedByHeaderId = new HashMap<>();

        /**
         * Header id for items grouped by JSONObject item
         */
        Map<JSONObject, Integer> headerIdGroupedByItems = new HashMap<>();

        /**
         * Items grouped by adapter index
         */
        Map<Integer, JSONObject> itemsGroupedByIndex = new HashMap<>();

        /**
         * 'Onclick' event listener
         */
        View.OnClickListener onclick;

        /**
         * BasePage object to use as parent for sketch view
         */
        final BasePage basePage;

        /**
         * Every tappable view built here gets this same listener, paired with a ClickTag that
         * holds that view's event and JSON.
         */
        public DryingListAdapter(BasePage basePage, View.OnClickListener onclick) {
            this.basePage = basePage;
            this.onclick = onclick;
        }

        /**
         * Prepare data for output in adapter (prepare data fields etc)
         * @param mData Data for render
         */
        public void setData(JSONArray mData) {
            // The group offsets and all maps are reset here, so nothing from earlier data remains.
            index_by_row_offset.clear();
            headerItemsGroupedByHeaderId.clear();
            headerIdGroupedByItems.clear();
            itemsGroupedByIndex.clear();
            // Kept as the current source; everything below reads it group by group.
            data = mData;
            // countOffset is the next free adapter row. Tracing groups with 2, 0 and 1 items: rows
            // 0 and 1 map to group 0, the empty group gets a placeholder at row 2, and the third
            // group's item takes row 3. The offsets list becomes 0, 2, 3, and the trailing
            // placeholder lands on row 4, giving 5 rows.
            int countOffset = 0;
            for (int i = 0; i < data.length(); i++) {
                // Every group is expected to be an object holding an "items" array, since its
                // length is read directly below.
                JSONArray items = data.optJSONObject(i)
                        .optJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    // Rows are numbered across groups, so item j of a group sits at row
                    // countOffset + j.
                    itemsGroupedByIndex.put(countOffset + j, items.optJSONObject(j));
                    // The item object itself is the key. JSONObject does not override equals, so
                    // lookups match by instance, which works because getView and getHeaderId fetch
                    // the very same objects back from itemsGroupedByIndex.
                    headerIdGroupedByItems.put(items.optJSONObject(j), i);
                }
                // Recorded before countOffset advances, so it is the group's first row, or its
                // placeholder row when the group is empty; getHeaderRow returns it.
                index_by_row_offset.add(countOffset);
                // An empty group still needs a row for its sticky header to attach to. The
                // placeholder takes that row, hence the extra increment.
                if (items.length() == 0) {
                    addEmptyView(countOffset, i);
                    countOffset++;
                }
                countOffset += items.length();
                // Keyed by group index, the same number stored as each item's header id.
                headerItemsGroupedByHeaderId.put(i, data.optJSONObject(i)
                        .optJSONObject("header"));
            }
            // add PlaceHolder for no data

            addEmptyView(countOffset, data.length() - 1);

            // Counts the trailing placeholder added just above at the last row. It belongs to the
            // last group, or to group -1 when data is empty, so with no groups the adapter has
            // exactly one row.
            countOffset++;

            // The count is published only after all maps are filled, so getCount never points past
            // the mapped rows.
            indexCount = countOffset;
            // Makes the list query count, rows and headers again from the rebuilt maps.
            notifyDataSetChanged();
        }

        /**
         * Function adds EmptyPlaceholder for situation when no data provided to this adapter
         * @param countOffset Offset for data index to add
         * @param headerIndex Offset for header index to add
         */
        private void addEmptyView(int countOffset, int headerIndex) {
            try {
                // Each call builds a new JSONObject, so every placeholder is a distinct key in
                // headerIdGroupedByItems even though all carry the same type.
                JSONObject emptyObject = new JSONObject()
                        .putOpt("type", "no_item_place_holder");
                itemsGroupedByIndex.put(countOffset, emptyObject);
                headerIdGroupedByItems.put(emptyObject, headerIndex);
            } catch (Exception e) {
                // On failure, only a log entry is written and the row is left without an item or
                // header id.
                Log.e("JSON EXCEPTION", e.getMessage());
            }
        }

        /**
         * Function returns the adapter row {@link #itemsGroupedByIndex} of the first row of the group {@param offset}
         * @param offset Group index
         * @return Row index
         */
        public Integer getHeaderRow(int offset) {
            // Follows ArrayList.get: an offset outside 0 to group count minus one throws
            // IndexOutOfBoundsException.
            return index_by_row_offset.get(offset);
        }

        @Override
        public int getCount() {
            // Includes placeholder rows, so it is at least 1 after any setData call.
            return indexCount;
        }

        @Override
        public Object getItem(int position) {
            // Returns the item or placeholder JSONObject for the row, or null for a row that
            // setData never mapped.
            return itemsGroupedByIndex.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a row slot, not a particular item,
            // across setData calls.
            return position;
        }

        /**
         *
         * @param itemType Item type from first response level of response data "items"->"type"
         * @return Returns type for it from tag perspective (EnBaseAdapter uses 'tags' to prevent muting view
         * So dependin on this param result type you could use some cached view from ListView rather then
         * create new one
         * May return types
         *     * no_item_place_holder (also for unknown types)
         *     * chart
         *     * horizontal_scroll
         *
         */
        private String getItemTagType(String itemType) {
            String result = "";
            // optString never returns null, so a missing "type" arrives as an empty string, falls
            // into default and renders as a placeholder.
            switch (itemType){
                case "no_item_place_holder":
                default:
                    result = "no_item_place_holder";
                    break;
                // All these item types share the chart layout; they differ only in the JSON fields
                // that getView reads.
                case "dehumidifier":
                case "point_layer":
                case "point_hub":
                case "reference_area":
                case "drying_chamber":
                case "moisture_hub":
                case "psychrometrics_hub":
                    result = "chart";
                    break;
                // These item types share the tile strip layout.
                case "materials_scroller":
                case "moisture_sketch":
                case "sketch_scroller":
                    result = "horizontal_scroll";
                    break;
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Assumes the row is mapped, which holds for every position below getCount after
            // setData.
            JSONObject item = itemsGroupedByIndex.get(position);

            String itemType = item.optString("type");

            boolean shouldInflate;

            // A recycled view is reused only when its keyed tag names the same layout kind.
            // Otherwise a tile row could receive a chart view, whose child lookups would not
            // match.
            if(convertView == null) {
                shouldInflate = true;
            } else if(!getItemTagType(itemType).equals(convertView.getTag(R.id.drying_list_view_tag))){
                shouldInflate = true;
            } else {
                shouldInflate = false;
            }

            // Needed even when convertView is reused, because the tile branch inflates fresh child
            // views on every bind.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(getItemTagType(itemType).equals("chart")){
                if(shouldInflate){
                    convertView = inflater.inflate(R.layout.page_drying_list_asset_chart, parent, false);
                }
                LineChart chart = (LineChart) convertView.findViewById(R.id.page_drying_list_asset_chart_item);
                // Data sets are rebuilt on every bind, so a reused chart never shows the previous
                // row's lines.
                List<ILineDataSet> dataSets = new ArrayList<>();
                // Chart items must carry a "graph" array whose entries each hold a "points" array.
                prepareDataSets(convertView, dataSets, item.optJSONArray("graph"));
                LineData data = new LineData(dataSets);
                chart.setData(data);
                setChartParams(chart);
                // invalidate forces a redraw with the newly set data.
                chart.invalidate();
                EnTextView chartTitle = (EnTextView) convertView.findViewById(R.id.page_drying_list_asset_chart_title);
                chartTitle.setText(item.optString("title"));
                setChartTextAndGradient(convertView,
                        item.optString("label_1"),
                        item.optString("label_1_color"),
                        item.optString("label_2"),
                        item.optString("label_2_color"),
                        item.optString("label_3"),
                        item.optString("label_3_color"),
                        item.optString("reading"),
                        item.optString("reading_color"));
                ImageView chartButton = (ImageView) convertView.findViewById(R.id.page_drying_list_asset_chart_item_button);
                // The corner button appears only when the item has a "button" object. Its own
                // ClickTag makes its taps carry the button's event and object rather than the
                // card's.
                if (item.optJSONObject("button")!=null){
                    chartButton.setVisibility(View.VISIBLE);
                    chartButton.setImageDrawable(convertView.getResources()
                            .getDrawable(R.drawable.add_plus_white));
                    chartButton.setBackgroundDrawable(getRoundedCornerRectangleDrawable(chartButton, "dark_gray"));
                    chartButton.setTag(new ClickTag(item.optJSONObject("button")
                            .optString("event"), item.optJSONObject("button")));
                    chartButton.setOnClickListener(onclick);
                } else {
                    // Hidden with GONE, so a recycled card that had a button no longer shows it.
                    chartButton.setVisibility(View.GONE);
                }
                // Makes the whole card tappable with the item's own "event"; this plain tag is
                // separate from the layout-kind tag set at the end.
                convertView.setTag(new ClickTag(item.optString("event"), item));
                convertView.setOnClickListener(onclick);
            } else if (getItemTagType(itemType).equals("horizontal_scroll")){
                if(shouldInflate){
                    convertView = inflater.inflate(R.layout.page_drying_list_material_asset, parent, false);
                }
                LinearLayout scrollInnerLinearLayout = (LinearLayout) convertView.findViewById(R.id.page_drying_list_material_asset_horizontal_scroll_linear_layout);
                // The strip is rebuilt from scratch on each bind, so the previous row's tiles are
                // dropped first.
                scrollInnerLinearLayout.removeAllViews();
                // Tile rows must carry a "buttons" array; each entry becomes one tile, in order.
                JSONArray buttonsJSON = item.optJSONArray("buttons");
                for(int i = 0; i<buttonsJSON.length(); i++){
                    JSONObject button = buttonsJSON.optJSONObject(i);
                    // Tiles are inflated fresh each time, so state such as badge visibility never
                    // carries over from an earlier row.
                    RelativeLayout buttonLayout = (RelativeLayout)  inflater.inflate(R.layout.page_drying_list_material_asset_horizontal_scroll_asset, scrollInnerLinearLayout, false);
                    EnSketchView sketchView = (EnSketchView) buttonLayout.findViewById(R.id.page_drying_list_material_asset_horizontal_scroll_asset_sketch);
                    JSONObject overlay = button.optJSONObject("overlay");
                    // Only tiles with an "overlay" object show a sketch. It is drawn without a
                    // background, padded by skipSmall around its bounds, with basePage as parent.
                    if (overlay != null) {
                        sketchView.setParent(basePage, false);
                        sketchView.setCenterOnBoundsPadding(sketchView.getResources().getDimension(R.dimen.skipSmall));
                        sketchView.setDrawBackground(false);
                        sketchView.setOverlay(overlay);
                        sketchView.setVisibility(View.VISIBLE);
                    } else {
                        sketchView.setVisibility(View.GONE);
                    }
                    EnTextView readingView = (EnTextView) buttonLayout.findViewById(R.id.page_drying_list_material_asset_horizontal_scroll_asset_reading);
                    readingView.setText(button.optString("reading"));
                    readingView.setTypeface(null, Typeface.BOLD);
                    readingView.setGravity(Gravity.CENTER);
                    EnTextView titleView = (EnTextView) buttonLayout.findViewById(R.id.page_drying_list_material_asset_horizontal_scroll_asset_title);
                    titleView.setText(button.optString("title"));
                    titleView.setGravity(Gravity.CENTER);

                    View innerTextLayoutWrapper = buttonLayout.findViewById(R.id.page_drying_list_material_asset_horizontal_scroll_inner_wrapper);

                    // The tile's "color" name goes through getRoundedCornerRectangleDrawable;
                    // convertView is passed only to reach resources.
                    innerTextLayoutWrapper.setBackgroundDrawable(getRoundedCornerRectangleDrawable(convertView, button.optString("color")));
                    if (button.optJSONObject("badge")!=null) {
                        EnTextView headerBadge = (EnTextView) buttonLayout.findViewById(R.id.horizontal_scroll_tile_badge);
                        headerBadge.setText(button.optJSONObject("badge").optString("text"));
                        headerBadge.setBackgroundDrawable(getRoundedCornerRectangleDrawable(buttonLayout, button.optJSONObject("badge").optString("color")));
                        headerBadge.setVisibility(View.VISIBLE);
                    }
                    // Each tile carries its own event and object but shares the adapter's
                    // listener.
                    buttonLayout.setTag(new ClickTag(button.optString("event"), button));
                    buttonLayout.setOnClickListener(onclick);
                    scrollInnerLinearLayout.addView(buttonLayout);
                }
            } else if (getItemTagType(itemType).equals("no_item_place_holder")) {
                // All placeholders share one layout, and visibility decides whether one shows.
                if(shouldInflate){
                    convertView = inflater.inflate(R.layout.no_data_view, parent, false);
                }
                // Only the trailing placeholder at the last row is shown; placeholders for empty
                // groups are GONE, so such a group shows its header with no visible content. With
                // groups of 2, 0 and 1 items (5 rows), row 4 shows and row 2 is hidden.
                if (position == indexCount -1) {
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }
            }
            // Recording the layout kind lets the next call decide whether this view can be
            // recycled for its row.
            convertView.setTag(R.id.drying_list_view_tag, getItemTagType(itemType));
            return convertView;
        }

        /**
         * Prepares graph which shows on {@param convertView} from prepared chart {@param dataSets} and
         * raw JSON data {@param graphObjects}
         * @param convertView Parent view
         * @param dataSets DataSets for graph which should be builded
         * @param graphObjects Raw JSON Array with data to build DataSets:
         *                     [{
                                 "line_type": "solid", // solid, dotted, dashed
                                 "color": "red", // red, black, gray, green, purple
                                 "points": [
                                   {
                                     "x": 2,
                                     "y": 4
                                   }
                                 ]
                               }, {
                                   "line_type": "solid", // solid, dotted, dashed
                                   "color": "red", // red, black, gray, green, purple
                                   "points": [
                                     {
                                       "x": 3,
                                       "y": 5
                                     }
                                   ]
                               }]
         */
        private void prepareDataSets(View convertView, List<ILineDataSet> dataSets, JSONArray graphObjects){
            // Builds one line data set per graph entry; an empty graph array gives a chart with no
            // lines.
            for(int i =0; i<graphObjects.length(); i++){
                List<Entry> dataEntriesForChart = new ArrayList<>();
                JSONArray jsonDataEntries = graphObjects.optJSONObject(i).optJSONArray("points");
                for(int j =0; j<jsonDataEntries.length(); j++){
                    // optDouble returns NaN for a missing x or y, and that NaN is cast into the
                    // entry unchanged.
                    dataEntriesForChart.add(new Entry((float)jsonDataEntries.optJSONObject(j).optDouble("x"),(float)jsonDataEntries.optJSONObject(j).optDouble("y")));
                }
                // The label is just the entry index; setChartParams disables the legend, so it
                // never shows.
                LineDataSet ds = new LineDataSet(dataEntriesForChart, String.valueOf(i));
                setDataSetChartParams(ds);

                // Set line type dashed in case of dashed algorithm of building chart
                if (graphObjects.optJSONObject(i).optString("line_type").equals("dashed")) {
                    // In MPAndroidChart the arguments are dash length, gap length and phase. Only
                    // "dashed" changes the line, so "dotted" and "solid" both draw solid lines.
                    ds.enableDashedLine(30, 10, 0);
                }

                // Select color for line based on parsed value. Use jalriro color
                ds.setColor(getJalriroColor(graphObjects.optJSONObject(i).optString("color"), convertView));

                dataSets.add(ds);
            }
        }

        /**
         * Builds a new rounded rectangle on each call. Known names are dark_gray, white or
         * light_gray (same fill with a 3 pixel border) and red; any other name sets neither a fill
         * nor a border.
         */
        @NonNull
        private GradientDrawable getRoundedCornerRectangleDrawable(View convertView, String color) {
            GradientDrawable backgroundRoundedCornerShape = new GradientDrawable();
            backgroundRoundedCornerShape.setShape(GradientDrawable.RECTANGLE);
            switch (color) {
                case "dark_gray":
                    backgroundRoundedCornerShape.setColor(convertView.getResources().getColor(R.color.enGray3));
                    break;
                case "white":
                case "light_gray":
                    backgroundRoundedCornerShape.setColor(convertView.getResources().getColor(R.color.enGray5));
                    backgroundRoundedCornerShape.setStroke(3, convertView.getResources().getColor(R.color.enGray4));
                    break;
                case "red":
                    backgroundRoundedCornerShape.setColor(convertView.getResources().getColor(R.color.enRed));
                    break;
            }
            // GradientDrawable takes this radius in pixels, so it is not scaled by screen density.
            backgroundRoundedCornerShape.setCornerRadius(15);
            return backgroundRoundedCornerShape;
        }

        /**
         * Converts resources specific color presentation to DeviceScreen color
         * @param color Color name established for jalriro
         * @param convertView ParentView
         * @return Resolved color, muted gray for unknown names
         */
        private @ColorInt int getJalriroColor(String color, View convertView) {
            // Every branch, default included, assigns this value, so -1 is never returned.
            int resultColor = -1;
            switch (color) {
                case "red":
                    resultColor = convertView.getResources().getColor(R.color.enRed);
                    break;
                case "black":
                    resultColor = convertView.getResources().getColor(R.color.enBlack);
                    break;
                case "green":
                    resultColor = convertView.getResources().getColor(R.color.enGreen);
                    break;
                case "purple":
                    resultColor = convertView.getResources().getColor(R.color.enPurple);
                    break;
                case "gray":
                    resultColor = convertView.getResources().getColor(R.color.enGray2);
                    break;
                // Unknown or empty names fall back to enMutedGray, so a missing color field still
                // yields a colored line or text.
                default:
                    resultColor = convertView.getResources().getColor(R.color.enMutedGray);
            }

            return resultColor;
        }

        /**
         * Fills the reading and the three label views of a chart card and lays a fading backdrop
         * behind them; each color name is resolved through getJalriroColor.
         */
        private void setChartTextAndGradient(View convertView, String label1, String label1Color, String label2, String label2Color, String label3, String label3Color, String reading, String color) {

            //Set label1 // data row 1
            EnTextView chartOverlayTextViewLabel1 = (EnTextView) convertView.findViewById(R.id.page_drying_list_asset_chart_text_overlay_label1);
            EnTextView chartOverlayTextViewLabel2 = (EnTextView) convertView.findViewById(R.id.page_drying_list_asset_chart_text_overlay_label2);
            EnTextView chartOverlayTextViewLabel3 = (EnTextView) convertView.findViewById(R.id.page_drying_list_asset_chart_text_overlay_label3);
            EnTextView chartReading = (EnTextView) convertView.findViewById(R.id.page_drying_list_asset_chart_item_reading);

            // The reading uses the item's reading_color, resolved the same way as line colors.
            chartReading.setText(reading);
            chartReading.setTextColor(getJalriroColor(color, convertView));
            chartReading.setTypeface(null, Typeface.BOLD);

            // Setters for chart top labels/
            chartOverlayTextViewLabel1.setText(label1);
            // A single line with an end ellipsis keeps long labels from wrapping over the chart.
            chartOverlayTextViewLabel1.setSingleLine();
            chartOverlayTextViewLabel1.setEllipsize(TextUtils.TruncateAt.END);
            chartOverlayTextViewLabel1.setTextColor(getJalriroColor(label1Color, convertView));

            // Set label2 // data row 2
            chartOverlayTextViewLabel2.setText(label2);
            chartOverlayTextViewLabel2.setSingleLine();
            chartOverlayTextViewLabel2.setEllipsize(TextUtils.TruncateAt.END);
            chartOverlayTextViewLabel2.setTextColor(getJalriroColor(label2Color, convertView));



            //Set label3 // data row 3
            chartOverlayTextViewLabel3.setText(label3);
            chartOverlayTextViewLabel3.setSingleLine();
            chartOverlayTextViewLabel3.setEllipsize(TextUtils.TruncateAt.END);
            chartOverlayTextViewLabel3.setTextColor(getJalriroColor(label3Color, convertView));


            //Set gradient opaque/transparent onto chart labels/value
            RelativeLayout labelsWrapper = (RelativeLayout) convertView.findViewById(R.id.page_drying_list_chart_text_overlay_wrapper);
            // A new drawable is made on each bind, and its shader is produced when the drawable is
            // sized.
            labelsWrapper.setBackgroundDrawable(getBackgroundGradientDrawable(convertView));
        }

        /**
         * Returns an drawable which extends {@link PaintDrawable} from white to transparent gradient fill
         * @param convertView Parent view
         * @return Gradient drawable
         */
        @NonNull
        private PaintDrawable getBackgroundGradientDrawable(View convertView) {
            // Copied to a local that the anonymous factory below captures.
            View copyOfConverView = convertView;
            // resize receives the drawable's current size, so the gradient stretches with the
            // overlay's width.
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // The gradient runs almost horizontally from x 0 to the full width. With stops
                    // 0, 0.3 and 1, the first 30 percent is solid white and the rest fades to
                    // transparent white; for a 600 pixel overlay the fade starts at 180 pixels.
                    Shader lg = new LinearGradient(0, 0.3f/*first*/, width, 0.5f/*last*/, new int[] {
                            copyOfConverView.getResources().getColor(R.color.enWhite),
                            copyOfConverView.getResources().getColor(R.color.enWhite),
                            Color.parseColor("#00FFFFFF"),

                    }, new float[] { 0, 0.3f, 1 }, Shader.TileMode.REPEAT);
                    return lg;
                }
            };
            PaintDrawable drawable = new PaintDrawable();
            // A plain rectangle, so the gradient covers the whole wrapper without rounded corners.
            drawable.setShape(new RectShape());
            drawable.setShaderFactory(sf);
            return drawable;
        }

        private void setDataSetChartParams(LineDataSet ds) {
            // Each data set draws a thin line with no point circles and no value labels.
            ds.setLineWidth(1.2f);
            ds.setDrawCircles(false);
            ds.setDrawValues(false);
        }

        private void setChartParams(LineChart chart) {
            // Leaves only the lines visible: grid, borders, axes, legend and description are all
            // off, and touch is disabled.
            chart.setDrawGridBackground(false);
            chart.setDrawBorders(false);
            chart.setEnabled(false);
            chart.getXAxis().setEnabled(false);
            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.setTouchEnabled(false);
            chart.setDescription(null);
            chart.getLegend().setEnabled(false);
        }

        @Override
        public View getHeaderView(int index, View convert, ViewGroup parent) {
            // Header views are recycled only among headers, so a non-null convert already has the
            // header layout.
            if (convert == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convert = inflater.inflate(R.layout.page_drying_list_header, parent, false);
            }

            EnTextView label = (EnTextView) convert.findViewById(R.id.page_drying_list_header_label);
            ImageView headerImg = (ImageView) convert.findViewById(R.id.page_drying_list_header_image);
            // index is an adapter row, not a group: the row's item leads to its group id, and that
            // id leads to the header object. The single placeholder of an empty list maps to group
            // -1, which has no header.
            JSONObject headerJSONObject = headerItemsGroupedByHeaderId.get(headerIdGroupedByItems.get(itemsGroupedByIndex.get(index)));
            // Falls back to an empty object so each opt call below returns its default and the
            // header shows blank.
            if (headerJSONObject == null) {
                headerJSONObject = new JSONObject();
            }
            label.setText(headerJSONObject.optString("title"));
            label.setTypeface(null, Typeface.BOLD);
            // A missing "icon" becomes no_icon, which hides the image below.
            String iconStr = headerJSONObject.optString("icon","no_icon");

            switch (iconStr) {
                case "psychrometrics":
                    headerImg.setImageDrawable(convert.getResources().getDrawable(R.drawable.drying_psychrometrics));
                    break;
                case "moisture":
                    headerImg.setImageDrawable(convert.getResources().getDrawable(R.drawable.drying_moisture));
                    break;
                case "materials":
                    headerImg.setImageDrawable(convert.getResources().getDrawable(R.drawable.drying_materials));
                    break;
                case "chambers":
                    headerImg.setImageDrawable(convert.getResources().getDrawable(R.drawable.drying_chamber));
                    break;
                case "reference":
                    headerImg.setImageDrawable(convert.getResources().getDrawable(R.drawable.drying_reference));
                    break;
                case "sketch":
                    headerImg.setImageDrawable(convert.getResources().getDrawable(R.drawable.drying_sketch));
                    break;
                case "layers":
                    headerImg.setImageDrawable(convert.getResources().getDrawable(R.drawable.drying_layers));
                    break;
            }
            headerImg.setVisibility(iconStr.equals("no_icon")?View.GONE:View.VISIBLE);
            EnTextView headerBtn = (EnTextView) convert.findViewById(R.id.page_drying_list_header_button);
            LinearLayout headerBtnWrapper = (LinearLayout) convert.findViewById(R.id.page_drying_list_header_button_wrapper);
            if (headerJSONObject.optJSONObject("button")!=null) {
                String icon = headerJSONObject.optJSONObject("button").optString("icon", "no_icon");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerBtn.getLayoutParams();

                switch (icon) {
                    case "add_plus":
                        headerBtn.setBackgroundDrawable(convert.getResources().getDrawable(R.drawable.add_plus));
                        DisplayMetrics metrics = convert.getResources().getDisplayMetrics();
                        // 23 dp converted to pixels: at density 2 this is 46, applied to both
                        // width and height so the plus icon stays square.
                        float computedWidthAndHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, metrics);
                        params.width = Math.round(computedWidthAndHeight);
                        params.height = Math.round(computedWidthAndHeight);
                        headerBtn.setLayoutParams(params);
                        headerBtn.setText("");
                        break;
                    case "no_icon":
                        // A text-only button shows its title and sizes its width to that text.
                        headerBtn.setText(headerJSONObject.optJSONObject("button").optString("title",""));
                        headerBtn.setBackgroundDrawable(null);
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        break;
                }
                // The tag and listener go on the wrapper, so taps anywhere in it send the button's
                // event and object.
                headerBtnWrapper.setTag(new ClickTag(headerJSONObject.optJSONObject("button").optString("event"), headerJSONObject.optJSONObject("button")));
                headerBtnWrapper.setOnClickListener(onclick);
                headerBtn.setVisibility(View.VISIBLE);
            } else {
                headerBtn.setVisibility(View.GONE);
            }

            EnTextView headerBadge = (EnTextView) convert.findViewById(R.id.page_drying_list_header_badge);

            // The badge takes its text and rounded background color from the "badge" object and is
            // hidden when that object is absent.
            if(headerJSONObject.optJSONObject("badge")!=null) {
                headerBadge.setText(headerJSONObject.optJSONObject("badge").optString("text"));
                headerBadge.setBackgroundDrawable(getRoundedCornerRectangleDrawable(convert, headerJSONObject.optJSONObject("badge").optString("color")));
                headerBadge.setVisibility(View.VISIBLE);
            } else {
                headerBadge.setVisibility(View.GONE);
            }
            // postInvalidate requests a redraw of the icon and can be called from any thread.
            headerImg.postInvalidate();
            return convert;
        }

        @Override
        public long getHeaderId(int index) {
            // All rows of one group return the group index, which is how the sticky list finds
            // where a header's run starts and ends. Unboxing the Integer requires every row to be
            // mapped by setData.
            return headerIdGroupedByItems.get(itemsGroupedByIndex.get(index));
        }
    }
}
