/*
 * Shows a gallery as a sectioned two-column grid with sticky section headers, plus an optional row
 * of action buttons whose click handlers are JavaScript thunks. setData passes the array to the
 * list holder, and setButtons rebuilds the button row; both do their view work inside
 * EventLoop.runOnUiThread. The page keeps the latest button array so that its onclick thunks can
 * be disposed in JavaScript when the buttons are replaced or the page is disposed.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.adapter.SectionedGridAdapter;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton;
import com.jalriro.util.viewholder.StickyListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GalleryOverviewPage extends BasePage {

    private final GalleryOverviewFragment fragment = new GalleryOverviewFragment();
    /**
     * The last array passed to setButtons, kept only so that its onclick thunks can be disposed
     * later; null when nothing is waiting for disposal.
     */
    JSONArray button_array_disposal;

    public GalleryOverviewPage() {
        fragment.parent = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setData(final JSONArray data) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.list.setData(data);
            }
        });
    }

    public void setButtons(final JSONArray button_array) {
        // Runs on the calling thread before the UI work is scheduled, so the previous buttons'
        // thunks are disposed before the new array replaces the stored one.
        disposeButtonsInJS();

        // store JSONArray for disposal later.
        button_array_disposal = button_array;

        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.buttons.withView(new ViewHolder.OnViewSet<LinearLayout>() {
                    @Override
                    public void onViewSet(LinearLayout view) {
                        view.removeAllViews();

                        // The row is cleared before this check, so a null or empty array hides it
                        // with no old buttons left inside.
                        if (button_array == null || button_array.length() == 0) {
                            view.setVisibility(View.GONE);
                            return;
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }

                        int skip_medium = view.getResources().getDimensionPixelSize(R.dimen.skipMedium);

                        for (int i = 0; i < button_array.length(); ++i) {
                            // inserting a spacer object into the view
                            if (i > 0) {
                                View spacer = new View(view.getContext());
                                view.addView(spacer, skip_medium, ViewGroup.LayoutParams.MATCH_PARENT);
                            }

                            final JSONObject button_json = button_array.optJSONObject(i);
                            // Color defaults to black when absent; a name that is not an
                            // EnButton.ButtonColor constant makes valueOf throw.
                            EnButton button = new EnButton(view.getContext(), EnButton.ButtonColor.valueOf(button_json.optString("color", "black")));
                            button.setText(button_json.optString("label"));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The thunk is fetched from the JSON at click time, cast to
                                    // Thunk, and run in exclusive mode.
                                    Thunk thunk = (Thunk)button_json.opt("onclick");
                                    EventLoop.runThunk( EventLoop.ThunkMode.EXCLUSIVE, thunk );
                                }
                            });
                            // Zero width with weight 1 splits the row width equally among the
                            // buttons; the spacers take skipMedium pixels between them.
                            view.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        disposeButtonsInJS();
    }

    void disposeButtonsInJS() {
        if (button_array_disposal != null) {
            // Each element's onclick thunk is handed to disposeThunkInJS.
            for (int i = 0; i < button_array_disposal.length(); ++i) {
                Thunk thunk = (Thunk)button_array_disposal.optJSONObject(i).opt("onclick");
                EventLoop.disposeThunkInJS( thunk );
            }
            // Clearing the field turns a repeated call, such as dispose after setButtons, into a
            // no-op.
            button_array_disposal = null;
        }
    }


    public static class GalleryOverviewFragment extends BaseFragment {

        /**
         * Assigned in the page constructor and wrapped into the grid adapter's click handling.
         */
        BasePage parent = null;
        StickyListViewHolder<SectionedGridAdapter, JSONArray> list = new StickyListViewHolder<>();
        ViewHolder<LinearLayout> buttons = new ViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
            View root = inflater.inflate(R.layout.page_gallery_overview, container, false);

            list.setProgress(root.findViewById(R.id.page_gallery_overview_loading));
            // Cells are spaced by skipMedium pixels, and clicks go through a ClickTagWrapper
            // around the page.
            list.setList((StickyListHeadersListView) root.findViewById(R.id.page_gallery_overview_listview), new SectionedGridAdapter(
                    root.getResources().getDimensionPixelSize(R.dimen.skipMedium),
                    new ClickTag.ClickTagWrapper(parent),
                    2)); // column count

            buttons.setView((LinearLayout) root.findViewById(R.id.page_gallery_overview_buttons));

            return root;
        }

    }
}
