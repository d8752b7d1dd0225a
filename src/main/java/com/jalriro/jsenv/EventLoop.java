/*
 * Hosts one script runtime and a single-threaded scheduler that runs script work: creating the
 * runtime, running assets and scripts, timers, intervals, and invoking or disposing thunks. create
 * keeps one process-wide instance, and the static helpers do nothing once dispose has set that
 * instance to null. Timeouts and intervals hand out numeric keys from TicketProvider, and each
 * scheduled run checks that its key is still live before invoking. The constructor queues runtime
 * setup first and the extractor load second, so any task queued later without delay runs after
 * both. The constructor works out the language and package version strings on the calling thread.
 */
package com.jalriro.jsenv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jalriro.Jalriro;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.en8.Thunk;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.JalriroError;
import com.jalriro.util.TicketProvider;
import com.snappydb.SnappydbException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLoop {
    public final static boolean DEBUG_MODE = false;

    private static final int DEBUG_PROCESS_DELAY = 500;
    public static final String JALRIRO_PLATFORM = "android";
    public static final String DEVICE_OS = Build.VERSION.RELEASE;
    public static final String JALRIRO_DEVICE = Build.MODEL;
    public final static Class<?> ZipFile = com.jalriro.jsenv.ZipFile.class;
    public final static Class<?> ChangeStreaming = com.jalriro.jsenv.ChangeStreaming.class;

    private final static String DEFAULT_LANGUAGE = "en";
    /**
     * Filled by the static block below; the constructor replaces any other default-locale language
     * with DEFAULT_LANGUAGE.
     */
    private final static HashSet<String> SUPPORTED_LANGUAGES = new HashSet<String>();
    public final String jalriro_language;
    private final static String TAG = "jsenv.EventLoop";
    public String jalriro_server;
    public String user_token;
    public final String PACKAGE_VERSION;
    public final static String buildDir = "/home/builder/jalriro/android/app/src/androidClaimsRelease/assets";

    /**
     * Static, so it is shared by every instance; each constructor call hands it the new activity
     * as its context.
     */
    public final static NetworkAccessManager network_access = new NetworkAccessManager();

    public final JalriroRandom JalriroRandom;

    /**
     * Set by create and set to null by dispose; every static helper checks it and does nothing
     * while it is null.
     */
    private static EventLoop instance = null;

    /**
     * Assigned by the second constructor task on the executor thread, so it stays null until that
     * task runs, and also if the asset cannot be read.
     */
    public static String PRICE_EXTRACTOR_JS;
    public final Console console;
    public final LocalStorage localStorage;
    public final Page Page;
    public final EnFileManager EnFileManager;
    private final Jalriro activity;
    private final ScheduledThreadPoolExecutor executor;
    private final DollarSign $;
    /**
     * Stores only placeholder values; a key's presence alone decides whether a pending timeout
     * still fires.
     */
    private TicketProvider<TicketProvider.NullTicket> timeouts;
    private TicketProvider<Thunk> intervals;
    /**
     * Maps each interval key to its repeating future, so clearInterval can cancel the task and not
     * only invalidate its ticket.
     */
    private LongSparseArray<ScheduledFuture<?>> interval_futures;
    private com.jalriro.en8.Runtime runtime;
    private Handler ui_handler;
    /**
     * Set on the caller's thread when an EXCLUSIVE thunk is queued, and cleared on the executor
     * thread just before that thunk runs.
     */
    private boolean exclusive_thunk_running = false;

    static {
        SUPPORTED_LANGUAGES.add("en");
        SUPPORTED_LANGUAGES.add("fr");
    }

    /**
     * Later calls return the existing instance and ignore their activity argument.
     */
    public static EventLoop create(Jalriro activity) throws SnappydbException {
        if (instance == null) {
            instance = new EventLoop(activity);
        }
        return instance;
    }

    private EventLoop(final Jalriro activity) throws SnappydbException {
        final EventLoop loop = this;

        this.activity = activity;
        // The no-argument Handler binds to the looper of the constructing thread, so runOnUiThread
        // reaches the UI thread only if create is called from it.
        this.ui_handler = new Handler();
        this.timeouts = new TicketProvider<TicketProvider.NullTicket>();
        this.intervals = new TicketProvider<Thunk>();
        this.interval_futures = new LongSparseArray<ScheduledFuture<?>>();
        this.console = new Console();
        this.$ = new DollarSign(activity);
        this.localStorage = new LocalStorage(activity);

        this.Page = new Page(activity);
        this.EnFileManager = new EnFileManager(activity);
        this.JalriroRandom = new JalriroRandom();

        network_access.setContext(activity);
        // For example, a default locale of "de" is not in SUPPORTED_LANGUAGES and becomes "en";
        // "fr" is kept.
        String langauge = Locale.getDefault().getLanguage();
        if (SUPPORTED_LANGUAGES.contains(langauge) == false) {
            langauge = DEFAULT_LANGUAGE;
        }
        jalriro_language = langauge;

        // With one worker thread, queued tasks run one at a time, and immediate tasks run in the
        // order they were submitted.
        this.executor = new ScheduledThreadPoolExecutor(1);

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                loop.runtime = new com.jalriro.en8.Runtime(loop, false);
                // Makes the global object reachable as window before any other script runs.
                loop.runtime.runScript(null, "(function(root){root.window=root})(this)");
                loop.console.setRuntime(loop.runtime);
            }
        });

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream stream = activity.getAssets().open("js/extractor.js");
                    final int len = stream.available();
                    // The file bytes are copied after an 11-byte "javascript:" prefix; for a
                    // 100-byte file the buffer holds 111 bytes, and the read starts at offset 11.
                    byte[] prefix = "javascript:".getBytes(Charset.forName("UTF-8"));
                    byte[] buffer = new byte[len+prefix.length];
                    for (int i = 0; i < prefix.length; i += 1) {
                        buffer[i] = prefix[i];
                    }
                    stream.read(buffer, prefix.length, len);
                    stream.close();
                    PRICE_EXTRACTOR_JS = new String(buffer, Charset.forName("UTF-8"));
                } catch (IOException e) {
                    Log.e(TAG, "cannot read extractor.js", e);
                }

            }
        });

        // The lookup uses the app's own package name; on failure the error is reported as nonfatal
        // and the version falls back below.
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            JalriroError.nonfatal(TAG, e.getMessage(), e);
        }

        if (info != null) {
            // Produces the version name, then " r", then the version code.
            PACKAGE_VERSION = String.format("%s r%d", info.versionName, info.versionCode);
        } else {
            PACKAGE_VERSION = "unknown";
        }
    }

    /**
     * A null duration means 0 ms. When the task fires it invokes the thunk only if its key is
     * still live, then invalidates the key and disposes the thunk whether or not it ran.
     */
    public Long setTimeout(final Thunk thunk, final Long duration) {
        final long key = timeouts.issue(TicketProvider.NULL);
        this.executor.schedule(new Runnable() {
            @Override
            public void run() {
                if (timeouts.value(key) != null) {
                    thunk.invoke(runtime);
                }
                timeouts.invalidate(key);
                thunk.dispose(runtime);
            }
        }, (duration != null) ? duration : 0, TimeUnit.MILLISECONDS);
        return Long.valueOf(key);
    }

    /**
     * Only invalidates the key: the scheduled task still fires later, skips the invoke, and
     * disposes the thunk. A null handle is ignored.
     */
    public void clearTimeout(Long handle) {
        if (handle != null) {
            timeouts.invalidate(handle.longValue());
        }
    }

    /**
     * The first run is immediate. The period is clamped to at least 1 ms, because
     * scheduleAtFixedRate rejects a period of zero or less; a null or 0 duration becomes 1 ms.
     */
    public Long setInterval(final Thunk thunk, final Long duration) {
        final long key = intervals.issue(thunk);
        ScheduledFuture<?> future = this.executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The thunk is looked up on every run, so a run that begins after the key is
                // invalidated does nothing, even before the future is cancelled.
                Thunk t = intervals.value(key);
                if (t != null) {
                    t.invoke(runtime);
                }
            }
        }, 0, Math.max(1L, (duration != null) ? duration : 0), TimeUnit.MILLISECONDS);
        interval_futures.append(key, future);
        return Long.valueOf(key);
    }

    public void clearInterval(Long handle) {
        // invalidate returns the thunk stored under the key. Here it is disposed on the calling
        // thread.
        Thunk thunk = intervals.invalidate(handle.longValue());
        if (thunk != null) {
            thunk.dispose(runtime);
        }

        // Keep our own map of futures so the repeating task itself can be
        // cancelled, not only its ticket invalidated.
        ScheduledFuture<?> future = interval_futures.get(handle.longValue());
        if (future != null) {
            // Passing false lets a run already in progress finish instead of interrupting it.
            future.cancel(false);
            interval_futures.remove(handle.longValue());
        }
    }

    /**
     * Clears the singleton first so the static helpers stop queuing work, then queues teardown
     * behind all ready tasks, drops still-delayed ones, and blocks until the executor drains.
     */
    public void dispose() {
        instance = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The policy is set inside this final task so that delayed timeouts are dropped at
                // shutdown. By default the executor also stops periodic tasks at shutdown, which
                // ends intervals.
                executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
                runtime.dispose();
                localStorage.close();
            }
        });
        executor.shutdown();
        try {
            while (!executor.awaitTermination(10L, java.util.concurrent.TimeUnit.SECONDS)) ;
        } catch (InterruptedException e) {
        }
    }

    public Boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return (network != null) && network.isConnected();
    }

    /**
     * After dispose has shut the executor down, the request is rejected and only logged.
     */
    public void lowMemory() {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runtime.lowMemory();
                }
            });
        } catch (RejectedExecutionException e) {
            Log.i(TAG, "lowMemory rejected", e);
        }
    }

    /**
     * Reads assets/js/<name> and runs it under that name on the executor thread; returns this so
     * calls can be chained.
     */
    public EventLoop runAsset(final String name) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream stream = activity.getAssets().open("js/" + name);
                        final int len = stream.available();
                        byte[] buffer = new byte[len];
                        stream.read(buffer);
                        stream.close();
                        String code = new String(buffer, Charset.forName("UTF-8"));
                        runtime.runScript(name, code);
                    } catch (IOException e) {
                        Log.e(TAG, "Error running asset: " + name, e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Log.i(TAG, "runAsset rejected", e);
        }

        return this;
    }

    public EventLoop runScript(final String path, final String code) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The code runs with no script name.
                    runtime.runScript(null, code);
                }
            });
        } catch (RejectedExecutionException e) {
            Log.i(TAG, "runScript rejected", e);
        }

        return this;
    }

    public void setJalriroVersion(JSONObject version) {
        // Missing keys fall back to "no revision" and "no api", which are what Crashlytics then
        // records.
        String revision = version.optString("revision", "no revision");
        $.setRevision(revision);
        Crashlytics.setString("api", version.optString("api", "no api"));
        Crashlytics.setString("revision", revision);
    }

    public String timezone() {
        return Calendar.getInstance().getTimeZone().getID();
    }

    public void setUserToken(String token) {
        this.user_token = token;
    }

    public void setUserEmail(String user_email) {
        Crashlytics.setUserIdentifier(user_email);
    }

    public void native_ajax(final JSONObject options, final Thunk success, final Thunk error) {
        $.ajax(options, success, error);
    }

    /**
     * EXCLUSIVE thunks are dropped while another EXCLUSIVE thunk is still waiting in the queue;
     * INCLUSIVE thunks are always queued.
     */
    public enum ThunkMode {
        INCLUSIVE,
        EXCLUSIVE
    }

    /**
     * Returns null before create and after dispose.
     */
    public static Activity getActivity() {
        return instance != null ? instance.activity : null;
    }

    public boolean inForeground() {
        return activity.in_foreground;
    }

    /**
     * If a put throws, the object is returned with whatever keys were added before the failure.
     */
    public JSONObject getDeviceSupportedFeatures() {
        JSONObject object = new JSONObject();

        try {
            object.put("video_recording", JalriroPlatform.supportsVideoRecording());
            object.put("audio_recording", JalriroPlatform.supportsAudioRecording());
        } catch (JSONException e) {
            JalriroError.nonfatal(TAG,
                    "could not fetch device supported features", e);
        }

        return object;
    }

    public void setBrand(final JSONObject brand) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // optString returns an empty string for a missing color key, and the Brand is
                // built on the activity's UI thread.
                activity.setBrand(new Brand(activity,
                        brand.optString("primary_color"),
                        brand.optString("highlight_color"))
                );
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        if (instance != null) {
            instance.ui_handler.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        if (instance != null) {
            instance.ui_handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Schedules the runnable on the script executor after the given delay in milliseconds.
     */
    public static void runOnJsThread(final Runnable runnable, long delay) {
        if (instance != null) {
            instance.executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Example: EXCLUSIVE thunk A is queued and sets the flag, and EXCLUSIVE thunk B is skipped
     * while A waits. Once A's task starts, the flag clears, so a thunk queued during A's run is
     * accepted. The runtime is captured when the thunk is queued, not when it runs.
     */
    public static void runThunk(final ThunkMode mode, final Thunk thunk, final Object... args) {
        if (instance != null && thunk != null) {
            if (mode == ThunkMode.EXCLUSIVE && instance.exclusive_thunk_running) {
                JalriroError.debugLog(TAG, "skipping exclusive thunk: " + thunk.toString());
            } else {
                try {
                    final com.jalriro.en8.Runtime runtime = instance.runtime;
                    final long start = Calendar.getInstance().getTimeInMillis();
                    if (mode == ThunkMode.EXCLUSIVE) {
                        instance.exclusive_thunk_running = true;
                    }
                    instance.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            long wait = Calendar.getInstance().getTimeInMillis() - start;
                            if (mode == ThunkMode.EXCLUSIVE) {
                                instance.exclusive_thunk_running = false;
                            }
                            thunk.invoke(runtime, args);
                        }
                    });
                } catch (RejectedExecutionException e) {
                    Log.i(TAG, "runThunk rejected", e);
                }
            }
        }
    }

    /**
     * Queues disposal on the executor, so it runs after any invokes of the same thunk that were
     * queued earlier.
     */
    public static void disposeThunk(final Thunk thunk) {
        if (instance != null && thunk != null) {
            try {
                final com.jalriro.en8.Runtime runtime = instance.runtime;
                instance.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        thunk.dispose(runtime);
                    }
                });
            } catch (RejectedExecutionException e) {
                Log.i(TAG, "disposeThunk rejected", e);
            }
        }
    }

    /**
     * Disposes right away on the calling thread, with no queuing.
     */
    public static void disposeThunkInJS(final Thunk thunk) {
        if (instance != null && thunk != null) {
            thunk.dispose(instance.runtime);
        }
    }

    public static void navigatorBack() {
        if (instance != null) {
            instance.Page.navigator.back();
        }
    }
}
