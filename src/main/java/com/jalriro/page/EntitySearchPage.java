package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalriro.R;
import com.jalriro.adapter.EntityAdapter;
import com.jalriro.adapter.SectionAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.util.viewholder.StickyListViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * Entities found by a search, in labelled sections under sticky headers; each row shows an
 * entity's thumbnail, title and subtitle.
 */
public class EntitySearchPage extends BasePage {

    /**
     * One fragment per page, linked back to it so row clicks fire the page's events.
     */
    EntitySearchFragment fragment = new EntitySearchFragment();

    public EntitySearchPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Sections are [{label, items: [{title, subtitle, picture, placeholder, event, ...}]}].
     */
    public void setSections(final JSONArray sections) {
        // The list holder is touched only on the UI thread; sections set from elsewhere are posted
        // there.
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.list.setData(sections);
            }
        });
    }

    public static class EntitySearchFragment extends BaseFragment {

        EntitySearchPage page;
        /**
         * The holder lives with the fragment and is reused each time the views are recreated.
         */
        StickyListViewHolder<SectionAdapter<EntityAdapter>, JSONArray> list = new StickyListViewHolder<SectionAdapter<EntityAdapter>, JSONArray>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_stickylistview, parent, false);

            // "label" and "items" are the keys read from each section, matching the shape
            // setSections takes.
            list
                .setProgress(root.findViewById(R.id.page_stickylistview_loading))
                .setList(
                    (StickyListHeadersListView) root.findViewById(R.id.page_stickylistview),
                    new SectionAdapter<EntityAdapter>(
                        "label",
                        "items",
                        new SectionAdapter.AdapterFactory<EntityAdapter>() {
                            @Override
                            public EntityAdapter createAdapter() {
                                // Each section gets its own new adapter.
                                return new EntityAdapter.ListEntityAdapter();
                            }
                        }
                    )
                );
            list.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                    // With sticky headers the clicked view may be a wrapper; the tag sits on the
                    // wrapped row.
                    if (view instanceof WrapperView)
                        view = ((WrapperView) view).getItem();

                    // As in the inbox, a row's "event" field names the event fired with its entry.
                    JSONObject tag = (JSONObject) view.getTag();
                    // The tag is the row's JSON entry and is passed as the event's data. An entry
                    // with no "event" fires an event named by the empty string.
                    page.trigger(tag.optString("event"), tag);
                }
            });

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Released with the views; the same holder takes the new list on the next
            // onCreateView.
            list.destroy();
        }
    }
}
