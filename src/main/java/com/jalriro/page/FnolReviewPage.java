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

import org.json.JSONArray;

/**
 * Review of a first notice of loss before it is sent: each section's title over its pictures, and
 * a button below them. A spinner shows until the script gives the sections.
 */
public class FnolReviewPage extends BasePage {

    FnolReviewFragment fragment = new FnolReviewFragment();

    public FnolReviewPage() {
        fragment.page = this;
        fragment.adapter = new FnolReviewAdapter(new ClickTag.ClickTagWrapper(this));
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
                fragment.sections = sections;
                fragment.update();
            }
        });
    }

    public static class FnolReviewFragment extends BaseFragment {

        FnolReviewPage page;
        FnolReviewAdapter adapter;
        JSONArray sections = null;
        private View progressbar;
        private ListView listview;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_fnol_review, parent, false);

            progressbar = root.findViewById(R.id.page_fnol_review_progressbar);
            listview = (ListView) root.findViewById(R.id.page_fnol_review_listview);
            listview.setAdapter(adapter);
            root.findViewById(R.id.page_fnol_review_button).setOnClickListener(new View.OnClickListener() {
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
         * Sections and views may come in either order; whichever comes second fills the list.
         */
        void update() {
            if (listview == null) {
                return;
            }
            if (sections == null) {
                progressbar.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            } else {
                adapter.setData(sections);
                progressbar.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }
        }
    }
}
