package com.jalriro.page.internal.pictureviewer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.jalriro.model.picture.bitmap.RefBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a ref-counted bitmap into a temp file on a background thread and reports the file
 * URI, or null on failure, to the callback on the UI thread.
 */
public class PictureCompressTask extends AsyncTask<Void, Void, String> {
    private static final String PREFIX = "compress-";
    private static final String TAG = "PictureCompressTask";
    final File cachedir;
    final RefBitmap bitmap;
    final FileFormat format;
    final OnPictureCompressDone callback;

    /**
     * @param bitmap   the image to compress
     * @param cachedir the directory to save to
     * @param format   the compress format
     * @param callback the callback that will receive the output path
     */
    public PictureCompressTask(RefBitmap bitmap, File cachedir, FileFormat format, OnPictureCompressDone callback) {
        // Holds a reference for the life of the task so the bitmap cannot be released while
        // doInBackground is still compressing it; onPostExecute or onCancelled gives it back.
        bitmap.increment();
        this.bitmap = bitmap;
        this.cachedir = cachedir;
        this.format = format;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        final File out;
        FileOutputStream fos;

        try {
            // createTempFile adds a unique part between the prefix and suffix, so repeated saves
            // into the same directory never overwrite each other.
            out = File.createTempFile(PREFIX, format.getSuffix(), cachedir);
        } catch (IOException e) {
            Log.e(TAG, "could not create temp file", e);
            return null;
        }

        fos = null;
        try {
            fos = new FileOutputStream(out);
            // Quality 100 is the highest setting; the PNG format ignores the quality argument.
            bitmap.getBitmap().compress(format.getCompressFormat(), 100, fos);
            return Uri.fromFile(out).toString();
        } catch (IOException e) {
            Log.e(TAG, "could not save rotated picture", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Releases the reference taken in the constructor. This runs only on normal completion,
        // not after cancel, since AsyncTask then calls onCancelled instead.
        bitmap.decrement();
        callback.onPictureCompressDone(s);
    }

    @Override
    protected void onCancelled() {
        // Runs after doInBackground returns, so the bitmap is no longer in use here.
        bitmap.decrement();
    }

    /**
     * The format to encode the image into
     */
    public enum FileFormat {
        JPG {
            @Override
            Bitmap.CompressFormat getCompressFormat() {
                return Bitmap.CompressFormat.JPEG;
            }

            @Override
            String getSuffix() {
                return ".jpg";
            }
        },

        PNG {
            @Override
            Bitmap.CompressFormat getCompressFormat() {
                return Bitmap.CompressFormat.PNG;
            }

            @Override
            String getSuffix() {
                return ".png";
            }
        };

        /**
         * The compressor's format and the temp file suffix come from the same constant, so the
         * file extension always matches its contents.
         */
        abstract Bitmap.CompressFormat getCompressFormat();

        abstract String getSuffix();
    }

    /**
     * Callback from picture compression
     */
    public interface OnPictureCompressDone {
        /**
         * @param path if not null the local file URI
         */
        public void onPictureCompressDone(String path);
    }
}
