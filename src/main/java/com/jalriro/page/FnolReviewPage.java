package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalriro.R;
import com.jalriro.adapter.FnolReviewAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.util.viewholder.ListViewHolder;

import org.json.JSONArray;

/**
 * Review of a first notice of loss before it is sent: each section's title over its pictures, and
 * a button below them. A spinner shows until the script gives the sections.
 */
public class FnolReviewPage extends BasePage {

    FnolReviewFragment fragment = new FnolReviewFragment();

    public FnolReviewPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * @param sections [{title, title_tag, pictures: [{picture, ...}]}]; a tap on a picture sends
     *                 "picture-click" with its entry, one on the title of a section without
     *                 pictures "title-click" with its title_tag
     */
    public void setData(final JSONArray sections) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, since the script may call setData from another one.
                fragment.list.setData(sections);
            }
        });
    }

    public static class FnolReviewFragment extends BaseFragment {

        FnolReviewPage page;
        /**
         * Built with the fragment, so setData before the view exists still has a holder to reach.
         */
        ListViewHolder<FnolReviewAdapter, JSONArray> list = new ListViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_fnol_review, parent, false);

            root.findViewById(R.id.page_fnol_review_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("button");
                }
            });
            list.setProgress(root.findViewById(R.id.page_fnol_review_progressbar));
            // The list has no item listener: picture and title taps come from the adapter's views
            // and reach the page through the wrapper.
            list.setList((ListView) root.findViewById(R.id.page_fnol_review_listview),
                    new FnolReviewAdapter(new ClickTag.ClickTagWrapper(page)));

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            list.destroy();
        }
    }
}
