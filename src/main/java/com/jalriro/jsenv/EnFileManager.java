package com.jalriro.jsenv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.jalriro.en8.Thunk;
import com.jalriro.model.picture.Picture;

import de.cybezo.manager.KeyLockManager;
import de.cybezo.manager.KeyLockManagers;
import de.cybezo.manager.LockCallback;
import de.cybezo.manager.exception.KeyLockManagerException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Provides file management functionality not built into the platform.
 */
public class EnFileManager {
    final Context context;
    /**
     * Per-path locks wait up to 60 seconds; on timeout executeLocked throws and the callback is
     * disposed without being run.
     */
    final KeyLockManager manager = KeyLockManagers.newLock(60, TimeUnit.SECONDS);
    final String AUTHORITY;

    public EnFileManager(Context ctx) {
        this.context = ctx;
        this.AUTHORITY = context.getPackageName() + ".internal.fileprovider";
    }

    private static final String TAG = "EnFileManager";

    /**
     * Download the file located at a given URL to a file with a given name
     * within the package cache directory.
     *
     * @param uri          the URI to generate the file from
     * @param filename     the filename (within the cache directory) to store
     *                     the file as
     * @param callback     the callback to execute once the download is
     *                     complete, with the URI that the file is downloaded to
     */
    public void downloadFile(final String uri, String filename,
                             final Thunk callback) {
        final File file = new File(context.getCacheDir(), filename);
        Picture.threadpool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locking on the absolute path keeps two requests for the same filename from
                    // downloading into it at once; the second sees the file already exists and
                    // reuses it.
                    manager.executeLocked(file.getAbsolutePath(), new LockCallback() {
                        @Override
                        public void doInLock() {
                            // An existing cached file is returned without re-downloading, so a
                            // stale or partial file under this name is never refreshed here.
                            String path = file.exists() ? file.getAbsolutePath() : Picture.downloadFile(uri, file);

                            EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback,
                                     path == null ? null :
                                     Uri.fromFile(new File(path)).toString());

                            // Disposed after the call so each request's thunk is released exactly
                            // once on the success path.
                            EventLoop.disposeThunk(callback);
                        }
                    });
                } catch (KeyLockManagerException e) {
                    // could not run under the lock
                    EventLoop.disposeThunk(callback);
                }
            }
        });
    }

    /**
     * View the file with a given URI through an external app.
     *
     * @param uri      the file URI to view
     * @param content_type the type of the file to view
     * @return true if there was an app to handle the file
     */
    public boolean viewFile(String uri, String content_type) {
        if (uri == null) {
            Log.e(TAG, "null uri to view");
            return false;
        }

        File file;
        try {
            file = new File(new URI(uri));
        } catch (URISyntaxException e) {
            Log.e(TAG, "malformed uri", e);
            return false;
        }

        // can't use the file URI, need to convert
        Uri content_uri = FileProvider.getUriForFile(context, AUTHORITY,
                                                     file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(content_uri, content_type);

        PackageManager pkg_manager = context.getPackageManager();
        // Checking for a handler first avoids launching an intent nothing can receive; the catch
        // covers a handler vanishing in between.
        List<ResolveInfo> activities =
            pkg_manager.queryIntentActivities(intent,
                                              PackageManager.
                                              MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() != 0;
        if (isIntentSafe) {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no activity to handle file", e);
            }
        }

        return false;
    }

    public boolean shareFileViaEmail(String uri, String content_type, String subject) {
        if (uri == null) {
            Log.e(TAG, "null uri to share via email");
            return false;
        }

        File file;
        try {
            file = new File(new URI(uri));
        } catch (URISyntaxException e) {
            Log.e(TAG, "malformed uri", e);
            return false;
        }

        // can't use the file URI, need to convert
        Uri content_uri = FileProvider.getUriForFile(context, AUTHORITY,
                                                     file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The message/rfc822 type limits the chooser to email-style apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, content_uri);

        PackageManager pkg_manager = context.getPackageManager();
        List<ResolveInfo> activities =
                pkg_manager.queryIntentActivities(intent,
                                                  PackageManager.
                                                  MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() != 0;
        if (isIntentSafe) {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no activity to handle file", e);
            }
        }

        return false;
    }

    public void installPdfViewer() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.google.android." +
                                 "apps.pdfviewer"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity to handle store link", e);
        }
    }
}
