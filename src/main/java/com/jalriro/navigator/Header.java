package com.jalriro.navigator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles all ui and callback events for the header.
 *
 * The ui consists of a back button, overflow button, title and (optionally) header buttons.
 */
public class Header {

    /** Callback support */
    interface HeaderCallback {
        /**
         * Invoked when the back button is clicked.
         */
        void onBackClicked();

        void onOverflowClicked();
    }

    /** Root view - a linear layout */
    final LinearLayout root;

    /** Index of the overflow button */
    final int overflowIndex;

    /** Back button view */
    final View back;

    /** Overflow button view */
    final View overflow;

    /** Title text view */
    final EnTextView title;

    /** Branding view */
    final ImageView logo;

    /** Stored metadata about header buttons */
    private static class HeaderButtonTag {
        Thunk thunk;

        public HeaderButtonTag(Thunk thunk) {
            this.thunk = thunk;
        }
    }

    /** Constructor. Header gets wrapped and not created. */
    public Header(@NonNull View header, @NonNull final HeaderCallback callback) {
        this.root = (LinearLayout) header;
        this.back = header.findViewById(R.id.navigator_header_back);
        this.overflow = header.findViewById(R.id.navigator_header_overflow);
        this.title = (EnTextView) header.findViewById(R.id.navigator_header_title);
        this.logo = (ImageView) header.findViewById(R.id.navigator_header_logo);
        this.logo.setImageResource(R.drawable.actionbar_jalriro);

        // Captured once at construction and used as the fixed insert position for header buttons.
        this.overflowIndex = this.root.indexOfChild(this.overflow);

        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClicked();
            }
        });
        this.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOverflowClicked();
            }
        });
    }

    /** Shows a branding icon instead of back button & title, if desired */
    public void setShowLogo(boolean show) {
        back.setVisibility(show ? View.GONE : View.VISIBLE);
        title.setVisibility(show ? View.GONE : View.VISIBLE);
        logo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Hides the overflow button, shouldn't happen, but let's be flexible around this */
    public void setShowOverflow(boolean show) {
        // INVISIBLE keeps the space, so the other header views do not shift.
        overflow.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** Sets up the header buttons */
    public void setButtons(JSONArray buttons) {
        // Old buttons are removed and their thunks disposed before the new set is added.
        removeHeaderButtons();
        for(int i = 0; i < buttons.length(); i++) {
            final JSONObject button = buttons.optJSONObject(i);
            View icon = HeaderImageView.from(button, root.getContext());
            // Each button goes in at the same index, which pushes earlier ones right. The buttons
            // therefore appear in reverse array order.
            root.addView(icon, overflowIndex - 1);
        }
    }

    /** Sets the title on the header */
    public void setTitle(String value) {
        title.setText(value);
    }

    /** Show or hide the header on contained navigation */
    public void setHidden(boolean hidden) {
        root.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /** Removes all header buttons before adding the options:overrides */
    private void removeHeaderButtons() {
        for(int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Header buttons are recognised only by their HeaderButtonTag. Fixed views have no
            // such tag and stay.
            if (v.getTag() instanceof HeaderButtonTag) {
                Thunk thunk = ((HeaderButtonTag) v.getTag()).thunk;
                EventLoop.disposeThunk(thunk);
                root.removeViewAt(i);
                // Compensates for the child shift after removal, so the next child is not skipped.
                i--;
            }
        }
    }

    /** Creates an ImageView from a given set of options */
    private enum HeaderImageView {
        /**
         * Constant names must match the "icon" strings exactly. valueOf throws
         * IllegalArgumentException for any other name.
         */
        refresh {
            int getResourceID() {
                return R.drawable.actionbar_refresh;
            }
        };

        abstract int getResourceID();

        static ImageView from(JSONObject options, Context ctx) {
            ImageView view = new ImageView(ctx);
            view.setImageResource(HeaderImageView.valueOf(
                    options.optString("icon")).getResourceID());

            final Thunk thunk = (Thunk) options.opt("callback");
            view.setTag(new HeaderButtonTag(thunk));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thunk runs in EXCLUSIVE mode, while the dialog callbacks use INCLUSIVE.
                    EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, thunk);
                }
            });

            // Buttons are square, with both sides equal to the header height.
            int size = ctx.getResources().getDimensionPixelSize(R.dimen.headerHeight);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(size, size);
            view.setLayoutParams(layout);
            return view;
        }
    }
}
