package com.jalriro.jsenv;

import android.util.Log;

import com.jalriro.en8.Runtime;

/**
 * The JS console: messages go to logcat, one log level a call; the profiler and heap calls are
 * handed to the runtime, which is set once it exists on the JS thread.
 */
public class Console {
    private final static String TAG = "jsenv.Console";
    private Runtime runtime;

    public void setRuntime(Runtime runtime) {
        this.runtime = runtime;
    }

    public void log(String message) {
        // valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * The runtime must be set first; until then these three calls throw NullPointerException.
     */
    public void profile() {
        runtime.cpuProfileStart();
    }

    public void profileEnd(String name, String uploadUrl) {
        runtime.cpuProfileEnd(name, uploadUrl);
    }

    public void printHeapStats() {
        runtime.printHeapStats();
    }
}
