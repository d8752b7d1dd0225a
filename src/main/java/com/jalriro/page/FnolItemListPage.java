package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriro.R;
import com.jalriro.adapter.FnolItemListAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

import org.json.JSONArray;

/**
 * The items of a first notice of loss, each with its picture count, and a button below them. A
 * spinner shows until the script gives the items.
 */
public class FnolItemListPage extends BasePage {

    FnolItemListFragment fragment = new FnolItemListFragment();

    public FnolItemListPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * @param items [{label, pictures}]; a tap on one sends "item-click" with it
     */
    public void setData(final JSONArray items) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.items = items;
                fragment.update();
            }
        });
    }

    public static class FnolItemListFragment extends BaseFragment {

        FnolItemListPage page;
        JSONArray items = null;
        final FnolItemListAdapter adapter = new FnolItemListAdapter();
        private View progressbar;
        private ListView listview;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_fnol_item_list, parent, false);

            progressbar = root.findViewById(R.id.page_fnol_item_list_progressbar);
            listview = (ListView) root.findViewById(R.id.page_fnol_item_list_listview);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                    page.trigger("item-click", adapter.getItem(position));
                }
            });
            root.findViewById(R.id.page_fnol_item_list_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("button");
                }
            });
            update();

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            progressbar = null;
            listview = null;
        }

        /**
         * Items and views may come in either order; whichever comes second fills the list.
         */
        void update() {
            if (listview == null) {
                return;
            }
            if (items == null) {
                progressbar.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            } else {
                adapter.setData(items);
                progressbar.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }
        }
    }
}
