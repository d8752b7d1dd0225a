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
import com.jalriro.util.viewholder.ListViewHolder;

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
        // The script may call this off the UI thread; the list is only touched on it.
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.list.setData(items);
            }
        });
    }

    public static class FnolItemListFragment extends BaseFragment {

        FnolItemListPage page;
        /**
         * Built with the fragment, so setData has a holder to reach even before the first
         * onCreateView.
         */
        ListViewHolder<FnolItemListAdapter, JSONArray> list = new ListViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_fnol_item_list, parent, false);

            ListView listview = (ListView) root.findViewById(R.id.page_fnol_item_list_listview);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                    // Sends the adapter's item at the tapped row, not its position.
                    page.trigger("item-click", list.getItemAtPosition(position));
                }
            });
            root.findViewById(R.id.page_fnol_item_list_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("button");
                }
            });
            list.setProgress(root.findViewById(R.id.page_fnol_item_list_progressbar));
            list.setList(listview, new FnolItemListAdapter());

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The holder lets go of this view's list and spinner; the same holder serves the next
            // view the fragment builds.
            list.destroy();
        }
    }
}
