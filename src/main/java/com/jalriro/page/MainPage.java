package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.util.viewholder.ListViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main page: the user's homes, one row each, with an add button under them. A tap on a home
 * fires "home" with that home's entry; the button fires "add".
 */
public class MainPage extends BasePage {

    MainFragment fragment = new MainFragment();

    public MainPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Homes are [{title, ...}]; the whole entry comes back with the "home" event.
     */
    public void setHomes(final JSONArray homes) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.list.setData(homes);
            }
        });
    }

    public static class MainFragment extends BaseFragment {

        MainPage page;
        ListViewHolder<HomeAdapter, JSONArray> list = new ListViewHolder<HomeAdapter, JSONArray>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_listview, parent, false);
            ListView listview = (ListView) root.findViewById(R.id.page_listview);

            // Inflated against the list for its layout parameters but not attached; addFooterView
            // adds it.
            View add_button = inflater.inflate(R.layout.page_main_add_button, listview, false);
            add_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("add");
                }
            });
            // Not selectable, so the list's item clicks only ever come from homes.
            listview.addFooterView(add_button, null, false);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The tag set in getView, so the event carries the home itself rather than a
                    // position.
                    page.trigger("home", view.getTag());
                }
            });

            // The holder gets the spinner and the list; data from setHomes reaches the adapter
            // through it.
            list.setProgress(root.findViewById(R.id.page_listview_loading));
            list.setList(listview, new HomeAdapter());

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The holder lets go of this view's list and spinner; the same holder serves the next
            // view.
            list.destroy();
        }
    }

    static class HomeAdapter extends EnBaseAdapter<JSONArray> {

        JSONArray homes;

        @Override
        public void setData(JSONArray data) {
            homes = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first setData there are no rows.
            return (homes == null) ? 0 : homes.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // optJSONObject gives null for an entry that is not an object; getView expects every
            // entry to be one.
            return homes.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids do not follow a home across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            // A recycled row is reused as it is; only its tag and text change.
            if (convert == null) {
                convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_main_home_item, parent, false);
            }
            JSONObject home = getItem(position);
            // The row keeps its home as the tag, for the click to send back.
            convert.setTag(home);
            ((TextView) convert).setText(home.optString("title"));
            return convert;
        }
    }
}
