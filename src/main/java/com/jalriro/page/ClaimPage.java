/*
 * Shows one claim as a scrolling list whose header holds a title, a subtitle, a row of action
 * buttons and a row of contact icon buttons, with the list rows supplied by a GridAdapter.
 * ClaimPage owns a single ClaimFragment. The fragment fills its view holders in onCreateView, and
 * the page's setters later update those holders with JSON it receives. Each setter wraps its view
 * work in EventLoop.runOnUiThread, because Android views may only be changed on the thread that
 * created them. Action buttons report their "event" string through trigger, contact buttons run
 * their own Thunk, and the launch methods open map, phone and email intents through
 * IntentLauncher.
 */
package com.jalriro.page;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalriro.R;
import com.jalriro.adapter.GridAdapter;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnLinearLayoutButton;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.IntentLauncher;
import com.jalriro.util.viewholder.ListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimPage extends BasePage {
    /**
     * Holds the views the page updates: one holder for each header part, plus the list holder that
     * also carries the row data.
     */
    public static class ClaimFragment extends BaseFragment {
        /**
         * Set by the ClaimPage constructor, before the fragment can create its view, because
         * onCreateView passes it to the click wrapper.
         */
        ClaimPage page;

        /**
         * Receives the row array in setListData and owns both the adapter and the progress view.
         */
        ListViewHolder<GridAdapter, JSONArray> list = new ListViewHolder<>();

        ViewHolder<EnTextView> title = new ViewHolder<>();
        ViewHolder<EnTextView> subtitle = new ViewHolder<>();

        /**
         * Row of action buttons that setButtons rebuilds.
         */
        ViewHolder<LinearLayout> button_container = new ViewHolder<>();

        /**
         * Wraps the title and subtitle; setContactButtons changes its gravity, and setSummary runs
         * its updates inside this holder's callback.
         */
        ViewHolder<LinearLayout> titles = new ViewHolder<>();

        /**
         * Row of contact icon buttons; it is hidden when setContactButtons gets an empty array.
         */
        ViewHolder<LinearLayout> contactButtonContainer = new ViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_listview, parent, false);

            ListView listview = (ListView) root.findViewById(R.id.page_listview);
            // Only the bottom edge gets skipMedium padding; the other three sides are set to zero.
            listview.setPadding(0, 0, 0, root.getContext().getResources().getDimensionPixelSize(R.dimen.skipMedium));

            // The header is inflated against the ListView without being attached to it, then added
            // as a header view so it scrolls with the rows. This happens before the adapter is
            // handed to list.setList, since older Android releases reject addHeaderView once an
            // adapter is set.
            View header = inflater.inflate(R.layout.page_claim_header, listview, false);
            listview.addHeaderView(header);

            // From here on, the page's setters reach the header views only through these holders.
            titles.setView((LinearLayout) header.findViewById(R.id.page_claim_header_titles));
            title.setView((EnTextView) header.findViewById(R.id.page_claim_header_title));
            subtitle.setView((EnTextView) header.findViewById(R.id.page_claim_header_subtitle));

            button_container.setView((LinearLayout) header.findViewById(R.id.page_claim_header_button_container));

            contactButtonContainer.setView((LinearLayout) header.findViewById(R.id.page_claim_header_contact_buttons));

            // The loading view goes to the list holder together with the ListView and adapter set
            // on the next line.
            list.setProgress(root.findViewById(R.id.page_listview_loading));
            // The click wrapper is built from page, which is why page must already be non-null
            // when this runs.
            list.setList(listview, new GridAdapter(root.getResources().getDimensionPixelSize(R.dimen.skipMedium), new ClickTag.ClickTagWrapper(page), 2));

            return root;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the list holder after the base fragment's own teardown.
            list.destroy();
        }
    }

    /**
     * Made once per page and always returned by getFragment, so every setter below targets this
     * same instance.
     */
    ClaimFragment fragment = new ClaimFragment();
    public ClaimPage(){
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Maps the "icon" strings found in button JSON to drawables. The string must match a constant
     * name exactly.
     */
    public enum ButtonIcon {
        edit_circle {
            int getResourceID() { return R.drawable.simple_subordinate_edit_circle;
            }
        },
        document_circle {
            int getResourceID() {
                return R.drawable.simple_subordinate_document_circle;
            }
        },
        map {
            int getResourceID() { return R.drawable.intent_map; }
        },
        phone {
            int getResourceID() { return R.drawable.intent_phone; }
        },
        email {
            int getResourceID() { return R.drawable.intent_mail; }
        };
        abstract int getResourceID();

        /** The drawable for an icon name, or 0, which shows no image, for a missing or unknown one. */
        static int resourceIdOf(String name) {
            try {
                // valueOf is case-sensitive: "phone" gives R.drawable.intent_phone, while "Phone"
                // or a missing icon (optString returns "") throws and ends up as 0.
                return valueOf(name).getResourceID();
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
    };
    /**
     * Each array entry is an object read for "badge", "icon", "title" and "event". The whole row
     * is rebuilt on every call.
     */
    public void setButtons(final JSONArray button_list_json){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.button_container.withView(new ViewHolder.OnViewSet<LinearLayout>() {
                    @Override
                    public void onViewSet(LinearLayout layout) {
                        Context c = layout.getContext();
                        final int enGray4 = ContextCompat.getColor(c, R.color.enGray4);
                        LayoutInflater inflater = LayoutInflater.from(c);
                        // Clearing first makes a repeated call replace the buttons rather than add
                        // to them.
                        layout.removeAllViews();
                        for (int i = 0; i < button_list_json.length(); i++) {
                            final JSONObject button_json = button_list_json.optJSONObject(i);
                            EnLinearLayoutButton button = (EnLinearLayoutButton) inflater.inflate(R.layout.page_claim_header_button, layout, false);
                            ImageView icon = (ImageView) button.findViewById(R.id.page_claim_header_button_icon);
                            EnTextView badge = (EnTextView) button.findViewById(R.id.claim_header_document_count_badge);
                            // Each button gets its own oval background, painted enGray4, behind
                            // its badge text.
                            ShapeDrawable backgroundshape = new ShapeDrawable(new OvalShape());
                            Paint paint = backgroundshape.getPaint();
                            paint.setColor(enGray4);
                            badge.setBackgroundDrawable(backgroundshape);
                            // A badge of "3" is shown; a missing or empty badge is set to GONE, so
                            // it takes no space in the button.
                            if(button_json.optString("badge", "").length() > 0){
                                badge.setText(button_json.optString("badge"));
                                badge.setVisibility(View.VISIBLE);
                            }
                            else{
                                badge.setVisibility(View.GONE);
                            }
                            EnTextView label = (EnTextView) button.findViewById(R.id.page_claim_header_button_label);
                            icon.setImageResource(ButtonIcon.resourceIdOf(button_json.optString("icon")));
                            ViewHolder.setTextHelper(label, button_json.optString("title"));
                            // A click passes the entry's "event" string to the page's trigger, or
                            // "" when the key is absent.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClaimPage.this.trigger(button_json.optString("event"));
                                }
                            });
                            // Width 0 with weight 1 splits the row evenly, so three buttons each
                            // get a third of the width.
                            layout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        }
                    }
                });
            }
        });
    }
    /**
     * Sets the header title and subtitle from the "title" and "subtitle" keys. Both updates run
     * inside the titles holder's callback.
     */
    public void setSummary(final JSONObject summary_json){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.titles.withView(new ViewHolder.OnViewSet<LinearLayout>() {
                    @Override
                    public void onViewSet(LinearLayout view) {
                        fragment.title.withView(new ViewHolder.OnViewSet<EnTextView>() {
                            @Override
                            public void onViewSet(EnTextView view) {
                                ViewHolder.setTextHelper(view, summary_json.optString("title"));
                            }
                        });
                        fragment.subtitle.withView(new ViewHolder.OnViewSet<EnTextView>() {
                            @Override
                            public void onViewSet(EnTextView view) {
                                ViewHolder.setTextHelper(view, summary_json.optString("subtitle"));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * An empty array centers the title and subtitle and hides the contact row. Otherwise the
     * titles are left-aligned and each entry becomes one icon button.
     */
    public void setContactButtons(final JSONArray buttons) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.titles.withView(new ViewHolder.OnViewSet<LinearLayout>() {
                    @Override
                    public void onViewSet(LinearLayout view) {
                        if(buttons.length() == 0)
                            view.setGravity(Gravity.CENTER);
                        else
                            view.setGravity(Gravity.LEFT);
                    }
                });
                fragment.subtitle.withView(new ViewHolder.OnViewSet<EnTextView>() {
                    @Override
                    public void onViewSet(EnTextView view) {
                        if(buttons.length() == 0)
                            view.setGravity(Gravity.CENTER);
                        else
                            view.setGravity(Gravity.LEFT);
                    }
                });

                fragment.contactButtonContainer.withView(new ViewHolder.OnViewSet<LinearLayout>() {
                    @Override
                    public void onViewSet(LinearLayout view) {
                        // Old buttons are removed before the length check, so an empty array also
                        // clears buttons left from an earlier call.
                        view.removeAllViews();
                        if(buttons.length() == 0){
                            view.setVisibility(View.GONE);
                        }
                        else{
                            view.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(view.getContext());
                            for(int i = 0; i < buttons.length(); i++){
                                final JSONObject buttonSpec = buttons.optJSONObject(i);
                                EnLinearLayoutButton button = (EnLinearLayoutButton)inflater.inflate(R.layout.claim_header_contact_button, view, false);
                                ImageView icon = (ImageView) button.findViewById(R.id.page_claim_header_contact_button_icon);
                                // Every contact icon is tinted enWhite, whatever drawable it is
                                // given.
                                icon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.enWhite));
                                icon.setImageResource(ButtonIcon.resourceIdOf(buttonSpec.optString("icon")));
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The entry's "callback" value is cast to Thunk and run in
                                        // EXCLUSIVE mode on each click.
                                        EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, (Thunk)buttonSpec.opt("callback"));
                                    }
                                });
                                view.addView(button);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands the row array to the list holder on the UI thread.
     */
    public void setListData(final JSONArray list_json){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.list.setData(list_json);
            }
        });
    }

    /**
     * These three pass the fragment's current activity to IntentLauncher; getActivity returns null
     * while the fragment is not attached.
     */
    public void launchMap(String address){
        IntentLauncher.launchMap(fragment.getActivity(), address);
    }

    public void launchPhone(String number){
        IntentLauncher.launchPhone(fragment.getActivity(), number);
    }

    public void launchEmail(String address){
        IntentLauncher.launchEmail(fragment.getActivity(), address);
    }
}
