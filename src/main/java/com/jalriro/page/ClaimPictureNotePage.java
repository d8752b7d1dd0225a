/*
 * Edits a note for a claim picture: a section pager shows the pictures, two edit fields hold the
 * title and the description, and a bottom row holds a negative button, a spacer and a positive
 * button. Changing either field triggers "dirty". The positive button and triggerSave send "save"
 * with both texts, and the negative button sends "negative". Setters from the page post their work
 * to EventLoop.runOnUiThread before touching views. serialize hands the current texts to a Thunk
 * and then disposes of that Thunk.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.PicturePagerAdapter;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.Trigger;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnEditText;
import com.jalriro.ui.EnSectionPager;
import com.jalriro.util.viewholder.EditTextHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimPictureNotePage extends BasePage {
    public static class ClaimPictureNotePageFragment extends BaseFragment {
        /**
         * Set in the page constructor; every trigger the fragment sends goes through it.
         */
        ClaimPictureNotePage page;

        /**
         * Child indexes within the bottom_buttons layout, so the layout must keep the order
         * negative, spacer, positive.
         */
        static final int NEGATIVE_BUTTON = 0;
        static final int SPACER = 1;
        static final int POSITIVE_BUTTON = 2;

        /**
         * The pager's trigger calls are passed to the page unchanged, with the same parameters.
         */
        EnSectionPager pager = new EnSectionPager(new Trigger() {
            @Override
            public void trigger(Object... params) {
                page.trigger(params);
            }
        });

        /**
         * A single listener shared by both fields, so an edit in either one triggers the same
         * "dirty" event.
         */
        EditTextHolder.OnDirty ondirty = new EditTextHolder.OnDirty() {
            @Override
            public void onDirty() {
                page.trigger("dirty");
            }
        };

        EditTextHolder title = new EditTextHolder(ondirty);
        EditTextHolder text = new EditTextHolder(ondirty);

        ViewHolder<LinearLayout > bottom_buttons = new ViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_claim_picturenote, container, false);

            // The adapter uses the child fragment manager because its fragments are nested inside
            // this fragment.
            pager.init(root.findViewById(R.id.section_pager), new PicturePagerAdapter(getChildFragmentManager(), page));

            title.setView((EnEditText) root.findViewById(R.id.page_claim_picturenote_title));
            text.setView((EnEditText) root.findViewById(R.id.page_claim_picturenote_text));

            bottom_buttons.setView((LinearLayout) root.findViewById(R.id.page_claim_picturenote_bottom_buttons));
            // getView is used directly here because the holder was filled on the line above.
            bottom_buttons.getView().getChildAt(POSITIVE_BUTTON).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    triggerSave();
                }
            });
            bottom_buttons.getView().getChildAt(NEGATIVE_BUTTON).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("negative");
                }
            });
            return root;
        }

        @Override
        public void onDestroyView() {
            // The fields outlive the view, so their holders are released together with it and
            // filled again by the next onCreateView.
            super.onDestroyView();
            pager.destroy();
            title.destroy();
            text.destroy();
            bottom_buttons.destroy();
        }

        private void triggerSave(){
            // Sends nothing if either field has no view, for example before onCreateView has set
            // them.
            if(title.getView() == null || text.getView() == null)
                return;
            page.trigger("save", title.getView().getText().toString(), text.getView().getText().toString());
        }
    }

    private final ClaimPictureNotePageFragment fragment = new ClaimPictureNotePageFragment();
    public ClaimPictureNotePage(){
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setPictures(final JSONObject json){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The single picture object is wrapped in a one-element array, so the pager gets
                // exactly one section.
                JSONArray data = new JSONArray();
                data.put(json);
                fragment.pager.setSectionData(data);
            }
        });
    }

    public void setTitle(final String title){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.title.setText(title);
            }
        });
    }

    public void setDescription(final String text){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.text.setText(text);
            }
        });
    }

    /**
     * Gives outside code the same save path as the positive button, run on the UI thread.
     */
    public void triggerSave(){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.triggerSave();
            }
        });
    }

    public void setLabels(final JSONObject labels){
        // The labels are read before posting. The null fallback means a missing "negative" key
        // hides the negative button.
        final String positive_label = labels.optString("positive", null);
        final String negative_label = labels.optString("negative", null);

        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.bottom_buttons.withView(new ViewHolder.OnViewSet<LinearLayout>() {
                    @Override
                    public void onViewSet(LinearLayout view) {
                        EnButton2 positive_button = (EnButton2) view.getChildAt(ClaimPictureNotePageFragment.POSITIVE_BUTTON);
                        EnButton2 negative_button = (EnButton2) view.getChildAt(ClaimPictureNotePageFragment.NEGATIVE_BUTTON);
                        View spacer = view.getChildAt(ClaimPictureNotePageFragment.SPACER);

                        positive_button.setText(positive_label);
                        // With labels {"positive":"Save"}, only the positive button stays visible;
                        // the negative button and the spacer become GONE, so no gap is left.
                        if(negative_label != null){
                            negative_button.setText(negative_label);
                            negative_button.setVisibility(View.VISIBLE);
                            spacer.setVisibility(View.VISIBLE);
                        }else {
                            negative_button.setVisibility(View.GONE);
                            spacer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls the callback in INCLUSIVE mode with the title and text, but only when both field views
     * exist. disposeThunk runs either way, so the callback is released even when it is never
     * called.
     */
    public void serialize(final Thunk callback){
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView title = fragment.title.getView();
                TextView text = fragment.text.getView();
                if(title != null && text != null)
                    EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback, title.getText().toString(), text.getText().toString());
                EventLoop.disposeThunk(callback);
            }
        });
    }
}
