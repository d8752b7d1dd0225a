/*
 * Shows a list of entries to reorder, with a save button. JSON data reaches the list through
 * setListData on the UI thread, and tapping save sends the list holder's current data back to the
 * page as the 'save' event.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalriro.R;
import com.jalriro.adapter.StableIDArrayAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.util.viewholder.ListViewHolder;

import org.json.JSONArray;

public class ReorderPage extends BasePage {

    private ReorderFragment fragment = new ReorderFragment();

    public ReorderPage() {
        // Links the fragment back so the save handler can reach trigger.
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setListData(final JSONArray array) {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.list.setData(array);
            }
        });
    }

    public static class ReorderFragment extends BaseFragment {

        ReorderPage page = null;

        /**
         * Holds both the adapter and the data; setListData writes into it and the save handler
         * reads from it.
         */
        ListViewHolder<StableIDArrayAdapter, JSONArray> list = new ListViewHolder<StableIDArrayAdapter, JSONArray>();

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View root = inflater.inflate(R.layout.page_reorder_list, container, false);

            final ListView listView = (ListView)root.findViewById(R.id.page_reorderable_listview);

            final EnButton2 save = (EnButton2)root.findViewById(R.id.page_reorder_rooms_save);

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getData is read at click time, so whatever the holder contains when save is
                    // tapped is what gets sent.
                    ReorderFragment.this.page.trigger("save", list.getData());

                }
            });

            // Set progressbar
            list.setProgress(root.findViewById(R.id.page_listview_loading));
            // The progress view is registered before setList, so the holder already has it when
            // the list is attached.
            list.setList(listView, new StableIDArrayAdapter("reorder"));


            return root;
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
            // Releases the list holder after the base class teardown.
            list.destroy();
        }

    }

}
