/*
 * Shows one video with an optional top button and a back button, all set through the page's
 * message methods. Each message method runs a runnable through EventLoop.runOnUiThread that stores
 * a spec in the nested fragment and then calls the matching update method. Specs set before the
 * view exists are kept in fields and applied by onCreateView; after onDestroyView drops the view
 * references, the update methods do nothing. Taps go back to the page as "button" and "back"
 * triggers. The controller stays on screen until forceHide, and it turns a released back key into
 * EventLoop navigation.
 */
package com.jalriro.page;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.Video;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;

import org.json.JSONObject;

/**
 * VideoPlayerPage
 *
 */
public class VideoPlayerPage extends BasePage {

    // UI Objects
    VideoPlayerFragment fragment;

    // Init
    public VideoPlayerPage() {
        // The page creates one fragment and keeps it for its whole life; the parent link lets the
        // fragment's click handlers call trigger on this page.
        fragment = new VideoPlayerFragment();
        fragment.parent = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    // Fragment
    public static class VideoPlayerFragment extends BaseFragment {

        /**
         * Set by the page constructor before any view exists; onBack and the button listener use
         * it without a null check.
         */
        VideoPlayerPage parent;

        // UI Objects
        EnButton back = null;
        EnButton2 button = null;
        VideoView viewer = null;
        ProgressBar loading = null;
        EnTextView message = null;
        /**
         * Typed as the subclass so onDestroyView can call forceHide, because its plain hide does
         * nothing.
         */
        AlwaysVisibleMediaController controller = null;

        // Specified attributes
        String spec_button = null;
        /**
         * Defaults used until setButton runs; while spec_button is null the button stays hidden.
         */
        EnButton2.Button2Color spec_button_color = EnButton2.Button2Color.gray;
        String spec_back = null;
        /**
         * Applied only together with a non-null spec_back; see updateBack.
         */
        EnButton.ButtonColor spec_back_color = EnButton.ButtonColor.left_transparent_black;
        /**
         * While null, or while its URI is null, updateViewer leaves the viewer as inflated.
         */
        Video spec_video = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_video_player, container, false);

            // Get objects
            back = (EnButton)root.findViewById(R.id.page_video_player_back);
            // The on-screen back goes through onBack, so it sends the same "back" trigger as the
            // system back key.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
            // Applies any back spec stored before the view existed; the same holds for
            // updateButton and updateViewer below.
            updateBack();
            button = (EnButton2)root.findViewById(R.id.page_video_player_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page based
                    parent.trigger("button");
                }
            });
            updateButton();
            message = (EnTextView)root.findViewById(R.id.page_video_player_message);
            loading = (ProgressBar)root.findViewById(R.id.page_video_player_loading);

            // Load video into viewer
            viewer = (VideoView)root.findViewById(R.id.page_video_player_viewer);

            // Create media controller
            controller = new AlwaysVisibleMediaController(getActivity());
            // The controller is attached before a URI is set, so it is in place when the prepared
            // listener shows it.
            viewer.setMediaController(controller);

            // Register prepared event
            viewer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Show controller and hide loading spinner
                    if(controller != null) {
                        // A timeout of 0 keeps the controller up with no auto-hide, and the
                        // overridden hide keeps it from being dismissed.
                        controller.show(0);
                    }
                    if(loading != null) {
                        // The spinner stays up until the player is prepared or an error arrives.
                        loading.setVisibility(View.GONE);
                    }
                }
            });

            // Register error event
            viewer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    // Hide
                    if(loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                    if(viewer != null) {
                        // On error the viewer is swapped for the message view; returning true
                        // marks the error handled, so VideoView skips its own error handling.
                        viewer.setVisibility(View.GONE);
                    }
                    if(message != null) {
                        message.setVisibility(View.VISIBLE);
                    }

                    // Handled
                    return true;
                }
            });

            // Update video
            updateViewer();

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Hide controller
            if(controller != null) {
                // Needed because the overridden hide is a no-op; only forceHide reaches
                // MediaController.hide.
                controller.forceHide();
            }

            // Stop anymore playback
            if(viewer != null) {
                // Playback stops before the viewer reference is dropped, so no player keeps
                // running for a view that is gone.
                viewer.stopPlayback();
            }

            // Clear references
            back = null;
            // With these null, updateButton, updateBack and updateViewer skip their view work
            // until the next onCreateView.
            button = null;
            loading = null;
            viewer = null;
            controller = null;
        }

        @Override
        public boolean onBack() {
            // Returning true marks the press as consumed; what happens next is left to whoever
            // handles the "back" trigger.
            parent.trigger("back");
            return true;
        }

        /** Update button */
        private void updateButton() {
            if(button != null) {
                // A null text hides the button; any string, even an empty one, shows it with the
                // stored color.
                if (spec_button == null) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setColor(spec_button_color);
                    button.setText(spec_button);
                    button.setVisibility(View.VISIBLE);
                }
            }
        }

        /** Update back button */
        private void updateBack() {
            // The color is applied only together with text; if spec_back is null, the button keeps
            // its look from the layout.
            if(back != null && spec_back != null) {
                back.setButtonColor(spec_back_color);
                // The text color comes from the same color constant, resolved against this view's
                // resources.
                back.setTextColor(spec_back_color.getTextColor(back.getContext().getResources()));
                back.setText(spec_back);
            }
        }

        /** Update viewer */
        private void updateViewer() {
            if(viewer != null && spec_video != null && spec_video.getUri() != null) {
                viewer.setVisibility(View.VISIBLE);
                if(message != null) {
                    message.setVisibility(View.GONE);
                }
                // Going through toString and Uri.parse gives VideoView an android.net.Uri whatever
                // type getUri returns.
                viewer.setVideoURI(Uri.parse(spec_video.getUri().toString()));
                // The position is in milliseconds, so this seeks just past the start; playback
                // itself is not started here.
                viewer.seekTo(1);
            }
        }

    }

    /** Always visible, and handles back gracefully */
    public static class AlwaysVisibleMediaController extends MediaController {

        public AlwaysVisibleMediaController(Context context) {
            super(context);
        }

        /**
         * Both the controller's own timeout and its tap toggle call hide, so making it a no-op
         * keeps the controls visible.
         */
        @Override
        public void hide() {
            /* Doesn't hide */
        }

        public void forceHide() {
            super.hide();
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only ACTION_UP is intercepted, so one press navigates once; the down event still
            // goes to MediaController's own handling.
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Intercept the back button
                EventLoop.navigatorBack();
                return true;
            } else {
                // Handle normally
                return super.dispatchKeyEvent(event);
            }
        }

    }

    // Enums
    public enum TopButtonColor {
        /**
         * The constant is chosen by valueOf on the message's color string, so only "black" or
         * "primary" are accepted; black maps to the gray button color.
         */
        black { public EnButton2.Button2Color getButtonColor() { return EnButton2.Button2Color.gray; } },
        primary { public EnButton2.Button2Color getButtonColor() { return EnButton2.Button2Color.primary; } };

        public abstract EnButton2.Button2Color getButtonColor();
    }
    public enum EnButtonBackColor {
        /**
         * Picked by valueOf in setBack just as for the top button; black maps to the
         * transparent-black back color.
         */
        black { public EnButton.ButtonColor getButtonColor() { return EnButton.ButtonColor.left_transparent_black; } },
        primary { public EnButton.ButtonColor getButtonColor() { return EnButton.ButtonColor.primary; } };

        public abstract EnButton.ButtonColor getButtonColor();
    }

    // Message methods
    /** Set currently playing video */
    public void setVideo(final JSONObject json) {
        // The spec write and the view update run together in the same runnable.
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set and update
                fragment.spec_video = new Video(json);
                // If the view does not exist yet, updateViewer does nothing, and onCreateView
                // later applies the stored video.
                fragment.updateViewer();
            }
        });
    }

    /** Set button (or NULL to hide button) */
    public void setButton(final String text, final String button_color) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set button spec
                fragment.spec_button = text;
                // An unknown color name makes valueOf throw after spec_button has already changed,
                // so updateButton is not reached.
                fragment.spec_button_color = TopButtonColor.valueOf(button_color).getButtonColor();

                // Update button
                fragment.updateButton();
            }
        });
    }

    /** Sets back */
    public void setBack(final String text, final String button_color) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets the spec
                fragment.spec_back = text;
                // An unknown color name makes valueOf throw after spec_back is set, so updateBack
                // does not run.
                fragment.spec_back_color = EnButtonBackColor.valueOf(button_color).getButtonColor();

                // Update back button
                fragment.updateBack();
            }
        });
    }

}
