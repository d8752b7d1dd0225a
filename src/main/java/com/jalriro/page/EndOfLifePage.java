package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

import org.json.JSONObject;

/**
 * Tells the user this version of the app has reached its end of life. The download link fires
 * "download", more info fires "more-info" and cancel fires "cancel"; what each leads to is the
 * script's choice.
 */
public class EndOfLifePage extends BasePage {

    /**
     * One fragment per page, linked back to it so clicks can fire the page's events.
     */
    EndOfLifeFragment fragment = new EndOfLifeFragment();

    public EndOfLifePage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Spec is {title, message}; without a message the page keeps its own.
     */
    public void setData(final JSONObject spec) {
        // The spec can arrive on another thread, while update touches views, so it is applied on
        // the UI thread.
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.spec = spec;
                fragment.update();
            }
        });
    }

    public static class EndOfLifeFragment extends BaseFragment {

        EndOfLifePage page;
        JSONObject spec = null;
        TextView title = null;
        TextView message = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.end_of_life_page, parent, false);

            title = (TextView) root.findViewById(R.id.page_end_of_life_title);
            message = (TextView) root.findViewById(R.id.page_end_of_life_message);
            root.findViewById(R.id.page_end_of_life_download_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scripts listen for these exact event names.
                    page.trigger("download");
                }
            });
            root.findViewById(R.id.page_end_of_life_more_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("more-info");
                }
            });
            root.findViewById(R.id.page_end_of_life_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    page.trigger("cancel");
                }
            });

            // Applies a spec that arrived before the views existed.
            update();

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cleared so an update while there are no views is skipped; the kept spec is applied
            // again when the views are recreated.
            title = null;
            message = null;
        }

        /**
         * Applies the spec once both it and the views exist, whichever comes last.
         */
        void update() {
            // The title alone is checked, since both views are set and cleared together.
            if (spec != null && title != null) {
                // A missing title sets empty text, while a missing message keeps the text already
                // there.
                title.setText(spec.optString("title"));
                if (spec.has("message")) {
                    message.setText(spec.optString("message"));
                }
            }
        }
    }
}
