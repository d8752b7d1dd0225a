/*
 * Shows one Picture full screen with back, rotate and action links, and forwards their clicks to
 * the parent BasePage as events carrying the image as a local file URI. setPicture and onRotate
 * call updateViewer, which cancels any pending load and submits a PictureViewerTask to
 * Picture.threadpool at the current rotation. Its UI-thread callback shows the returned RefBitmap
 * and starts a PictureCompressTask that writes it as JPEG under the app files directory. The
 * resulting path resolves saved_path, and triggerEvent waits on that Deferred, so an event for a
 * valid picture fires only once the current rotation has been saved. The fragment holds one
 * reference on bitmap and releases it when the bitmap is replaced or the view is destroyed.
 */
package com.jalriro.page.internal.pictureviewer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.imagezoom.ImageViewTouch;
import com.jalriro.imagezoom.ImageViewTouchBase;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton;
import com.jalriro.util.Deferred;
import com.jalriro.util.JalriroError;

import java.util.concurrent.Future;

import org.json.JSONArray;

/**
 * A full screen pan/zoomable image viewer with button(s)
 */
public abstract class PictureViewerFragment extends BaseFragment {
    private static final String TAG = "PictureViewerFragment";

    /**
     * Receives every event through onEvent, which calls it without a null check, so setParent must
     * run before any click or event.
     */
    private BasePage parent = null;

    // ui bits
    private TextView back = null;
    /**
     * holds any local image bitmap
     */
    private RefBitmap bitmap = null;
    private ProgressBar loading = null;
    private ImageView placeholder = null;
    private EnButton button = null;
    private TextView rotate = null;

    // model
    private int rotation = 0;
    /**
     * The spec_ fields keep what the page asked for even before the views exist; the update
     * methods copy them into the views once onCreateView has found them.
     */
    private String spec_back = null;
    private String spec_dirty_back = null;
    private String spec_button = null;
    private EnButton.ButtonColor spec_button_color = null;
    private Picture spec_picture = null;

    // ui again
    private ImageViewTouch viewer = null;

    /**
     * Pending picture load. It is cancelled with interruption when a new load starts or the view
     * is destroyed, which makes the task deliver null instead of a bitmap.
     */
    private Future<?> task_viewer = null;
    private AsyncTask<Void, Void, String> task_saver = null;

    /**
     * A fresh Deferred is created at each load of a valid picture, so events wait for the file
     * written from the latest bitmap and not from an earlier rotation.
     */
    private Deferred<String> saved_path = null;

    public BasePage getParent() {
        return parent;
    }

    /**
     * Takes the already inflated root and binds each control. Every update method checks its views
     * for null, so setBack, setButton or setPicture called earlier take effect here through
     * updateBack, updateButton and updateViewer.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View root) {
        // root view
        super.onCreateView(inflater, container, savedInstanceState);

        // back link at top left
        back = (TextView) root.findViewById(R.id.page_picture_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        updateBack();

        // rotate link at top right
        rotate = (TextView) root.findViewById(R.id.page_picture_rotate);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRotate();
            }
        });

        button = (EnButton) root.findViewById(R.id.page_picture_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerEvent("button", null);
            }
        });
        updateButton();

        // the image viewer
        viewer = (ImageViewTouch) root.findViewById(R.id.page_picture_viewer);
        viewer.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // loading and error
        loading = (ProgressBar) root.findViewById(R.id.page_picture_loading);
        placeholder = (ImageView) root.findViewById(R.id.page_picture_placeholder);
        // Starts loading any picture set before the view existed; with none it shows the
        // placeholder.
        updateViewer(null);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the bitmap from the viewer before the reference below is released, so the view
        // no longer draws it.
        viewer.setImageBitmap(null);
        viewer = null;
        loading = null;
        back = null;
        rotate = null;
        button = null;

        if (task_viewer != null) {
            task_viewer.cancel(true);
            task_viewer = null;
        }

        // Gives back this fragment's reference; a PictureCompressTask still running holds its own.
        if (bitmap != null) {
            bitmap.decrement();
        }
        bitmap = null;
    }

    /**
     * forwards the event to the parent page
     *
     * @param type        the type of event (unnamespaced)
     * @param image_value the image parameter
     */
    protected void onEvent(String type, String image_value, JSONArray refs) {
        parent.trigger(type, image_value, refs);
    }

    @Override
    public boolean onBack() {
        triggerEvent("back", null);
        return true;
    }

    /**
     * Turns the picture a quarter turn per tap and reloads it. The modulo keeps the value in
     * (-360, 0]: 0, -90, -180, -270, then -360 % 360 = 0. Passing "rotate" fires that event once
     * the rotated bitmap is shown and saved.
     */
    protected void onRotate() {
        setDirty(true);
        rotation -= 90;
        rotation %= 360;
        updateViewer("rotate");
    }

    public void setBack(String text, String text_dirty, boolean dimmed) {
        spec_back = text;
        spec_dirty_back = text_dirty;
        updateBack();
    }

    public void setButton(String text, EnButton.ButtonColor color, boolean dimmed) {
        spec_button = text;
        spec_button_color = color;
        updateButton();
    }

    public void setRotate(boolean dimmed) {
    }

    /**
     * The back text is swapped only when a dirty label was given; without one the back link keeps
     * spec_back.
     */
    public void setDirty(boolean dirty) {
        if (spec_dirty_back != null && back != null) {
            back.setText(dirty ? spec_dirty_back : spec_back);
        }
    }

    /**
     * A new picture clears the dirty label and starts at rotation 0 before loading.
     */
    public void setPicture(Picture model) {
        setDirty(false);
        rotation = 0;
        spec_picture = model;
        updateViewer(null);
    }

    public void setParent(BasePage parent) {
        this.parent = parent;
    }

    /**
     * triggers the event once the picture has been saved to a local URI
     *
     * @param event the type of event
     * @param refs extra JSON passed along with the event
     */
    protected void triggerEvent(final String event, final JSONArray refs) {
        // For a valid picture the event needs the saved file. If no load has started yet
        // (saved_path is null), the event is dropped, and a null path also drops it.
        if (spec_picture != null && spec_picture.isValid()) {
            if (saved_path != null) {
                saved_path.done(new Deferred.Callback<String>() {
                    @Override
                    public void call(String path) {
                        if (path != null) {
                            onEvent(event, path, refs);
                        }
                    }
                });
            }
        } else {
            // With no valid picture the event still fires, with a null image value.
            onEvent(event, null, refs);
        }
    }

    private void updateBack() {
        if (back != null && spec_back != null) {
            back.setText(spec_back);
        }
    }

    private void updateButton() {
        if (button != null) {
            // A null label hides the button with GONE, so it takes no space in the layout.
            if (spec_button == null) {
                button.setVisibility(View.GONE);
            } else {
                button.setButtonColor(spec_button_color);
                button.setText(spec_button);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the picture in the viewer
     *
     * @param event_on_load any event to trigger on load
     */
    private void updateViewer(final String event_on_load) {
        // Does nothing until onCreateView has found the views.
        if (viewer != null && loading != null && rotate != null) {
            // clean up (like when we begin a new loader) if we have a running task
            if (task_viewer != null) {
                task_viewer.cancel(true);
                task_viewer = null;
            }
            if (bitmap != null) {
                bitmap.decrement();
                bitmap = null;
            }

            // this hides the bitmap (if any) that we were showing
            viewer.setVisibility(View.INVISIBLE);

            if (spec_picture == null || !spec_picture.isValid()) {
                loading.setVisibility(View.INVISIBLE);
                rotate.setVisibility(View.INVISIBLE);
                if (placeholder != null) {
                    placeholder.setVisibility(View.VISIBLE);
                }
            } else {
                loading.setVisibility(View.VISIBLE);
                rotate.setVisibility(View.VISIBLE);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }

                // Cancels compression of the previous bitmap and replaces the Deferred before
                // loading, so triggerEvent calls made during this load wait for this load's file.
                if (task_saver != null) {
                    task_saver.cancel(true);
                    task_saver = null;
                }
                saved_path = new Deferred<>();

                // PictureViewerTask delivers its result on the UI thread, so this callback can
                // touch views and fields without locking.
                task_viewer = Picture.threadpool.submit(new PictureViewerTask(getActivity(), spec_picture, rotation, new PictureViewerTask.OnPictureViewerDone() {
                    @Override
                    public void onPictureViewerDone(RefBitmap passed_bitmap) {
                        // Releases whatever the field still holds before taking ownership of the
                        // delivered reference.
                        if (bitmap != null) {
                            bitmap.decrement();
                        }

                        bitmap = passed_bitmap;
                        task_viewer = null;
                        // If the view was destroyed while loading, viewer and loading are null,
                        // and the else branch releases the reference instead of showing it.
                        if (bitmap != null && loading != null && viewer != null) {
                            // order of operations
                            // 1. stop the spinny
                            // 2. set the data for the viewer
                            // 3. show the viewer
                            loading.setVisibility(View.INVISIBLE);
                            viewer.setImageBitmap(bitmap.getBitmap());
                            viewer.setVisibility(View.VISIBLE);
                            // fade in only atm
                            viewer.startAnimation(Jalriro.fadeInAnimation());

                            // PictureCompressTask takes its own reference on bitmap, so
                            // compression can finish even if this fragment releases its reference
                            // first. Each load writes a new temp file named compress-…jpg in the
                            // app's files directory.
                            task_saver = new PictureCompressTask(bitmap, getActivity().getFilesDir(), PictureCompressTask.FileFormat.JPG, new PictureCompressTask.OnPictureCompressDone() {
                                @Override
                                public void onPictureCompressDone(String path) {
                                    // On failure saved_path is never resolved, so events waiting
                                    // on it do not fire; the error dialog tells the user.
                                    if (path == null) {
                                        showErrorDialog();
                                    } else {
                                        saved_path.resolve(path);
                                    }
                                }
                            });
                            task_saver.execute();

                            // Fired after the compression has been started, so triggerEvent
                            // attaches to this load's saved_path.
                            if (event_on_load != null) {
                                triggerEvent(event_on_load, null);
                            }
                        } else if (bitmap != null) {// the view is gone, release the bitmap
                            bitmap.decrement();
                            bitmap = null;
                        }
                    }
                }));
            }
        }
    }

    /**
     * Logs a nonfatal error and shows the dialog through the child fragment manager, tying it to
     * this fragment.
     */
    private void showErrorDialog() {
        JalriroError.nonfatal(TAG, "failed to compress picture", new Error());

        DialogFragment dialog = new PictureSaveErrorDialog();
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * the button colors allowed when looking at a picture
     */
    public enum PictureViewerButtonColor {
        black {
            @Override
            public EnButton.ButtonColor getButtonColor() {
                return EnButton.ButtonColor.primary;
            }
        },

        primary {
            @Override
            public EnButton.ButtonColor getButtonColor() {
                return EnButton.ButtonColor.primary;
            }
        };

        /**
         * Maps the page-facing color names onto EnButton colors; both constants map to primary.
         */
        public abstract EnButton.ButtonColor getButtonColor();
    }
}
