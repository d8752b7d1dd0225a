/*
 * Shows a picker page: a sticky-header list filled with JSON data, plus a positive and a negative
 * button. ContentPicker is the outer page, and its setters post through EventLoop.runOnUiThread to
 * fill the fragment's view holders. The fragment builds the views and reports taps back to the
 * page. The fragment needs its parent set before onCreateView, and the page's constructor does
 * this.
 */
package com.jalriro.page;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.ContentPickerAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.StickyListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Content Picker Page
 */
public class ContentPicker extends BasePage {
    /**
     * Created once in the constructor and linked back to this page.
     */
    private ContentPickerFragment fragment;

    public ContentPicker() {
        super();

        fragment = new ContentPickerFragment();
        fragment.setParent(this);
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setListData(final JSONArray list_json) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole JSONArray is handed to the list holder, which also feeds the adapter.
                fragment.list.setData(list_json);
            }
        });
    }

    /**
     * The labels come from the "positive" and "negative" keys of the given object.
     */
    public void setButtons(final JSONObject buttons) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.positive.withView(new ViewHolder.OnViewSet<EnButton2>() {
                    @Override
                    public void onViewSet(EnButton2 enButton2) {
                        enButton2.setText(buttons.optString("positive"));
                    }
                });
                fragment.negative.withView(new ViewHolder.OnViewSet<EnButton2>() {
                    @Override
                    public void onViewSet(EnButton2 enButton2) {
                        enButton2.setText(buttons.optString("negative"));
                    }
                });
            }
        });
    }

    public static class ContentPickerFragment extends BaseFragment {
        /**
         * Must be set before onCreateView, because both the adapter and the two click handlers use
         * it.
         */
        private ContentPicker parent = null;

        StickyListViewHolder<ContentPickerAdapter, JSONArray> list = new StickyListViewHolder<>();
        ViewHolder<EnTextView> title = new ViewHolder<>();
        ViewHolder<EnTextView> subtitle = new ViewHolder<>();
        ViewHolder<EnButton2> positive = new ViewHolder<>();
        ViewHolder<EnButton2> negative = new ViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View view = inflater.inflate(R.layout.page_content_picker, container, false);

            StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.page_content_picker_listview);
            View loading = view.findViewById(R.id.page_content_picker_loading);

            positive.setView((EnButton2)view.findViewById(R.id.page_content_picker_button_positive))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Export sends the list holder's current data along with the event.
                            parent.trigger("export", list.getData());
                        }
                    });
            negative.setView((EnButton2)view.findViewById(R.id.page_content_picker_button_negative))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parent.trigger("cancel");
                        }
                    });

            View header = inflater.inflate(R.layout.page_claim_header, listView, false);
            title.setView((EnTextView)header.findViewById(R.id.page_claim_header_title));
            subtitle.setView((EnTextView)header.findViewById(R.id.page_claim_header_subtitle));

            Resources res = view.getResources();
            // The adapter receives the medium spacing in pixels and the parent page.
            ContentPickerAdapter adapter = new ContentPickerAdapter(res.getDimensionPixelSize(R.dimen.skipMedium), parent);

            // The loading view is registered as the list's progress indicator before the list view
            // and adapter are attached.
            list.setProgress(loading).setList(listView, adapter);

            return view;
        }

        public void setParent(ContentPicker contentPickerView) {
            parent = contentPickerView;
        }

        /**
         * Passes the event name straight to the parent page.
         */
        public void trigger(java.lang.String event) {
            parent.trigger(event);
        }
    }
}
