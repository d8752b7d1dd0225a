/*
 * Hosts a camera preview in one child SurfaceView, laid out centered and scaled to fit the
 * preview's aspect ratio inside this group. Surface callbacks and setCameraHandle all go through
 * setupParameters, which picks preview and picture sizes from the camera's supported lists,
 * applies them, binds the surface and starts the preview. cached_width and cached_height hold the
 * view size the preview was last started for, so repeat calls at that size do nothing. They are
 * zeroed whenever the preview stops or the camera changes, which forces the next call to restart
 * it. The listener gets the scaled preview size on each layout.
 */
package com.jalriro.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.build.JalriroPlatform;
import com.jalriro.page.camera.CameraHandle;

import java.util.List;

public class EnSurfaceView extends ViewGroup implements SurfaceHolder.Callback {

    private static final double ASPECT_TOLERANCE = 0.05;
    private static final String TAG = "EnSurfaceView";

    /**
     * Gets the pixel size of the visible preview area after each layout.
     */
    public static interface OnSurfaceDimensionsChanged {

        public void onSurfaceDimensionsChanged(int width, int height);

    }

    CameraHandle camera_handle = null;
    OnSurfaceDimensionsChanged listener = null;
    SurfaceView surface;

    /**
     * View size the running preview was set up for; zero forces the next setupParameters call to
     * reconfigure.
     */
    int cached_width = 0;
    int cached_height = 0;

    public EnSurfaceView(Context context) {
        super(context);

        setup(context);
    }

    public EnSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public EnSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup(context);
    }

    private void setup(Context context) {
        surface = new SurfaceView(context);
        // Added first, so it is child 0, the one onLayout positions.
        addView(surface);

        SurfaceHolder holder = surface.getHolder();
        // Push buffers are the surface type camera previews use on older platforms; newer
        // platforms ignore the setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
    }

    public void setOnSurfaceDimensionsChanged(OnSurfaceDimensionsChanged listener) {
        this.listener = listener;
    }

    /**
     * Stops the old camera's preview and forgets the cached size, so the new camera is set up even
     * at an unchanged view size.
     */
    public void setCameraHandle(CameraHandle camera_handle) {
        if (this.camera_handle != null) {
            this.camera_handle.stopPreview();
        }

        cached_width = 0;
        cached_height = 0;
        this.camera_handle = camera_handle;

        setupParameters();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; the preview's aspect ratio is applied in onLayout.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View v = getChildAt(0);

            float width = r - l;
            float height = b - t;
            float window_ratio = width / height;

            // With no camera or preview size, the preview takes the view's own ratio and fills it.
            float preview_width = width;
            float preview_height = height;

            if (camera_handle != null) {
                if (camera_handle.getParameters() != null) {
                    Camera.Size size = camera_handle.getParameters().getPreviewSize();
                    if (size != null) {
                        Pair<Integer, Integer> oriented_size = camera_handle.correctOrientation(getContext(), size.width, size.height);
                        preview_width = oriented_size.first;
                        preview_height = oriented_size.second;
                    }
                }
            }

            // Example: view 1080x1920 (0.5625) and oriented preview 1080x1440 (0.75). The window
            // is narrower, so the width fits: scaled 1080x1440, diff_y 240, and the child is
            // placed at (0,240)-(1080,1680).
            float preview_ratio = preview_width / preview_height;

            float scaled_width;
            float scaled_height;

            if (window_ratio > preview_ratio) {
                // Window is wider than the preview: fit to the window height.

                scaled_width = preview_width * height / preview_height;
                scaled_height = height;
            }
            else {
                // Window is narrower than the preview: fit to the window width.

                scaled_width = width;
                scaled_height = preview_height * width / preview_width;
            }

            // Centers the scaled area; both branches keep the scaled size within the view, so the
            // offsets are never negative.
            float diff_x = (width - scaled_width) / 2.0f;
            float diff_y = (height - scaled_height) / 2.0f;

            v.layout(Math.round(diff_x), Math.round(diff_y), Math.round(width - diff_x), Math.round(height - diff_y));

            if (listener != null) {
                listener.onSurfaceDimensionsChanged(Math.round(scaled_width), Math.round(scaled_height));
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Every surface callback retries setup; the cached size turns repeats at the same size
        // into no-ops.
        setupParameters();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setupParameters();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera_handle != null) {
            camera_handle.stopPreview();
        }
        // The preview is stopped, so the next surface restarts it even at the same size.
        cached_width = 0;
        cached_height = 0;
    }

    /**
     * Chooses, among sizes within 0.05 of the w/h ratio that the platform check allows, the one
     * closest in width to w; if none match the ratio, the closest width among all allowed sizes.
     * Ties keep the earlier entry because the test is strict. Null list or every size skipped
     * returns null. Example: target 1920x1080 with 1280x720 and 1920x1080 listed picks 1920x1080
     * (difference 0).
     */
    private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetWidth = w;

        // Try to find a size matching both aspect ratio and width
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }

            if (JalriroPlatform.skipCameraPreview(size)) {
                continue;
            }

            if (Math.abs(size.width - targetWidth) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.width - targetWidth);
            }
        }

        // Cannot find one matching the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (JalriroPlatform.skipCameraPreview(size)) {
                    continue;
                }

                if (Math.abs(size.width - targetWidth) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - targetWidth);
                }
            }
        }

        return optimalSize;
    }

    /**
     * A size replaces the current best only when it is no worse on aspect (within 0.05 or better),
     * on exceeding one million pixels and on staying under four million pixels, and either better
     * on one of these or larger in pixels. Example, preview 1280x720: 2592x1944 seen first is kept
     * until 1920x1080, which has a better aspect and is under four million, replaces it.
     */
    private static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, Camera.Size preview_size) {
        Camera.Size best_size = null;
        double best_aspect_diff = 0.0;
        boolean best_big_enough = false;
        boolean best_not_too_big = false;
        int best_size_count = 0;

        for (Camera.Size size: sizes) {
            int size_count = size.width * size.height;
            double aspect_diff = Math.abs(((float)size.height / (float)size.width) - ((float)preview_size.height / (float)preview_size.width));
            boolean big_enough = size_count > 1000000;
            boolean not_too_big = size_count < 4000000;
            boolean better_aspect_diff = aspect_diff < best_aspect_diff;
            boolean same_aspect_diff = better_aspect_diff || (Math.abs(aspect_diff - best_aspect_diff) < ASPECT_TOLERANCE);
            boolean better_big_enough = big_enough && !best_big_enough;
            boolean same_big_enough = better_big_enough || (big_enough == best_big_enough);
            boolean better_not_too_big = not_too_big && !best_not_too_big;
            boolean same_not_too_big = better_not_too_big || not_too_big == best_not_too_big;

            if ((best_size == null) ||
                    (better_aspect_diff && same_big_enough && same_not_too_big) ||
                    (same_aspect_diff && better_big_enough && same_not_too_big) ||
                    (same_aspect_diff && same_big_enough && better_not_too_big) ||
                    (same_aspect_diff && same_big_enough && same_not_too_big && size_count > best_size_count))
            {
                best_size = size;
                best_aspect_diff = aspect_diff;
                best_big_enough = big_enough;
                best_not_too_big = not_too_big;
                best_size_count = size_count;
            }
        }

        return best_size;
    }

    /**
     * Acts only with a camera, a sized view and a size different from the cached one. The preview
     * is stopped before new sizes are applied; the size is cached only after the preview restarts,
     * so a null parameters result leaves the next callback to retry.
     */
    private void setupParameters() {
        if (camera_handle != null) {
            int width = getWidth();
            int height = getHeight();

            if ((width != 0) && (height != 0)) {
                if ((width != cached_width) || (height != cached_height)) {
                    camera_handle.stopPreview();

                    Camera.Parameters params = camera_handle.getParameters();
                    if (params != null) {
                        // The view size passes through the same correctOrientation call that
                        // onLayout applies to the preview size.
                        Pair<Integer, Integer> oriented_size = camera_handle.correctOrientation(getContext(), width, height);

                        Camera.Size optimal_preview_size = getOptimalPreviewSize(params.getSupportedPreviewSizes(), oriented_size.first, oriented_size.second);
                        if (optimal_preview_size != null) {
                            params.setPreviewSize(optimal_preview_size.width, optimal_preview_size.height);
                        }

                        // Ranked against the preview size in the parameters, which is the camera's
                        // own when no optimal preview size was found.
                        Camera.Size optimal_picture_size = getOptimalPictureSize(params.getSupportedPictureSizes(), params.getPreviewSize());
                        if (optimal_picture_size != null) {
                            params.setPictureSize(optimal_picture_size.width, optimal_picture_size.height);
                        }

                        camera_handle.setParameters(params);
                        camera_handle.setPreviewDisplay(surface.getHolder());
                        camera_handle.startPreview();

                        cached_width = width;
                        cached_height = height;

                        // Lets onLayout rescale the child to the newly chosen preview ratio.
                        requestLayout();
                    }
                }
            }
        }
    }

}
