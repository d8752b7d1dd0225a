/*
 * Presents a screen for moving items between boxes. BoxAssignPage holds one BoxAssignFragment,
 * sets itself as its parent, and receives labels, box data, header buttons and scroll requests,
 * posting each to EventLoop.runOnUiThread. The fragment's views sit in ViewHolder and
 * StickyListViewHolder wrappers, so the page reaches them through withView or through the list
 * holder's adapter and list getters. Fragment buttons send named events back through the parent:
 * jump-to-box, filter-by-room, positive and negative. The adapter and list are set up in
 * onCreateView and released in onDestroyView.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.BoxAssignAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.util.viewholder.StickyListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BoxAssignPage
    extends BasePage
{
    BoxAssignFragment fragment = new BoxAssignFragment();

    public BoxAssignPage()
    {
        // Linked before the fragment can build its views, because onCreateView passes parent to
        // the adapter and every button handler triggers events on it.
        fragment.parent = this;
    }

    public BaseFragment getFragment()
    {
        return fragment;
    }

    public void setLabels(final JSONObject labels)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.positive.withView(new ViewHolder.OnViewSet<TextView>() {
                    @Override
                    public void onViewSet(TextView view) {
                        // optString with a null default passes null, not an empty string, to
                        // setTextHelper when the key is missing.
                        ViewHolder.setTextHelper(view, labels.optString("positive", null));
                    }
                });

                fragment.negative.withView(new ViewHolder.OnViewSet<TextView>() {
                    @Override
                    public void onViewSet(TextView view) {
                        ViewHolder.setTextHelper(view, labels.optString("negative", null));
                    }
                });
            }
        });
    }

    public void setBoxes(final JSONObject current, final JSONArray data, final JSONObject selection)
    {
        EventLoop.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fragment.instructions.withView(new ViewHolder.OnViewSet<TextView>()
                {
                    @Override
                    public void onViewSet(TextView view)
                    {
                        // The instruction string's argument is the current box's name. For
                        // example, a box named Kitchen is inserted into the
                        // tap_an_item_to_move_it_or_remove_it_from_arg0 text.
                        view.setText(view.getResources().getString(R.string.tap_an_item_to_move_it_or_remove_it_from_arg0, current.optString("name")));
                    }
                });
                // current, data and selection are bundled into one BoxAssignData for the list
                // holder.
                fragment.list.setData(new BoxAssignAdapter.BoxAssignData(current, data, selection));
            }
        });
    }

    public void setHeaderButtons(final JSONArray labels)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                // When no adapter is set yet, the header buttons are dropped rather than stored
                // for later.
                BoxAssignAdapter adapter = fragment.list.getAdapter();
                if (adapter != null) {
                    adapter.setHeaderButtons(labels);
                }
            }
        });
    }

    public void scrollToBox(final long box)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                BoxAssignAdapter adapter = fragment.list.getAdapter();
                if (adapter != null) {
                    // The box id is narrowed from long to int for the lookup. A null row leaves
                    // the list where it is.
                    Integer row = adapter.getBoxRow((int)box);
                    if (row != null) {
                        // The list view is checked separately from the adapter before scrolling.
                        StickyListHeadersListView list = fragment.list.getList();
                        if (list != null) {
                            list.smoothScrollToPosition(row);
                        }
                    }
                }
            }
        });
    }

    public static class BoxAssignFragment
        extends BaseFragment
    {
        /**
         * Set by BoxAssignPage's constructor. The click handlers below use it when a button is
         * pressed.
         */
        BoxAssignPage                                      parent      = null;
        StickyListViewHolder<BoxAssignAdapter, BoxAssignAdapter.BoxAssignData> list        = new StickyListViewHolder<>();
        ViewHolder<TextView>                               instructions = new ViewHolder<>();
        ViewHolder<TextView>                               positive     = new ViewHolder<>();
        ViewHolder<TextView>                               negative     = new ViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View root = inflater.inflate(R.layout.page_box_assign, container, false);

            root.findViewById(R.id.page_box_assign_button_jump).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0)
                {
                    parent.trigger("jump-to-box");
                }
            });

            root.findViewById(R.id.page_box_assign_button_filter).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // Selections stay null if no adapter has been set, so filter-by-room can be
                    // triggered with no payload.
                    JSONObject selections = null;
                    if(list.getAdapter() != null)
                    {
                        selections = list.getAdapter().getSelections();
                    }
                    parent.trigger("filter-by-room", selections);
                }
            });

            instructions.setView((TextView) root.findViewById(R.id.page_box_assign_instructions));
            // The positive button sends the adapter's selections with its event, while the
            // negative button sends only the event name.
            positive    .setView((TextView) root.findViewById(R.id.page_box_assign_button_positive)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.trigger("positive", list.getAdapter().getSelections());
                }
            });
            negative    .setView((TextView) root.findViewById(R.id.page_box_assign_button_negative)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.trigger("negative");
                }
            });

            // The progress view and the list are registered together. The adapter is built with
            // parent, so the constructor's link must already be in place.
            list.setProgress(root.findViewById(R.id.page_box_assign_loading))
                .setList((StickyListHeadersListView) root.findViewById(R.id.page_box_assign_listview), new BoxAssignAdapter(parent));
            // Fast scrolling is enabled, with its handle always shown.
            list.getList().setFastScrollEnabled(true);
            list.getList().setFastScrollAlwaysVisible(true);

            return root;
        }

        @Override public void onDestroyView() {
            super.onDestroyView();

            // Releases the list holder when the view hierarchy goes away. A later onCreateView
            // sets the progress view, list and adapter again.
            list.destroy();
        }
    }
}
