/*
 * Loads a Picture's bitmap off the UI thread at a given rotation, retrying on out-of-memory with
 * coarser subsampling, and hands the result, or null after giving up, to the callback on the UI
 * thread. Callers submit it to Picture.threadpool and keep the Future, so cancel(true) can
 * interrupt it and the next check then delivers null. Loader wraps the same task for pages that
 * show one picture: it owns at most one RefBitmap reference and reports EMPTY, LOADING, LOADED or
 * ERROR to its listener.
 */
package com.jalriro.page.internal.pictureviewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.WithBitmap;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.model.picture.sample.SampleSizeComputer;

import de.cybezo.manager.exception.KeyLockManagerInterruptedException;
import de.cybezo.manager.exception.KeyLockManagerTimeoutException;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * the task that loads the picture(s) for the viewer and compressor, including rotation
 */
public class PictureViewerTask implements Runnable {
    private static final String TAG = "PictureViewerTask";

    public interface OnPictureViewerDone {
        public void onPictureViewerDone(RefBitmap bitmap);
    }

    /**
     * One sampler per task, so subsample doubling from out-of-memory retries affects only this
     * load.
     */
    final SampleSizeComputer sampler = new SampleSizeComputer();

    private Context context;
    private Picture picture;
    private int rotation;
    private OnPictureViewerDone callback;

    public PictureViewerTask(Context context, Picture picture, int rotation, OnPictureViewerDone callback) {
        this.context = context;
        this.picture = picture;
        this.rotation = rotation;
        this.callback = callback;
    }

    @Override
    public void run() {
        getBitmap(0);
    }

    /**
     * to help with recursion
     *
     * @param retry_count the number of times this has been called
     */
    private void getBitmap(final int retry_count) {
        // Allows up to five attempts (retry_count 0 to 4). The other error handlers pass 5 to skip
        // straight to the null result, and an interrupt from Future.cancel(true) does the same.
        if (!Thread.currentThread().isInterrupted() && retry_count < 5) {
            // the done callback is run on the UI thread,
            // so the receiver can decrement the bitmap with no threading fears
            picture.getBitmap(context, sampler, rotation, new WithBitmap() {
                @Override
                public void withBitmap(final RefBitmap rbm) {
                    // Posting to the UI thread lets the receiver swap and release bitmaps without
                    // synchronization.
                    EventLoop.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPictureViewerDone(rbm);
                        }
                    });
                }

                @Override
                public void onIOException(IOException e) {
                    // give up
                    Log.i(TAG, "IO error", e);
                    getBitmap(5);
                }

                @Override
                public void onOutOfMemoryError(OutOfMemoryError e) {
                    // we're going to try again!
                    // GC time!
                    Picture.lowMemory();
                    // Doubles the subsample factor before retrying, so each retry decodes a
                    // smaller image; for example, a factor of 2 becomes 4. A fifth failure calls
                    // getBitmap(5), which delivers null.
                    sampler.setSubsample(sampler.getSubsample() * 2);
                    getBitmap(retry_count + 1);
                }

                @Override
                public void onLockInterrupted(KeyLockManagerInterruptedException e) {
                    getBitmap(5);
                }

                @Override
                public void onLockTimeout(KeyLockManagerTimeoutException e) {
                    Log.i(TAG, "Lock timed out", e);
                    getBitmap(5);
                }
            });
        } else {// just set it to be nothing
            EventLoop.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureViewerDone(null);
                }
            });
        }
    }

    /**
     * The callback when our loader changes state
     */
    public static interface OnLoaderStateChange {
        public void onLoaderStateState(Loader loader, LoaderState state);
    }

    /**
     * the state of our loader
     */
    public static enum LoaderState {
        EMPTY,
        LOADING,
        LOADED,
        ERROR
    }

    /**
     * loads the picture for a page and tracks its loading state
     */
    public static class Loader {
        final OnLoaderStateChange callback;
        LoaderState state = LoaderState.EMPTY;
        Future<?> future;
        /**
         * The one reference the loader owns; nukeExisting releases it.
         */
        RefBitmap bitmap;
        Picture picture;

        public Loader(OnLoaderStateChange callback) {
            this.callback = callback;
        }

        /**
         * kills any computation on bitmap
         */
        void nukeExisting() {
            // Interrupting the future makes the task deliver null; its callback then sees the
            // picture has changed or accepts it as an error.
            if (future != null) {
                future.cancel(true);
                future = null;
            }
            if (bitmap != null) {
                bitmap.decrement();
                bitmap = null;
            }
        }

        public void makeEmpty() {
            nukeExisting();
            picture = null;
            setState(LoaderState.EMPTY);
        }

        /**
         * Sets the picture up and starts loading it
         */
        public void setPicture(@NonNull Context context, int rotation, @Nullable final Picture load_pic) {
            nukeExisting();

            // Null or invalid pictures never start a task and go straight to EMPTY.
            if (load_pic == null || !load_pic.isValid()) {
                picture = null;
                setState(LoaderState.EMPTY);
            } else {
                picture = load_pic;
                setState(LoaderState.LOADING);

                // TODO: handle rotated versions of the image
                future = Picture.threadpool.submit(new PictureViewerTask(context, load_pic, 0, new OnPictureViewerDone() {
                    @Override
                    public void onPictureViewerDone(final RefBitmap passed_bitmap) {
                        // The identity check discards results for a picture that was replaced
                        // after the task was submitted, releasing that reference so it is not held
                        // by anyone.
                        if (load_pic != picture) {
                            if (passed_bitmap != null) {
                                passed_bitmap.decrement();// stale result
                            }
                        } else {
                            future = null;
                            if (bitmap != null) {
                                bitmap.decrement();
                                bitmap = null;
                            }
                            // A null result means the task gave up after retries, an I/O or lock
                            // error, or an interrupt, and is reported as ERROR.
                            if (passed_bitmap == null) {
                                bitmap = null;
                                setState(LoaderState.ERROR);
                                return;
                            }
                            bitmap = passed_bitmap;
                            setState(LoaderState.LOADED);
                        }
                    }
                }));
            }
        }

        /**
         * The listener hears every call, including a repeat of the same state.
         */
        void setState(LoaderState state) {
            this.state = state;
            callback.onLoaderStateState(this, state);
        }

        /**
         * Returns the held bitmap without taking a reference; the caller does not own it, and the
         * loader releases it on the next setPicture or makeEmpty.
         */
        public RefBitmap getBitmap() {
            return bitmap;
        }

        public LoaderState getState() {
            return state;
        }
    }
}
