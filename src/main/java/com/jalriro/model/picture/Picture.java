/*
 * Turns an image source, or the first frame of a local video, into a cached, reference-counted
 * bitmap. A Picture resolves a remote URI and an optional local path from JSON or strings.
 * getBitmap checks Memcache first. It then either extracts a video frame, or, under per-path locks
 * from one shared PathLocker, decodes an existing file or downloads to a deterministic cache file
 * and decodes that. Decoding applies EXIF rotation plus SampleSizeComputer sampling and
 * post-processing, and results reach the caller only through WithBitmap callbacks. download
 * fetches the file without decoding and resolves a Deferred with its path.
 */
package com.jalriro.model.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import com.jalriro.Jalriro;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.bitmap.DimensionedBitmap;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.model.picture.sample.SampleSizeComputer;
import com.jalriro.util.Deferred;
import com.jalriro.util.Hash;
import com.jalriro.util.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class Picture {
    private static final String TAG = "Picture";
    private static final String VIDEO_PREFIX = "video";
    private static final String PICTURE_PREFIX = "fullpicture";
    private static final String SUFFIX = ".jpg";
    /**
     * This is the maximum number of download attempts for one getBitmap miss.
     */
    private static final int RETRY = 5;
    private final URI uri;
    private final String local_path;
    private final String id;
    private final JSONObject json;
    private final String prefix;
    private static final int BUF_SIZE = 8192;
    public static final int SUBSAMPLE_MAX_EXPONENT = 5;
    public static final int SUBSAMPLE_BASE = 2;
    private final boolean is_video;

    public static ExecutorService threadpool = Jalriro.createThreadPool();
    /**
     * One locker is shared by all instances, so any two Pictures that resolve to the same file
     * path exclude each other.
     */
    private static PathLocker path_locker = new PathLocker();

    public static String downloadFile(String str_url, File output) {
        /* Returns the local path to the output file on success, null on failure */
        String local_path = null;
        InputStream input = null;
        FileOutputStream output_stream = null;
        // When network access is disabled, nothing is attempted and null is returned.
        if (EventLoop.network_access.isEnabled()) {
            try {
                URL url = new URL(str_url);
                URLConnection conn = url.openConnection();
                input = conn.getInputStream();
                output_stream = new FileOutputStream(output);
                // A failed copy leaves local_path null and the partial file is removed.
                IO.copy(input, output_stream, BUF_SIZE);
                local_path = output.getAbsolutePath();
            } catch (MalformedURLException e) {
                Log.e(TAG, "bad URL: " + str_url, e);
            } catch (IOException e) {
                Log.i(TAG, "could not open connection: " + str_url, e);
            } finally {
                if (input != null)
                    try { input.close(); } catch (IOException e) { }
                if (output_stream != null)
                    try { output_stream.close(); } catch (IOException e) { }
                if (local_path == null && output_stream != null)
                    output.delete();
            }
        }
        return local_path;
    }

    /**
     * Returns a bitmap rotated by the requested angle plus the file's EXIF orientation. It returns
     * null when the file is missing or when decoding or postProcess yields nothing. Other
     * IOExceptions and OutOfMemoryError propagate to the PathLocker handling around the caller.
     */
    private static DimensionedBitmap getBitmapFromPath(JSONObject json, String path, SampleSizeComputer sample, int rotation)
        throws IOException, OutOfMemoryError {
        ExifInterface exif_interface = new ExifInterface(path);
        int orientation = exif_interface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            rotation += 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            rotation += 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            rotation += 270;
            break;
        default:
            break;
        }
        // Normalizes into 0..359 for inputs down to -360. A request of 270 with EXIF 90 gives 360,
        // then 720 % 360 = 0. A request of -90 with normal orientation gives 270.
        rotation += 360;
        rotation %= 360;
        BitmapFactory.Options pass = new BitmapFactory.Options();
        FileInputStream file_input_stream = null;
        try {
            file_input_stream = new FileInputStream(path);
            // The first pass reads only the bounds. This records the full size and lets the sample
            // computer choose inSampleSize before any pixels are allocated.
            pass.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(file_input_stream.getFD(), null, pass);
            int full_width = pass.outWidth;
            int full_height = pass.outHeight;
            pass.inJustDecodeBounds = false;
            pass.inSampleSize = sample.compute(json, pass);
            Bitmap bm = BitmapFactory.decodeFileDescriptor(file_input_stream.getFD(), null, pass);
            if (bm == null)
                return null;

            bm = sample.postProcess(json, bm, rotation);
            if (bm == null)
                return null;

            // The undecoded full dimensions are kept alongside the bitmap, which may be
            // subsampled.
            return new DimensionedBitmap(bm, full_width, full_height);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found:"+path, e);
            return null;
        } finally {
            if (file_input_stream != null)
                file_input_stream.close();
        }
    }

    /**
     * Empties the whole memory cache on a background thread. Each entry loses only the cache's own
     * reference.
     */
    public static void lowMemory() {
        (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Memcache.evictAll();
                    return null;
                }
            }).execute();
    }

    public Picture(JSONObject json) {
        this(json, false);
    }

    /**
     * A null json gives an invalid Picture with every field null. Otherwise full_uri wins over
     * uri. optString returns an empty string for a missing uri, which is why the length is
     * checked.
     */
    public Picture(JSONObject json, boolean is_video) {
        this.is_video = is_video;
        this.json = json;
        if (json == null) {
            id = null;
            uri = null;
            local_path = null;
            prefix = null;
            Log.w(TAG, "null picture data");
        } else {
            id = json.optString("id", null);

            prefix = is_video ? VIDEO_PREFIX : PICTURE_PREFIX;

            URI tmp_uri = null;
            String tmp_local_path = null;
            try {
                String uri_str = json.optString("full_uri", json.optString("uri"));
                if (uri_str != null && uri_str.length() > 0) {
                    tmp_uri = new URI(uri_str);
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, "invalid uri", e);
            }
            try {
                if (json.has("local_uri")) {
                    URI local_uri = new URI(json.optString("local_uri"));
                    if (local_uri.getScheme() != null && local_uri.getScheme().equals("file"))
                        tmp_local_path = local_uri.getPath();
                    if (tmp_uri == null)
                        tmp_uri = local_uri;
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, "invalid local uri", e);
            }
            uri = tmp_uri;
            local_path = tmp_local_path;
        }
    }

    /**
     * A file-scheme string also sets local_path. Anything else is treated as remote with no id, so
     * the cache keys and file name derive from the URI.
     */
    public Picture(String str_uri) {
        is_video = false;
        id = null;
        json = null;
        prefix = PICTURE_PREFIX;
        URI tmp_uri = null;
        String tmp_local_path = null;
        try {
            tmp_uri = new URI(str_uri);
        } catch (URISyntaxException e) {
            Log.e(TAG, "invalid uri", e);
        }
        if (tmp_uri != null && tmp_uri.getScheme() != null && tmp_uri.getScheme().equals("file"))
            tmp_local_path = tmp_uri.getPath();
        uri = tmp_uri;
        local_path = tmp_local_path;
    }

    /**
     * When str_local_uri is null or fails to parse, local_path comes from the remote URI if that
     * is a file URI.
     */
    public Picture(String prefix, String id, String str_uri, String str_local_uri) {
        this.is_video = false;
        this.prefix = prefix;
        this.id = id;
        json = null;

        URI tmp_uri = null;
        URI tmp_local_uri = null;
        String tmp_local_path = null;
        if (str_uri != null) {
            try {
                tmp_uri = new URI(str_uri);
            } catch (URISyntaxException e) {
                Log.e(TAG, "invalid uri", e);
            }
        }
        if (str_local_uri != null) {
            try {
                tmp_local_uri = new URI(str_local_uri);
            } catch (URISyntaxException e) {
                Log.e(TAG, "invalid uri", e);
            }
        }
        if (tmp_local_uri == null)
            tmp_local_uri = tmp_uri;
        if (tmp_local_uri != null && tmp_local_uri.getScheme() != null && tmp_local_uri.getScheme().equals("file")) {
            tmp_local_path = tmp_local_uri.getPath();
        }
        uri = tmp_uri;
        local_path = tmp_local_path;
    }

    public static Picture fromJSON(JSONObject json) {
        return json == null ? null : new Picture(json);
    }

    /**
     * A nested frame object is treated as an ordinary picture. Otherwise the video record itself
     * is used, and getBitmap extracts its first frame. video_json must not be null.
     */
    public static Picture fromVideo(JSONObject video_json) {
        JSONObject frame = video_json.optJSONObject("frame");
        return frame != null? new Picture(frame) : new Picture(video_json, true);
    }

    public boolean isValid() {
        return uri != null;
    }

    /**
     * For example, prefix fullpicture, id 42, rotation 90 and a sample key S give
     * "fullpicture:42:S:rotation:90", so each sampling and rotation is cached separately.
     */
    private String getMemcacheKey(SampleSizeComputer sample, int rotation) {
        String key = getKey();
        if (sample != null)
            key = key + ":" + sample.getKey();
        key += ":rotation:" + rotation;
        return key;
    }

    public boolean isBitmapCached(SampleSizeComputer sample, int rotation) {
        RefBitmap rbm = isValid() ? Memcache.get(getMemcacheKey(sample, rotation)) : null;
        // Memcache.get takes a reference for the caller, which a check alone gives back.
        if (rbm != null)
            rbm.decrement();
        return rbm != null;
    }

    /**
     * Hands with_bitmap either null or a RefBitmap that carries a reference the caller must
     * release. Null covers an invalid Picture, a missing or unprocessable frame, a failed decode
     * and a failed download. Errors in locked work arrive through onIOException,
     * onOutOfMemoryError, onLockInterrupted or onLockTimeout instead.
     */
    @SuppressLint("NewApi")
    public void getBitmap(final Context context, final SampleSizeComputer sample, final int rotation, final WithBitmap with_bitmap) {
        if (uri == null) {
            with_bitmap.withBitmap(null);
            return;
        }

        final String key = getMemcacheKey(sample, rotation);

        RefBitmap rbm = Memcache.get(key);
        // Each caller gets its own reference, taken by Memcache.get, and must release it when
        // done.
        if (rbm != null) {
            with_bitmap.withBitmap(rbm);
            return;
        }

        if (is_video) {
            // Frames are read only from a local file, so a video without local_path yields null.
            if (local_path == null) {
                Log.e(TAG, "requested video thumbnail with non local uri: " + (json == null ? "null" : json.toString()));
                with_bitmap.withBitmap(null);
                return;
            }

            MediaMetadataRetriever metadata = new MediaMetadataRetriever();
            metadata.setDataSource(local_path);
            try {
                // Takes the first sync frame at or after time zero. EXIF orientation plays no part
                // here; only the requested rotation goes to postProcess.
                Bitmap bitmap = metadata.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                if (bitmap == null) {
                    with_bitmap.withBitmap(null);
                    return;
                }
                int full_width = bitmap.getWidth();
                int full_height = bitmap.getHeight();
                bitmap = sample.postProcess(json, bitmap, rotation);
                if (bitmap == null) {
                    with_bitmap.withBitmap(null);
                    return;
                }
                DimensionedBitmap bm = new DimensionedBitmap(bitmap, full_width, full_height);
                with_bitmap.withBitmap(Memcache.put(key, bm));
            } catch (OutOfMemoryError e) {
                with_bitmap.onOutOfMemoryError(e);
                return;
            }
            return;
        }

        final File picturefile = getLocalFile(context);

        // Locks the file that may already hold the picture: its explicit local path, or else the
        // deterministic cache file.
        path_locker.execute(picturefile, with_bitmap, new PathLocker.WithLock() {
                @Override
                public void withLock() throws IOException, OutOfMemoryError {
                    if (picturefile.exists()) {
                        DimensionedBitmap bm = getBitmapFromPath(json, picturefile.getPath(), sample, rotation);
                        if (bm != null) {
                            // The file's modification time is refreshed on each successful read
                            // from disk.
                            picturefile.setLastModified(Calendar.getInstance().getTimeInMillis());
                            with_bitmap.withBitmap(Memcache.put(key, bm));
                            return;
                        } else if (id == null) {
                            Log.e(TAG, "corrupt picture file: " + picturefile.getPath());
                            with_bitmap.withBitmap(null);
                            return;
                        }
                    }
                    final File deterministic_file = getDeterministicLocalFile(context);
                    // This nested lock is on the download target. Concurrent misses for the same
                    // picture therefore wait here, and later ones find the file already present
                    // instead of downloading again.
                    path_locker.execute(deterministic_file, with_bitmap, new PathLocker.WithLock() {
                            @Override
                            public void withLock() throws IOException, OutOfMemoryError {
                                String path = null;
                                if (deterministic_file.exists())
                                    path = deterministic_file.getPath();
                                // Makes at most RETRY = 5 attempts. It stops once a path comes
                                // back or the thread is interrupted, and an interrupt yields null.
                                for (int i = 0;
                                     i < RETRY && path == null;
                                     i++) {
                                    if (Thread.currentThread().isInterrupted()) {
                                        with_bitmap.withBitmap(null);
                                        return;
                                    }
                                    path = downloadFile(uri.toString(), deterministic_file);
                                }
                                // The file is checked again because downloadFile deletes a
                                // partially written output.
                                if (path != null && deterministic_file.exists()) {
                                    DimensionedBitmap bm = getBitmapFromPath(json, path, sample, rotation);
                                    if (bm != null) {
                                        with_bitmap.withBitmap(Memcache.put(key, bm));
                                    } else {
                                        Log.e(TAG, "could not decode picture: " + path);
                                        /* Try to only delete from the cache!
                                         * for a temporary file, leave it untouched */
                                        boolean cached_file = path.startsWith(context.getCacheDir().getAbsolutePath());
                                        // Deleting the broken file from the cache directory lets
                                        // the next request download it afresh. A file-scheme URI
                                        // pointing elsewhere makes this path fall outside the
                                        // cache, so that file is kept.
                                        if (cached_file)
                                            deterministic_file.delete();
                                        with_bitmap.withBitmap(null);
                                    }
                                } else {
                                    Log.e(TAG, "could not download picture");
                                    with_bitmap.withBitmap(null);
                                }
                            }
                        });
                }
            });
    }

    /**
     * An invalid Picture gives an already resolved Deferred holding null, and an existing local
     * file gives one holding its path. Otherwise the download runs under the path lock, and the
     * Deferred resolves with the absolute path, or null on failure.
     */
    public Deferred<String> download(final Context context) {
        if (uri == null)
            return Deferred.pure(null);

        /* Look for a local file with a name that is not necessarily deterministic */
        File local_file = getLocalFile(context);
        if (local_file.exists())
            return Deferred.pure(local_file.getAbsolutePath());

        /* Download the file now */
        final File file = getDeterministicLocalFile(context);
        Deferred defer = new Deferred<String>();
        final Deferred<String> deferred = defer;
        path_locker.execute(file, null, new PathLocker.WithLock() {
                @Override public void withLock()
                    throws IOException, OutOfMemoryError {
                    deferred.resolve(downloadFile(uri.toString(), file));
                }
            });
        return defer;
    }

    /**
     * An explicit local path takes precedence. The returned file may not exist yet.
     */
    public File getLocalFile(Context context) {
        if (local_path != null)
            return new File(local_path);

        return getDeterministicLocalFile(context);
    }

    /**
     * A remote picture with prefix fullpicture and id 42 maps to cacheDir/fullpicture-42.jpg.
     * Without an id, the SHA-256 of the URI string replaces 42. A file URI maps to its own path.
     * uri must be non-null.
     */
    private File getDeterministicLocalFile(Context context) {
        File file;
        if (isLocal())
            file = new File(uri.getPath());
        else {
            String key = (id != null) ? id : Hash.sha256(uri.toString());
            file = new File(context.getCacheDir(),
                            prefix + "-" + key + SUFFIX);
        }
        return file;
    }
    private boolean isLocal() {
        // Returns false for a URI that has no scheme.
        return "file".equals(uri.getScheme());
    }

    /**
     * Returns null unless both tap_x and tap_y are present and non-null. optInt yields 0 for a
     * value that is not numeric.
     */
    public Point getTapPoint() {
        if (json == null
            || json.isNull("tap_x")
            || json.isNull("tap_y"))
            return null;

        return new Point(json.optInt("tap_x"),
                         json.optInt("tap_y"));
    }

    /**
     * This is the identity used in cache keys: the id when present, otherwise the full URI string.
     * The prefix keeps a picture and a video frame with the same id apart.
     */
    private String getKey() {
        return prefix + ":" + (id != null ? id : uri.toString());

    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Picture(");
        if (id != null)
            str.append("id=").append(id);
        else
            str.append("uri=").append(uri);
        str.append(')');
        return str.toString();
    }
}
