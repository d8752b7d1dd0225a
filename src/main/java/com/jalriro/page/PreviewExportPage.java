/*
 * Shows an export preview: a grid list of items plus a positive and a negative button whose labels
 * and event names come from JSON. Page methods may be called off the UI thread, so each one posts
 * its work through EventLoop.runOnUiThread and writes into the nested fragment. The fragment
 * builds the view and sends button and item taps back to the page's trigger. Button labels are
 * read only when the view is created, so setButtons must run before onCreateView for them to show.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalriro.R;
import com.jalriro.adapter.GridAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton2;
import com.jalriro.util.viewholder.ListViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewExportPage extends BasePage {

    /**
     * Created with the page and linked back in the constructor, so the fragment's parent is set
     * before getFragment can hand it out.
     */
    private PreviewExportPageFragment fragment = new PreviewExportPageFragment();

    public PreviewExportPage() {
        fragment.setParent(this);
    }

    @Override
    public PreviewExportPageFragment getFragment() {
        return fragment;
    }

    /**
     * Expects 'positive' and 'negative' objects, each with 'label' and 'event'; optString turns a
     * missing key into an empty string.
     */
    public void setButtons(final JSONObject button_data) {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.button_text_positive = button_data.optJSONObject("positive").optString("label");
                fragment.button_text_negative = button_data.optJSONObject("negative").optString("label");
                fragment.event_positive = button_data.optJSONObject("positive").optString("event");
                fragment.event_negative = button_data.optJSONObject("negative").optString("event");
            }
        });
    }

    public void setListData(final JSONArray data) {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.list.setData(data);
            }
        });
    }

    public static class PreviewExportPageFragment extends BaseFragment {

        private PreviewExportPage parent = null;

        ListViewHolder<GridAdapter, JSONArray> list = new ListViewHolder<GridAdapter, JSONArray>();
        String button_text_positive = null;
        String button_text_negative = null;
        String event_positive = null;
        String event_negative = null;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            final View root = inflater.inflate(R.layout.page_preview_export, container, false);

            final ListView listview = (ListView)root.findViewById(R.id.page_preview_export_listview);
            final ProgressBar loading = (ProgressBar)root.findViewById(R.id.page_preview_export_loading);
            final EnButton2 button_positive = (EnButton2)root.findViewById(R.id.page_preview_export_button_positive);
            final EnButton2 button_negative = (EnButton2)root.findViewById(R.id.page_preview_export_button_negative);


            button_positive.setText(button_text_positive);
            button_negative.setText(button_text_negative);

            button_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads event_positive at click time, so an event name set after the view was
                    // built still takes effect.
                    trigger(event_positive);
                }

            });

            button_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trigger(event_negative);
                }

            });

            list.setProgress(loading);
            // Item taps go through a ClickTagWrapper around the page, and item spacing is the
            // skipMedium dimension converted to pixels.
            list.setList(listview, new GridAdapter(root.getResources().getDimensionPixelSize(R.dimen.skipMedium), new ClickTag.ClickTagWrapper(parent), 1));

            return root;
        }

        public void setParent(PreviewExportPage parent) {
            this.parent = parent;
        }

        /**
         * Forwards to the page, so setParent must have been called first.
         */
        public void trigger(String event) {
           parent.trigger(event);
        }
    }
}
