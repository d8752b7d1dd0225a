package com.jalriro.page;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalriro.R;
import com.jalriro.drawable.CropDrawable;
import com.jalriro.imagezoom.ImageViewTouchBase;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureCompressTask;
import com.jalriro.page.internal.pictureviewer.PictureViewerTask;
import com.jalriro.ui.EnCroppableImageViewTouch;

import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Crops a picture to a square: the picture pans and zooms under a fixed square overlay, first
 * framed around its tap point (tap_x, tap_y) when it has one. The button saves what lies in the
 * square and sends "crop" with the file of the cropped picture.
 */
public class PictureCropPage extends BasePage {
    private PictureCropFragment fragment = new PictureCropFragment();

    public PictureCropPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setPicture(final JSONObject json) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the picture and starts a new load; before the view exists
                // load returns and onCreateView loads it.
                fragment.picture = new Picture(json);
                fragment.load();
            }
        });
    }

    public static class PictureCropFragment extends BaseFragment {
        PictureCropPage page;
        Picture picture = null;

        private EnCroppableImageViewTouch viewer = null;
        private ProgressBar loading = null;
        private Future<?> task = null;
        private RefBitmap bitmap = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_picturecrop, container, false);
            Resources res = root.getResources();

            viewer = (EnCroppableImageViewTouch) root.findViewById(R.id.page_picture_viewer);
            viewer.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            loading = (ProgressBar) root.findViewById(R.id.page_picture_loading);
            // The square drawn here is the one the viewer crops to: same view size, same margin.
            root.findViewById(R.id.page_picturecrop_overlay).setBackgroundDrawable(new CropDrawable(
                    res.getColor(R.color.enTransparentBlack),
                    res.getDimensionPixelSize(R.dimen.skipLarge),
                    res.getDimension(R.dimen.brandSelectionFrameWidth)));
            root.findViewById(R.id.page_picture_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
            root.findViewById(R.id.page_picture_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crop();
                }
            });
            // Loads now if setPicture came first.
            load();

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The image is cleared from the view before the reference held on it is given back
            // below.
            viewer.setImageBitmap(null);
            viewer = null;
            loading = null;
            if (task != null) {
                task.cancel(true);
                task = null;
            }
            if (bitmap != null) {
                bitmap.decrement();
                bitmap = null;
            }
        }

        @Override
        public boolean onBack() {
            page.trigger("back");
            return true;
        }

        /**
         * Loads the picture into the viewer once both exist.
         */
        void load() {
            // Whichever of the view and the picture arrives second starts the load.
            if (viewer == null || picture == null) {
                return;
            }
            if (task != null) {
                task.cancel(true);
                task = null;
            }
            if (bitmap != null) {
                bitmap.decrement();
                bitmap = null;
            }
            viewer.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);

            // Kept for the callback: the tap point comes from the picture this load was started
            // for, even if setPicture has since replaced it.
            final Picture loading_picture = picture;
            task = Picture.threadpool.submit(new PictureViewerTask(getActivity(), loading_picture, 0, new PictureViewerTask.OnPictureViewerDone() {
                @Override
                public void onPictureViewerDone(RefBitmap passed_bitmap) {
                    // A bitmap that arrived in between is released before this one takes its
                    // place.
                    if (bitmap != null) {
                        bitmap.decrement();
                    }
                    bitmap = passed_bitmap;
                    task = null;
                    // loading is set and cleared together with viewer, so checking viewer covers
                    // both.
                    if (bitmap != null && viewer != null) {
                        loading.setVisibility(View.INVISIBLE);
                        // The tap point frames the first view when the picture has one.
                        viewer.setImageBitmap(bitmap, loading_picture.getTapPoint());
                        viewer.setVisibility(View.VISIBLE);
                    } else if (bitmap != null) {// the view is gone, release the bitmap
                        bitmap.decrement();
                        bitmap = null;
                    } else if (loading != null) {
                        loading.setVisibility(View.INVISIBLE);
                    }
                }
            }));
        }

        /**
         * Cuts what lies in the square out of the loaded bitmap, saves it and sends its file.
         */
        void crop() {
            // Taps before a bitmap is loaded, or after the view is gone, do nothing.
            if (bitmap == null || viewer == null) {
                return;
            }
            RectF rect = viewer.getCroppedRect();
            if (rect == null) {
                return;
            }
            Bitmap bm = bitmap.getBitmap();
            // The square can reach past the bitmap's edges; rounding and clamping bring it inside.
            // E.g. rect (-10.4, 20, 300.6, 330) on a 280×400 bitmap gives left 0, top 20, right
            // 280, bottom 330, a 280×310 cut.
            int left = Math.max(0, Math.round(rect.left));
            int top = Math.max(0, Math.round(rect.top));
            int right = Math.min(bm.getWidth(), Math.round(rect.right));
            int bottom = Math.min(bm.getHeight(), Math.round(rect.bottom));
            // Nothing of the square lies inside the bitmap: no file, no event.
            if (right <= left || bottom <= top) {
                return;
            }

            // A square holding the whole bitmap gives back the bitmap itself; then the loaded
            // reference is saved as it is, since a new one would recycle the shown bitmap.
            Bitmap cropped = Bitmap.createBitmap(bm, left, top, right - left, bottom - top);
            RefBitmap saved = cropped == bm ? bitmap : new RefBitmap(cropped);
            new PictureCompressTask(saved, getActivity().getFilesDir(), PictureCompressTask.FileFormat.JPG, new PictureCompressTask.OnPictureCompressDone() {
                @Override
                public void onPictureCompressDone(String path) {
                    // A failed save sends nothing.
                    if (path != null) {
                        page.trigger("crop", path);
                    }
                }
            }).execute();
        }
    }
}
