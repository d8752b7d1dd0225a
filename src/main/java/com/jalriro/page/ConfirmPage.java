/*
 * Shows a confirmation screen over a picture viewer, with a message, yes/no question buttons, top
 * and bottom text, and a configurable row of bottom buttons. ConfirmPage is the outer page: each
 * of its setters posts its work through EventLoop.runOnUiThread and then updates its single
 * ConfirmPageFragment. While shown, the fragment keeps the activity locked to portrait. It moves
 * the yes/no buttons itself instead, feeding OrientationManager changes into a UiOrientation built
 * in onCreateView. Taps go out as named events through triggerEvent. The bottom-button spec and
 * the bottom LinearLayout may arrive in either order, so both paths call updateBottomButtons.
 */
package com.jalriro.page;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureViewerFragment;
import com.jalriro.ui.EnToolbarButton;
import com.jalriro.util.OrientationManager;
import com.jalriro.util.UiOrientation;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmPage extends BasePage {
    /**
     * Created once in the constructor and linked back to this page, so every setter below targets
     * the same fragment instance.
     */
    private ConfirmPageFragment fragment;

    public ConfirmPage() {
        super();

        fragment = new ConfirmPageFragment();
        fragment.setParent(this);
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * The three values are forwarded unchanged to the fragment's inherited setBack; nothing in
     * this class interprets them.
     */
    public void setBack(final String back, final String dirty_back, final boolean back_uri) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setBack(back, dirty_back, back_uri);
            }
        });
    }

    /**
     * color must be the exact name of a PictureViewerButtonColor constant: Enum.valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException for null, and it does
     * so inside the posted Runnable.
     */
    public void setButton(final String button, final String color, final boolean button_uri) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setButton(
                        button,
                        PictureViewerFragment.PictureViewerButtonColor.valueOf(color).getButtonColor(),
                        button_uri
                );
            }
        });
    }

    public void setRotate(final boolean rotate_uri) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setRotate(rotate_uri);
            }
        });
    }

    /**
     * The Picture is built from the JSON inside the Runnable, so the conversion runs on the UI
     * thread rather than the calling thread.
     */
    public void setPicture(final JSONObject json) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setPicture(new Picture(json));
            }
        });
    }

    /**
     * Text is applied through the holder's withView callback with ViewHolder.setTextHelper, the
     * same pattern used by every text setter on this page.
     */
    public void setMessage(final String message) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.message.withView(new ViewHolder.OnViewSet<TextView>() {
                    @Override
                    public void onViewSet(TextView textView) {
                        ViewHolder.setTextHelper(textView, message);
                    }
                });
            }
        });
    }

    /**
     * Both labels are set in the same posted task, so they change together.
     */
    public void setQuestion(final String question_yes, final String question_no) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.question_yes.withView(new ViewHolder.OnViewSet<TextView>() {
                    @Override
                    public void onViewSet(TextView textView) {
                        ViewHolder.setTextHelper(textView, question_yes);
                    }
                });
                fragment.question_no.withView(new ViewHolder.OnViewSet<TextView>() {
                    @Override
                    public void onViewSet(TextView textView) {
                        ViewHolder.setTextHelper(textView, question_no);
                    }
                });
            }
        });
    }

    /**
     * A null orientation falls back to right, and any other value must name an
     * OrientationPreference constant or valueOf throws. The preference is only read when
     * onCreateView builds ui_orientation, so a call made after the view exists does not move
     * buttons that are already laid out.
     */
    public void setButtonOrientation(final String orientation) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.orientation_preference = ( orientation == null ? UiOrientation.OrientationPreference.right : UiOrientation.OrientationPreference.valueOf(orientation) );
            }
        });
    }


    public void setTopText(final String top) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.top_text.withView(new ViewHolder.OnViewSet<TextView>() {
                    @Override
                    public void onViewSet(TextView textView) {
                        ViewHolder.setTextHelper(textView, top);
                    }
                });
            }
        });
    }

    public void setBottomTextButton(final String bottom) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.bottom_text_button.withView(new ViewHolder.OnViewSet<TextView>() {
                    @Override
                    public void onViewSet(TextView textView) {
                        ViewHolder.setTextHelper(textView, bottom);
                    }
                });
            }
        });
    }

    /**
     * The spec is stored before the rebuild. If the view is not created yet, updateBottomButtons
     * returns early and onCreateView later builds the buttons from the stored spec.
     */
    public void setBottomButtons(final JSONArray buttons) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.spec_bottom_buttons = buttons;
                fragment.updateBottomButtons();
            }
        });
    }

    /**
     * Confirm Page Fragment
     */
    public static class ConfirmPageFragment extends PictureViewerFragment {
        // The primary body text
        private ViewHolder<TextView> message = new ViewHolder<>();
        
        // Yes and No buttons (question)
        private ViewHolder<TextView> question_yes = new ViewHolder<>();
        private ViewHolder<TextView> question_no = new ViewHolder<>();

        private ViewHolder<TextView> top_text = new ViewHolder<>();
        private ViewHolder<TextView> bottom_text_button = new ViewHolder<>();

        /**
         * The last spec passed to setBottomButtons, kept so the row can be rebuilt whenever the
         * view is created again.
         */
        private JSONArray spec_bottom_buttons = null;
        /**
         * The container for bottom buttons, assigned in onCreateView and null until then.
         */
        private LinearLayout bottom_buttons = null;

        /**
         * Null until setButtonOrientation runs; passed as-is to UiOrientation in onCreateView.
         */
        private UiOrientation.OrientationPreference orientation_preference = null;
        private UiOrientation ui_orientation = null;
        /**
         * Created in each onCreateView and cleared in onDestroyView; onPause and onResume check it
         * for null.
         */
        private OrientationManager orientationManager = null;
        /**
         * Forwards orientation changes to ui_orientation as (previous, current), and does nothing
         * until onCreateView has built ui_orientation.
         */
        private OrientationManager.OrientationChangeListener orientationChangeListener = new OrientationManager.OrientationChangeListener() {
            @Override
            public void onOrientationChanged(int current, int previous) {
                if (ui_orientation != null) {
                    ui_orientation.setOrientation(previous, current);
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Created before the layout is inflated so the initial orientation can be read once
            // the question buttons are positioned.
            orientationManager = new OrientationManager(inflater.getContext(), orientationChangeListener);

            View view = inflater.inflate(R.layout.page_confirm, container, false);

            message.setView((TextView) view.findViewById(R.id.page_confirm_message));
            // Yes and no taps emit the "question-yes" and "question-no" events with no payload.
            question_yes.setView((TextView) view.findViewById(R.id.page_confirm_question_yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerEvent("question-yes", null);
                }
            });
            question_no.setView((TextView) view.findViewById(R.id.page_confirm_question_no)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerEvent("question-no", null);
                }
            });

            top_text.setView((TextView) view.findViewById(R.id.page_confirm_top_text));

            Resources res = view.getResources();
            // All three sizes are pixel values from dimension resources; smallSize is both the
            // width and the height of each question button.
            int smallSize = res.getDimensionPixelSize(R.dimen.confirmSmallButtonSize);
            int skipMedium= res.getDimensionPixelSize(R.dimen.skipMedium);
            int skipLarge = res.getDimensionPixelSize(R.dimen.skipLarge);

            // Set up "question" button positions
            // NOTE: the smaller margins point toward the center guide
            //       while the larger margins point away from it
            RelativeLayout.LayoutParams yes_left_lp = new RelativeLayout.LayoutParams(smallSize, smallSize);
            // Each button gets three layouts, one per placement (left, bottom, right), and
            // UiOrientation chooses between them. In the left placement, yes sits above the center
            // guide and no below it, both against the parent's left edge.
            yes_left_lp.setMargins(skipLarge, 0, 0, skipMedium);
            yes_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            yes_left_lp.addRule(RelativeLayout.ABOVE, R.id.page_confirm_centerguide);

            RelativeLayout.LayoutParams no_left_lp = new RelativeLayout.LayoutParams(smallSize, smallSize);
            no_left_lp.setMargins(skipLarge, skipMedium, 0, 0);
            no_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            no_left_lp.addRule(RelativeLayout.BELOW, R.id.page_confirm_centerguide);

            // In the bottom placement, both buttons sit above the bottom-button row, with yes
            // right of the guide and no left of it.
            RelativeLayout.LayoutParams yes_bottom_lp = new RelativeLayout.LayoutParams(smallSize, smallSize);
            yes_bottom_lp.setMargins(skipMedium, 0, 0, skipLarge);
            yes_bottom_lp.addRule(RelativeLayout.ABOVE, R.id.page_confirm_bottom_buttons);
            // With alignWithParent, RelativeLayout anchors to the parent instead when the
            // bottom-button row is missing or GONE.
            yes_bottom_lp.alignWithParent = true;
            yes_bottom_lp.addRule(RelativeLayout.RIGHT_OF, R.id.page_confirm_centerguide);

            RelativeLayout.LayoutParams no_bottom_lp = new RelativeLayout.LayoutParams(smallSize, smallSize);
            no_bottom_lp.setMargins(0, 0, skipMedium, skipLarge);
            no_bottom_lp.addRule(RelativeLayout.ABOVE, R.id.page_confirm_bottom_buttons);
            no_bottom_lp.alignWithParent = true;
            no_bottom_lp.addRule(RelativeLayout.LEFT_OF, R.id.page_confirm_centerguide);

            // The right placement mirrors the left one against the parent's right edge.
            RelativeLayout.LayoutParams yes_right_lp = new RelativeLayout.LayoutParams(smallSize, smallSize);
            yes_right_lp.setMargins(0, 0, skipLarge, skipMedium);
            yes_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            yes_right_lp.addRule(RelativeLayout.ABOVE, R.id.page_confirm_centerguide);

            RelativeLayout.LayoutParams no_right_lp = new RelativeLayout.LayoutParams(smallSize, smallSize);
            no_right_lp.setMargins(0, skipMedium, skipLarge, 0);
            no_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            no_right_lp.addRule(RelativeLayout.BELOW, R.id.page_confirm_centerguide);

            // Each OrientableView takes its three layouts in left, bottom, right order, and both
            // buttons use MATCH_ORIENTATION rotation.
            ui_orientation = new UiOrientation(
                    getActivity(),
                    orientation_preference,
                    new UiOrientation.OrientableView(
                          question_yes.getView(),
                          yes_left_lp,
                          yes_bottom_lp,
                          yes_right_lp,
                          UiOrientation.OrientableViewRotation.MATCH_ORIENTATION
                    ),
                    new UiOrientation.OrientableView(
                          question_no.getView(),
                          no_left_lp,
                          no_bottom_lp,
                          no_right_lp,
                          UiOrientation.OrientableViewRotation.MATCH_ORIENTATION
                    )
            );

            // Applies the current orientation once at creation by passing it as both previous and
            // current, so the buttons start in place before any change event arrives.
            if (orientationManager != null) {
                int orientation = orientationManager.getOrientation();
                ui_orientation.setOrientation(orientation, orientation);
            }

            // updateBottomButtons needs this to be non-null to build anything, so calling it here
            // covers a spec that arrived before the view existed.
            bottom_buttons = (LinearLayout) view.findViewById(R.id.page_confirm_bottom_buttons);
            updateBottomButtons();

            // Returns whatever the parent's four-argument onCreateView produces from this inflated
            // layout.
            return super.onCreateView(inflater, container, savedInstanceState, view);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // With the manager dropped, later onPause and onResume calls skip disable and enable
            // until the next onCreateView creates a new one.
            orientationManager = null;
        }

        @Override
        public void onPause() {
            super.onPause();
            if (orientationManager != null) {
                // Orientation tracking is off while paused and turned back on in onResume.
                orientationManager.disable();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (orientationManager != null) {
                orientationManager.enable();
            }
        }

        @Override
        public void onAppear(Jalriro jalriro) {
            super.onAppear(jalriro);

            // The activity is locked to portrait while this page is shown; the question buttons
            // follow the device through UiOrientation instead.
            jalriro.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onDisappear(Jalriro jalriro, FragmentTransaction ft) {
            super.onDisappear(jalriro, ft);

            // Releases the portrait lock when the page leaves.
            jalriro.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        /**
         * Rebuilds the row from scratch. removeAllViews drops the old buttons, so repeated calls
         * don't stack duplicates.
         */
        private void updateBottomButtons() {
            if ( spec_bottom_buttons == null || bottom_buttons == null ) {
                return;
            }

            bottom_buttons.removeAllViews();

            Context context = bottom_buttons.getContext();
            Resources res = bottom_buttons.getResources();
            res.getDimensionPixelSize(R.dimen.confirmLargeButtonSize);
            res.getDimensionPixelSize(R.dimen.skipMedium);

            // A single listener is shared by all buttons: each button's tag holds its own spec,
            // and the listener emits that spec's "event" string.
            View.OnClickListener onclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject spec = (JSONObject) v.getTag();
                    triggerEvent(spec.optString("event"), null);
                }
            };

            int length = spec_bottom_buttons.length();
            for ( int i = 0; i < length; i++ ) {
                // Each entry's "icon" must name a BottomButtonIcon constant or valueOf throws;
                // "label" becomes the button text.
                JSONObject spec = spec_bottom_buttons.optJSONObject(i);
                EnToolbarButton button = new EnToolbarButton(
                        context,
                        ContextCompat.getDrawable(context, BottomButtonIcon.valueOf(spec.optString("icon")).getDrawableID()),
                        spec.optString("label"),
                        EnToolbarButton.EnToolbarButtonStyle.faded_black
                );
                button.setTag(spec);
                button.setOnClickListener(onclick);

                // Zero width with a weight of 1.0 splits the row evenly; for example, three specs
                // give each button one third of the width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                button.setLayoutParams(layoutParams);

                bottom_buttons.addView(button);
            }
        }
    }

    /**
     * Maps the icon names used in bottom-button specs to drawable resources; updateBottomButtons
     * matches the names exactly through valueOf.
     */
    enum BottomButtonIcon {
        microphone {
            @Override
            public int getDrawableID() {
                return R.drawable.sketch_toolbar_edit; // microphone
            }
        },

        play {
            @Override
            public int getDrawableID() {
                return R.drawable.sketch_toolbar_close; // play
            }
        },

        edit {
            @Override
            public int getDrawableID() {
                return R.drawable.item_bar_edit;
            }
        },

        datatag {
            @Override
            public int getDrawableID() {
                return R.drawable.item_bar_tag;
            }
        },

        note {
            @Override
            public int getDrawableID() {
                return R.drawable.item_bar_notes;
            }
        },

        box {
            @Override
            public int getDrawableID() {
                return R.drawable.item_bar_box;
            }
        },

        disposition {
            @Override
            public int getDrawableID() {
                return R.drawable.item_bar_disposition;
            }
        };

        public abstract int getDrawableID();
    }
}
