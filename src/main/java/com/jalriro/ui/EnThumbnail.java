/*
 * Shows a Picture's bitmap in a full-size ImageView and loads it off the UI thread once the view
 * has a non-zero size. A change of picture, scale, placeholder or size goes through update. update
 * drops the current Task token, cancels its Future and, if there is a picture, submits a new Task
 * to Picture.threadpool. The Task asks the Picture for a bitmap through a sampler built from the
 * view size, then posts the result through EventLoop.runOnUiThread to setImageBitmap.
 * setImageBitmap refuses results from any Task that is no longer the current token. The view holds
 * one RefBitmap at a time and calls decrement on each one it replaces, drops or refuses.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.WithBitmap;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.model.picture.sample.DimensionSampleSizeComputer;
import com.jalriro.model.picture.sample.FitDimensionSampleSizeComputer;
import com.jalriro.model.picture.sample.SampleSizeComputer;

import de.cybezo.manager.exception.KeyLockManagerInterruptedException;
import de.cybezo.manager.exception.KeyLockManagerTimeoutException;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * A picture thumbnail.
 */
public class EnThumbnail extends FrameLayout {

    /**
     * Fills the whole frame, centred, and is the only child this layout adds.
     */
    private ImageView image;
    /**
     * The bitmap now shown in image, or null; this view holds one reference to it and decrements
     * it whenever the bitmap is replaced or cleared.
     */
    private RefBitmap bitmap = null;

    /**
     * Last size from onSizeChanged; while either value is 0, update starts no load.
     */
    private int height = 0;
    /**
     * Resource id shown when there is no picture; it stays 0 unless the styled attribute or
     * setPlaceholder sets it.
     */
    private int placeholder;
    private Picture picture = null;
    private int width = 0;

    /**
     * Picks both the sampler built for each Task and the ImageView scale type used once a bitmap
     * arrives.
     */
    private ThumbnailScale scale = ThumbnailScale.cover;

    /** Background task for loading the thumbnail image. It is used as token. */
    private Task task_token = null;

    /**
     * The :java:`Future` object linked to the background thread.
     */
    private Future<?> task_future = null;

    public EnThumbnail(Context context) {
        super(context);
        this.image = new ImageView(context);
        this.image.setLayoutParams(new FrameLayout.LayoutParams(-1,-1,Gravity.CENTER));
        this.addView(this.image);
        // Starts with an empty image; nothing loads until a picture is set and a size is known.
        this.showLoading();
    }
    public EnThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.image = new ImageView(context);
        this.image.setLayoutParams(new FrameLayout.LayoutParams(-1,-1,Gravity.CENTER));
        this.addView(this.image);
        TypedArray a = this.getContext().obtainStyledAttributes(
                attrs,
                R.styleable.EnThumbnail
        );
        // Index 0 of the EnThumbnail styleable is read as the placeholder resource, with 0 as the
        // default.
        this.placeholder = a.getResourceId(0, 0);
        a.recycle();
        this.showLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the token cleared, setImageBitmap drops any result the running Task has already
        // posted.
        if (this.task_token != null) {
            this.task_token = null;
        }
        if (this.task_future != null) {
            // cancel(true) interrupts the worker, and Task.getBitmap checks the interrupt flag
            // before it loads.
            this.task_future.cancel(true);
            this.task_future = null;
        }
        // The ImageView lets go of the bitmap before that bitmap's reference is decremented.
        this.image.setImageBitmap(null);
        if (bitmap != null) {
            this.bitmap.decrement();
            this.bitmap = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Reloads after a detach cancelled the load and released the bitmap; update still needs a
        // known size.
        super.onAttachedToWindow();
        this.update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // The sampler is built from width and height, so a new size starts a fresh load.
        this.update();
    }

    /**
     * Done from the main thread after the bitmap has been computed. This is a
     * callback from :java:`EnThumbnail.Task`, which needs to set a private variable
     * to be checked.
     */
    public void setImageBitmap(Task loader, RefBitmap rbm, boolean should_animate) {
        // Identity check against the current token: a bitmap from a superseded or cancelled Task
        // has its reference released and is never shown.
        if (loader != this.task_token) {
            if (rbm != null) {
                rbm.decrement();
            }
            return;
        }
        if (rbm != null) {
            showBitmap(rbm, should_animate);
        } else {
            // A null bitmap means the Task gave up after an interrupt, an error or five
            // out-of-memory retries.
            showPlaceholder();
        }
    }

    /**
     * Associate a Picture with this view.
     *
     * Since the rendering of a picture is asynchronous, there is absolutely no
     * guarantee that the picture thumbnail will be correct by the time the
     * picture gets changed.
     */
    public void setPicture(Picture picture) {
        this.setPicture(picture, ThumbnailScale.cover);
    }

    /**
     * Associate a Picture with this view.
     *
     * Since the rendering of a picture is asynchronous, there is absolutely no
     * guarantee that the picture thumbnail will be correct by the time the
     * picture gets changed.
     */
    public void setPicture(Picture pic, ThumbnailScale sc) {
        if (this.task_token != null) {
            this.task_token = null;
        }
        if (this.task_future != null) {
            this.task_future.cancel(true);
            this.task_future = null;
        }
        // If no size is known yet, update does nothing and onSizeChanged starts the load later.
        this.picture = pic;
        this.scale = sc;
        this.update();
    }

    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        this.update();
    }

    private void showBitmap(RefBitmap rbm, boolean should_animate) {
        // The new bitmap is installed before the old reference is decremented, so the ImageView
        // never holds a bitmap this view has already released.
        final RefBitmap old_bitmap = this.bitmap;
        this.bitmap = rbm;
        this.image.setImageBitmap(rbm.getBitmap());
        this.image.setScaleType(this.scale.getScaleType());
        if (old_bitmap != null) {
            old_bitmap.decrement();
        }
        if (should_animate) {
            // Only bitmaps that had to be loaded fade in; a Task whose bitmap was cached when it
            // was built passes false.
            this.image.startAnimation(Jalriro.fadeInAnimation());
        }
    }

    private void showPlaceholder() {
        this.image.setImageBitmap(null);

        if (this.bitmap != null) {
            this.bitmap.decrement();
        }
        this.bitmap = null;

        // A non-null picture that reports isValid gets placeholder_nonetwork; a null or invalid
        // picture gets the configured placeholder.
        this.image.setImageResource(
                this.picture!=null &&
                this.picture.isValid()
                ? R.drawable.placeholder_nonetwork
                : this.placeholder
        );

        // Some placeholder images are too big for our tastes
        this.image.setScaleType(ImageView.ScaleType.CENTER);
    }

    private void showLoading() {
        this.image.setImageBitmap(null);
        if (this.bitmap != null) {
            this.bitmap.decrement();
        }
        this.bitmap = null;
    }

    private void update() {
        // Before the first layout the size is 0, so setPicture only stores the picture here.
        if (this.width == 0 || this.height == 0) {
            return;
        }
        if (this.task_token != null) {
            this.task_token = null;
        }
        if (this.task_future != null) {
            this.task_future.cancel(true);
            this.task_future = null;
        }
        if (this.picture != null) {
            // A new sampler for each Task, because the out-of-memory handler doubles its subsample
            // and that must not carry over into later loads.
            this.task_token = new Task(
                    this,
                    this.scale.createSampler(this.width, this.height),
                    this.picture
            );
            this.task_future = Picture.threadpool.submit(this.task_token);
        } else {
            // With no picture there is nothing to load, so the placeholder is shown at once.
            this.showPlaceholder();
        }
    }

    /**
     * Loads one thumbnail on a pool thread; the Task object itself is the token that
     * setImageBitmap compares.
     */
    public static class Task implements Runnable {
        private static final String TAG = "EnThumbnail.Task";
        private EnThumbnail view;
        SampleSizeComputer sampler;
        private Picture picture;
        /**
         * Fixed in the constructor and sent with every result, so only bitmaps that had to be
         * loaded are animated.
         */
        boolean should_animate;
        public Task(EnThumbnail view, SampleSizeComputer sampler, Picture picture) {
            this.view = view;
            this.sampler = sampler;
            this.picture = picture;
            // Only animate (and clear the view) when the bitmap has to be loaded first.
            this.should_animate = !picture.isBitmapCached(sampler, 0);
            // Runs on the thread that called update, before the Task is submitted, so the old
            // image is cleared while the load runs.
            if (this.should_animate) {
                view.showLoading();
            }
        }

        private void getBitmap(final int retry_count) {
            // Gives up once the thread is interrupted or retry_count reaches 5; the error
            // callbacks pass 5 on purpose to take this branch, and the posted null shows the
            // placeholder.
            if (Thread.currentThread().isInterrupted() || retry_count >= 5) {
                EventLoop.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Task.this.view.setImageBitmap(Task.this, null, Task.this.should_animate);
                    }
                });
                return;
            }

            // Callbacks from Picture.getBitmap; each result is posted to the UI thread instead of
            // touching the view from the worker.
            final WithBitmap with = new WithBitmap() {
                @Override
                public void withBitmap(final RefBitmap rbm) {
                    EventLoop.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Task.this.view.setImageBitmap(Task.this, rbm, Task.this.should_animate);
                        }
                    });
                }
                @Override
                public void onIOException(IOException ex) {
                    Log.i(TAG, "IO error", ex);
                    Task.this.getBitmap(5);
                }
                @Override
                public void onOutOfMemoryError(OutOfMemoryError err) {
                    Picture.lowMemory();
                    // Halves the resolution and retries: loads run at retry counts 0 to 4, so the
                    // fifth load uses 16 times the starting subsample, and a fifth out-of-memory
                    // error gives up.
                    Task.this.sampler.setSubsample(Task.this.sampler.getSubsample()*2);
                    Task.this.getBitmap(retry_count+1);
                }
                @Override
                public void onLockInterrupted(KeyLockManagerInterruptedException ex) {
                    Task.this.getBitmap(5);
                }
                @Override
                public void onLockTimeout(KeyLockManagerTimeoutException ex) {
                    Log.i(TAG, "Lock timed out", ex);
                    Task.this.getBitmap(5);
                }
            };

            // Uses the same sampler and the same 0 argument as the isBitmapCached check in the
            // constructor.
            this.picture.getBitmap(
                    this.view.getContext(),
                    this.sampler,
                    0,
                    with
            );
        }

        @Override
        public void run() {
            this.getBitmap(0);
        }
    }

    /**
     * Pairs a sample-size computer for the Task with the matching ImageView scale type: cover
     * crops to fill with CENTER_CROP, and contain fits inside with CENTER_INSIDE.
     */
    public enum ThumbnailScale {
        cover {
            @Override
            SampleSizeComputer createSampler(int width, int height) {
                return new DimensionSampleSizeComputer(width, height);
            }

            @Override
            ImageView.ScaleType getScaleType() {
                return ImageView.ScaleType.CENTER_CROP;
            }
        },
        contain {
            @Override
            SampleSizeComputer createSampler(int width, int height) {
                return new FitDimensionSampleSizeComputer(width, height);
            }

            @Override
            ImageView.ScaleType getScaleType() {
                return ImageView.ScaleType.CENTER_INSIDE;
            }
        };

        abstract SampleSizeComputer createSampler(int width, int height);
        abstract ImageView.ScaleType getScaleType();
    }
}
