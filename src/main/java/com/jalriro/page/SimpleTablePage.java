/*
 * Renders a sectioned settings-style list from a JSON array of sections and routes the user's taps
 * back to the page as named events. Each call to setItems hands the sections to the fragment's
 * list holder on the UI thread, and the adapter's setData flattens them into a list of cells: one
 * header per section, then that section's items. Each cell's "type" selects one of five row
 * layouts and the binding branch in getView. Plain event rows pass a ClickTag to the shared click
 * listener. Option and toggle rows instead call the page's trigger directly with the event name
 * and the chosen value.
 */
package com.jalriro.page;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.ListViewHolder;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTablePage extends BasePage {

    /**
     * Created together with the page; the constructor then links it back so the fragment and its
     * adapter can reach the page.
     */
    SimpleTableFragment fragment = new SimpleTableFragment();

    public SimpleTablePage() {
        fragment.parent = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }


    /**
     * Runs on the UI thread because the list and adapter it updates are views; the JSON array is
     * passed through as is, not copied.
     */
    public void setItems(final JSONArray sections) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.list.setData(sections);
            }
        });
    }

    /**
     * Fragment that owns the list holder; the holder receives both the loading indicator and the
     * ListView when the view is created.
     */
    public static class SimpleTableFragment extends BaseFragment {
        SimpleTablePage parent = null;
        ListViewHolder<SimpleTableListAdapter, JSONArray> list = new ListViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_simple_table, container, false);
            // Initialize simple table listview
            list.setProgress(root.findViewById(R.id.page_simple_table_list_loading));
            // The click listener wraps the page, so tapped rows that carry a ClickTag reach the
            // page. The fragment is passed in so option and toggle rows can call the page's
            // trigger themselves.
            list.setList((ListView) root.findViewById(R.id.page_simple_table_listview),
                    new SimpleTableListAdapter(new ClickTag.ClickTagWrapper(parent), SimpleTableFragment.this));
            return root;
        }
    }

    /**
     * Adapter that keeps the flattened cell list. Rows are recycled per view type, and getView
     * rebinds each row from its cell's JSON spec.
     */
    public static class SimpleTableListAdapter extends EnBaseAdapter<JSONArray> {

        private JSONArray sections;
        /**
         * Flat row list built by setData; it stays null until the first setData call, which
         * getCount treats as zero rows.
         */
        private ArrayList<Cell> cells;
        /**
         * Lets only the first pie chart bound since the last bar row play its entry animation;
         * later pie binds just redraw.
         */
        private boolean hasCircleAnimationHappened = false;
        View.OnClickListener onclick;
        private SimpleTableFragment parentFragment;

        public SimpleTableListAdapter(View.OnClickListener onclick, SimpleTableFragment parentFragment) {
            this.onclick = onclick;
            this.parentFragment = parentFragment;
        }

        @Override
        public void setData(JSONArray data) {
            sections = data;
            cells = new ArrayList<>();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                try {
                    // The synthetic header spec always has a "title" key, which holds an empty
                    // string when the section has no "header". The header branch in getView
                    // therefore always takes its visible path for these rows.
                    Cell header = new Cell(CellType.header,new JSONObject().put("type","header").put("title",section.optString("header","")));
                    cells.add(header);
                } catch (JSONException e) {
                    Log.e("Error creating header",e.toString());
                }
                JSONArray sectionItems = section.optJSONArray("items");
                if (sectionItems==null) continue;
                for (int j = 0; j < sectionItems.length(); j++) {
                    // CellType.valueOf needs the item's "type" to match an enum constant name
                    // exactly. Any other string, including a missing type, throws
                    // IllegalArgumentException and aborts the rest of the build.
                    Cell itemCell = new Cell(CellType.valueOf(sectionItems.optJSONObject(j).optString("type")),sectionItems.optJSONObject(j));
                    cells.add(itemCell);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * Item kinds that a spec's "type" may name; the constant names are the accepted strings.
         */
        public enum CellType {
            header,
            note,
            details,
            title,
            event,
            event_button,
            event_option,
            event_toggle,
            segment_circle,
            segment_bar
        }

        /**
         * Row layouts. Of the ten cell types, title, details, event, event_button, event_option
         * and event_toggle all share the generic "cell" layout.
         */
        public enum ItemViewType {
            header,
            note,
            cell,
            segment_circle,
            segment_bar
        }

        /**
         * One row: its kind, plus the JSON object whose keys drive binding.
         */
        public class Cell {
            final CellType type;
            final JSONObject spec;

            public Cell(CellType type, JSONObject spec) {
                this.type = type;
                this.spec = spec;
            }
        }

        @Override
        public int getCount() {
            // Returns zero before setData has run, so the list can be attached to this adapter
            // before any data arrives.
            return ((cells != null) ? cells.size() : 0);
        }

        @Override
        public Object getItem(int pos) {
            return cells.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position doubles as the id, so ids are not stable across setData calls.
            return pos;
        }

        @Override
        public int getViewTypeCount() {
            // Returns five, one recycling pool per ItemViewType. A recycled convertView therefore
            // always has the layout that inflateView would pick for that position.
            return ItemViewType.values().length;
        }

        @Override
        public int getItemViewType(int pos) {
            Cell item = (Cell) getItem(pos);
            switch (item.type) {
                case segment_circle:
                    return ItemViewType.segment_circle.ordinal();
                case segment_bar:
                    return ItemViewType.segment_bar.ordinal();
                case note:
                    return ItemViewType.note.ordinal();
                case header:
                    return ItemViewType.header.ordinal();
                default:
                    return ItemViewType.cell.ordinal();
            }
        }

        /**
         * Binds in two passes. First the fields shared by most layouts (title, details, icon,
         * background) are filled wherever the spec has the key and the view exists in the layout.
         * Then a switch on the cell type wires the type-specific parts and click handling.
         */
        @Override
        public View getView(final int pos, View convertView, final ViewGroup parent) {
            final Cell item = cells.get(pos);
            CellType itemType = item.type;
            if (convertView == null) {
                // Inflation only happens for a fresh row; a recycled row already has the right
                // layout because of the per-type view pools.
                convertView = inflateView(pos, parent);
            }
            // Done before any binding so a row recycled from a toggle cell loses its old Switch
            // before this cell's controls are set up.
            removeSwitches(convertView);
            final EnTextView detailsAction = (EnTextView) convertView.findViewById(R.id.page_simple_table_asset_details_action);
            //handle title
            EnTextView titleTextView = (EnTextView) convertView.findViewById(R.id.page_simple_table_asset_title);
            if (item.spec.has("title") && titleTextView!=null) {
                titleTextView.setText(item.spec.optString("title"));
                // Color names map through getJalriroColor, and unknown names fall back to white;
                // without "title_color" the title is black.
                titleTextView.setTextColor(getJalriroColor(item.spec.optString("title_color","black"),convertView));
            }
            // handle details
            final EnTextView detailsTextView = (EnTextView) convertView.findViewById(R.id.page_simple_table_asset_details);
            if (item.spec.has("details") && detailsTextView!=null) {
                detailsTextView.setText(item.spec.optString("details"));
                detailsTextView.setTextColor(getJalriroColor(item.spec.optString("details_color","gray2"),convertView));
            }
            //handle icon
            EnTextView iconView = (EnTextView) convertView.findViewById(R.id.page_simple_table_asset_icon);
            if (item.spec.has("icon")) {
                // Only the fixed icon names in getIcon produce a drawable; any other name returns
                // null and the icon view is left as it was.
                Drawable itemIcon = getIcon(item.spec.optString("icon"),convertView);
                if (itemIcon!=null && iconView!=null) {
                    iconView.setBackgroundDrawable(itemIcon);
                    iconView.setVisibility(View.VISIBLE);
                }
            }
            //handle cell background color
            if (item.spec.has("background_color")) {
                convertView.setBackgroundColor(getJalriroColor(item.spec.optString("background_color","white"),convertView));
            }
            // The title, details, event and event_button branches use detailsAction without a null check,
            // so those types rely on the generic cell layout containing it.
            switch (itemType) {
                case title:
                case details:
                    // Title and details rows clear the tag and listener, so a recycled row that
                    // was an event row stops responding to taps.
                    detailsAction.setVisibility(View.GONE);
                    convertView.setTag(null);
                    convertView.setOnClickListener(null);
                    break;
                case event:
                    detailsAction.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.navigator_drawer_chevron));
                    detailsAction.setVisibility(View.VISIBLE);
                    // The whole row is the tap target here. The ClickTag carries the spec's
                    // "event" name and the full spec to the shared listener.
                    convertView.setTag(new ClickTag(item.spec.optString("event"),item.spec));
                    convertView.setOnClickListener(onclick);
                    break;
                case event_button:
                    detailsAction.setText(item.spec.optString("button_text"));
                    detailsAction.setTextColor(getJalriroColor("orange",convertView));
                    detailsAction.setVisibility(View.VISIBLE);
                    // Unlike event rows, only the action text is tappable here; the tag and
                    // listener go on detailsAction, not on the row.
                    detailsAction.setTag(new ClickTag(item.spec.optString("event"), item.spec));
                    detailsAction.setOnClickListener(onclick);
                    break;
                case event_option:
                    // The details text is set to the label of the first option whose "value"
                    // equals "initial_option". If none matches, the details text stays as bound
                    // above.
                    final JSONArray options = item.spec.optJSONArray("options");
                    for (int i = 0; i < options.length(); i++) {
                        if (options.optJSONObject(i).optString("value").equals(item.spec.optString("initial_option"))) {
                            detailsTextView.setText(options.optJSONObject(i).optString("label"));
                            break;
                        }
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog lists every option label in order, so "which" indexes the
                            // same options array. Picking one sends the event with that option's
                            // value and shows its label in place.
                            AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                            builder.setTitle(item.spec.optString("title")+" Options");
                            CharSequence[] choices = new CharSequence[(options != null)? options.length() : 0];
                            for (int i = 0; i < choices.length; i++) {
                                choices[i] = options.optJSONObject(i).optString("label");
                            }
                            builder.setItems(choices, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    parentFragment.parent.trigger(item.spec.optString("event"), options.optJSONObject(which).optString("value"));
                                    detailsTextView.setText(options.optJSONObject(which).optString("label"));
                                }
                            });
                            builder.create().show();
                        }
                    });
                    break;
                case event_toggle:
                    // A toggle uses exactly two options: index 0 means unchecked and index 1 means
                    // checked. For example, with [{value:"off"}, {value:"on"}] and initial_value
                    // "on", the loop finds i = 1, so the switch starts checked and shows the
                    // second label.
                    final JSONArray toggleOptions = item.spec.optJSONArray("toggle_options");
                    LinearLayout detailsWrapper = (LinearLayout) convertView.findViewById(R.id.page_simple_table_asset_details_wrapper);
                    // A fresh Switch is added on every bind; switches from earlier binds are
                    // removed before the cell is bound.
                    final Switch switcher = new Switch(parent.getContext());
                    // Text shown on the switch thumb when off and when on.
                    switcher.setTextOff("0");
                    switcher.setTextOn("|");
                    for (int i = 0; i < toggleOptions.length(); i++) {
                        if (toggleOptions.optJSONObject(i).optString("value").equals(item.spec.optString("initial_value"))) {
                            detailsTextView.setText(toggleOptions.optJSONObject(i).optString("label"));
                            if (i == 0) {
                                switcher.setChecked(false);
                            } else {
                                switcher.setChecked(true);
                            }
                        }
                    }
                    // The listener is attached after the initial setChecked calls, so setting up
                    // the starting state does not fire trigger. Only user changes send the event,
                    // with the value at index 1 if checked and index 0 if not.
                    switcher.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int index = isChecked ? 1 : 0;
                            detailsTextView.setText(toggleOptions.optJSONObject(index).optString("label"));
                            parentFragment.parent.trigger(item.spec.optString("event"), toggleOptions.optJSONObject(index).optString("value"));
                        }
                    });
                    detailsWrapper.addView(switcher);
                    break;
                case note:
                    EnTextView textview = (EnTextView) convertView.findViewById(R.id.page_simple_table_asset_note_text);
                    textview.setText(item.spec.optString("text"));
                    textview.setTextColor(getJalriroColor(item.spec.optString("text_color","gray2"),convertView));
                    // The alignment accepts "left", "right" and "center"; anything else, including
                    // a missing key, gives left gravity.
                    setTextAlignment(textview,item.spec.optString("text_alignment"));
                    break;
                case segment_circle:
                    PieChart pieChart = (PieChart) convertView.findViewById(R.id.page_simple_table_list_asset_chart_item);
                    // Each segment becomes one pie slice. Its "value" sets the slice's relative
                    // size and its "color" sets the fill, with white as the default. Slice labels
                    // are left blank because the three text labels below carry the captions.
                    JSONArray segments = item.spec.optJSONArray("segments");
                    List<PieEntry> entries = new ArrayList<>();
                    ArrayList<Integer> colors = new ArrayList<>();

                    for (int i = 0; i < segments.length(); i++) {
                        JSONObject entry = segments.optJSONObject(i);
                        entries.add(new PieEntry((float) entry.optDouble("value"), ""));
                        colors.add(getJalriroColor(entry.optString("color","white"),convertView));
                    }

                    EnTextView label1 = (EnTextView) convertView.findViewById(R.id.circle_segment_label_1);
                    EnTextView label2 = (EnTextView) convertView.findViewById(R.id.circle_segment_label_2);
                    EnTextView label3 = (EnTextView) convertView.findViewById(R.id.circle_segment_label_3);
                    label1.setText(item.spec.optString("label1"));
                    // Without a color key the label color resolves to white through the default
                    // branch of getJalriroColor.
                    label1.setTextColor(getJalriroColor(item.spec.optString("label1_color"),convertView));
                    label2.setText(item.spec.optString("label2"));
                    label2.setTextColor(getJalriroColor(item.spec.optString("label2_color"),convertView));
                    label3.setText(item.spec.optString("label3"));
                    label3.setTextColor(getJalriroColor(item.spec.optString("label3_color"),convertView));


                    PieDataSet set = new PieDataSet(entries, "");
                    set.setColors(colors);
                    set.setDrawValues(false);
                    // The slice gap is taken from a dimension resource, so it scales with screen
                    // density.
                    set.setSliceSpace(convertView.getResources().getDimension(R.dimen.skipSmall));
                    PieData pd = new PieData(set);
                    pieChart.setData(pd);
                    pieChart.setDescription("");
                    // Hole radius is a percentage of the chart radius, which leaves a ring for the
                    // labels laid over the centre.
                    pieChart.setHoleRadius(70f);
                    pieChart.getLegend().setEnabled(false);
                    pieChart.setTouchEnabled(false);
                    // Only the first pie bound after the flag was cleared sweeps in over 2000 ms.
                    // Later binds, including rebinds while scrolling, just redraw the new data.
                    if (!hasCircleAnimationHappened) {
                        pieChart.animateY(2000);
                        hasCircleAnimationHappened = true;
                    } else {
                        pieChart.invalidate();
                    }
                    pieChart.setVisibility(View.VISIBLE);

                    convertView.setTag(new ClickTag(item.spec.optString("event"), item.spec));
                    convertView.setOnClickListener(onclick);
                    break;
                case segment_bar:
                    JSONArray segs = item.spec.optJSONArray("segments");
                    final LinearLayout segmentWrapper = (LinearLayout) convertView.findViewById(R.id.segment_bar_segments_wrapper);
                    ViewGroup.LayoutParams zeroLinearLayoutParams = segmentWrapper.getLayoutParams();
                    // The wrapper's width is set to zero before the segments are added, so the bar
                    // starts empty and the animation below grows it.
                    zeroLinearLayoutParams.width = 0;
                    // Segment views are cleared and rebuilt on every bind, so a recycled bar
                    // shows the current weights and colors.
                    segmentWrapper.removeAllViews();
                    for (int i = 0; i < segs.length(); i++) {
                        JSONObject seg = segs.optJSONObject(i);
                        EnTextView textView = new EnTextView(convertView.getContext());
                        // Each segment gets width 0 and a layout weight equal to its "value", so
                        // widths are shares of the wrapper. For example, values 3 and 1 split the
                        // current width 75% and 25%.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,(float)seg.optDouble("value"));
                        textView.setLayoutParams(layoutParams);
                        textView.setBackgroundColor(getJalriroColor(seg.optString("color","white"),convertView));
                        segmentWrapper.addView(textView);
                    }
                    final View tempView = convertView;
                    // Over 2000 ms the wrapper's width is set to the elapsed fraction times the
                    // row's measured width, reaching the full row width at the end.
                    // willChangeBounds returns true because the animation resizes the view through
                    // its layout params.
                    Animation anm = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            float val = interpolatedTime * tempView.getMeasuredWidth();
                            ViewGroup.LayoutParams layoutParams = segmentWrapper.getLayoutParams();
                            layoutParams.width = (int) val;
                            segmentWrapper.setLayoutParams(layoutParams);
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    anm.setDuration(2000);
                    segmentWrapper.startAnimation(anm);

                    EnTextView headerLabel = (EnTextView) convertView.findViewById(R.id.segment_bar_header);
                    EnTextView l1 = (EnTextView) convertView.findViewById(R.id.segment_bar_label_1);
                    EnTextView l2 = (EnTextView) convertView.findViewById(R.id.segment_bar_label_2);
                    headerLabel.setText(item.spec.optString("title"));
                    headerLabel.setTextColor(getJalriroColor(item.spec.optString("title_color","black"),convertView));
                    l1.setText(item.spec.optString("label1"));
                    l1.setTextColor(getJalriroColor(item.spec.optString("label1_color"),convertView));
                    l2.setText(item.spec.optString("label2"));
                    l2.setTextColor(getJalriroColor(item.spec.optString("label2_color"),convertView));

                    // Binding a bar clears the pie flag, so the next pie chart bound after any bar
                    // animates again.
                    hasCircleAnimationHappened = false;
                    convertView.setTag(new ClickTag(item.spec.optString("event"), item.spec));
                    convertView.setOnClickListener(onclick);
                    break;
                case header:
                    EnTextView headerTitleTextView = (EnTextView) convertView.findViewById(R.id.page_simple_table_header_title);
                    if (item.spec.has("title")) {
                        // Header rows from setData always carry a title, so the GONE branch is
                        // reached only by specs without one.
                        headerTitleTextView.setText(item.spec.optString("title",""));
                        headerTitleTextView.setTextColor(getJalriroColor(item.spec.optString("title_color","gray2"),convertView));
                        headerTitleTextView.setVisibility(View.VISIBLE);
                    } else {
                        headerTitleTextView.setVisibility(View.GONE);
                    }
                    // Header rows always get the enGray5 background, which replaces any
                    // background_color applied earlier in this bind.
                    convertView.setBackgroundColor(parent.getResources().getColor(R.color.enGray5));
                    break;
            }

            return convertView;
        }

        /**
         * Removes only Switch children, walking from the end so removals do not shift indexes
         * still to be checked. Layouts without the details wrapper, such as header, note and chart
         * rows, are skipped.
         */
        private static void removeSwitches(View convertView) {
            LinearLayout wrapper = (LinearLayout) convertView.findViewById(R.id.page_simple_table_asset_details_wrapper);
            if (wrapper == null) return;
            for (int i = wrapper.getChildCount() - 1; i >= 0; i--) {
                if (wrapper.getChildAt(i) instanceof Switch) {
                    wrapper.removeViewAt(i);
                }
            }
        }

        /**
         * Chooses the layout from the same view type that getItemViewType reports; every type that
         * is not note, header or a segment type gets the generic cell layout.
         */
        private View inflateView(int pos, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            if (getItemViewType(pos) == ItemViewType.note.ordinal()) {
                return inflater.inflate(R.layout.page_simple_table_list_asset_note, parent, false);
            } else if (getItemViewType(pos) == ItemViewType.header.ordinal()) {
                return inflater.inflate(R.layout.page_simple_table_header, parent, false);
            } else if (getItemViewType(pos) == ItemViewType.segment_circle.ordinal()) {
                return inflater.inflate(R.layout.segment_circle, parent, false);
            } else if (getItemViewType(pos) == ItemViewType.segment_bar.ordinal()) {
                return inflater.inflate(R.layout.segment_bar, parent, false);
            } else {
                return inflater.inflate(R.layout.page_simple_table_list_asset, parent, false);
            }
        }

        /**
         * Maps the fixed icon names to drawables; any other name returns null.
         */
        private static Drawable getIcon(String icon, View convertView) {
            Drawable icn;
            switch(icon) {
                case "terms":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_terms);
                    break;
                case "help":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_support);
                    break;
                case "licenses":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_licenses);
                    break;
                case "recovery":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_recovery);
                    break;
                case "contact-us":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_contact_us);
                    break;
                case "disk-utility":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_disk_utility);
                    break;
                case "version-info":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_version_info);
                    break;
                case "network-check-connection":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_network_check);
                    break;
                case "app-preferences":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_app_preferences);
                    break;
                case "training":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_training_videos);
                    break;
                case "account-info":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_account_settings);
                    break;
                case "network-selection":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_network_selection);
                    break;
                case "direct-upload-recover":
                    icn = convertView.getResources().getDrawable(R.drawable.settings_direct_upload_recovery);
                    break;
                default:
                    icn = null;
            }
            return icn;
        }

        @ColorInt
        private static int getJalriroColor(String color,View comp) {
            switch (color) {
                case "black":
                    return comp.getResources().getColor(R.color.enBlack);
                case "white":
                    return comp.getResources().getColor(R.color.enWhite);
                case "orange":
                    return comp.getResources().getColor(R.color.enOrange);
                case "light_orange":
                    return comp.getResources().getColor(R.color.enLightOrange);
                case "clear":
                    return comp.getResources().getColor(R.color.transparent);
                case "gray0":
                    return comp.getResources().getColor(R.color.enGray0);
                case "gray1":
                    return comp.getResources().getColor(R.color.enGray1);
                case "gray2":
                    return comp.getResources().getColor(R.color.enGray2);
                case "gray3":
                    return comp.getResources().getColor(R.color.enGray3);
                case "gray4":
                    return comp.getResources().getColor(R.color.enGray4);
                case "gray5":
                    return comp.getResources().getColor(R.color.enGray5);
                default:
                    return comp.getResources().getColor(R.color.enWhite);
            }
        }

        /**
         * Gravity starts at left, and "justify" keeps that value, so only "right" and "center"
         * change it.
         */
        private static void setTextAlignment(EnTextView textView, String textAlignment) {
            int gravity = Gravity.LEFT;
            if (textAlignment.equals("left")) {
                gravity = Gravity.LEFT;
            } else if (textAlignment.equals("right")) {
                gravity = Gravity.RIGHT;
            } else if (textAlignment.equals("center")) {
                gravity = Gravity.CENTER;
            } else if (textAlignment.equals("justify")) {
                //TODO add justify for textviews
            }else {
                gravity = Gravity.LEFT;
            }
            textView.setGravity(gravity);
        }
    }

}
