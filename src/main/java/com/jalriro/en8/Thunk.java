/*
 * Handle for a native callable created inside a Runtime, identified by the pair of runtime and
 * thunk tokens. Before each dispose or invoke it checks that the given Runtime is still running
 * and holds the same token, then forwards both tokens to that Runtime's static native bridge. A
 * disposed flag allows one dispose and blocks any later invoke, and misuse is logged with a new
 * Throwable to capture the caller's stack. The optional resource, line and column feed only
 * toString, for log messages.
 */
package com.jalriro.en8;

import android.util.Log;

import java.util.Calendar;

public class Thunk {
  private static final String TAG = "Thunk";
  private long runtime_token; // Runtime in which this thunk was created
  private long thunk_token; // token of the underlying thunk
  final String resource;
  final long line;
  final long col;
  private boolean disposed = false;

  public static final int PERF_TIMEOUT = 1000;
  public static final String PERF_TAG = "jsenv.Perf";

  public Thunk(long runtime_token, long thunk_token) {
    this.runtime_token = runtime_token;
    this.thunk_token = thunk_token;
    resource = null;
    line = 0;
    col = 0;
  }

  public Thunk(
      long runtime_token,
      long thunk_token,
      String resource,
      long line,
      long col) {
    this.runtime_token = runtime_token;
    this.thunk_token = thunk_token;
    this.resource = resource;
    this.line = line;
    this.col = col;
  }

  /**
   * isRunning is checked first so that comparing the boxed Long token with the long field never
   * unboxes null. A mismatch, for example runtime token 1a0 against thunk token 2b0, logs both in
   * hex and returns false.
   */
  boolean validateRuntime(Runtime runtime, String msg) {
    if (!runtime.isRunning()) {
      Log.e(TAG, "Runtime not running: " + msg);
    } else if (runtime.runtime_token != runtime_token) {
      Log.e(TAG, String.format("Runtime token %x != Thunk token %x, %s", runtime.runtime_token, runtime_token, msg));
    } else {
      return true;
    }

    return false;
  }

  public void dispose(Runtime runtime) {
    if (validateRuntime(runtime, "skip dispose for " + toString())) {
      // The flag is checked only after validation, so a call with a stopped or foreign runtime
      // logs that failure instead of the double dispose.
      if (disposed) {
        Log.e(TAG, toString() + " disposed twice", new Throwable());
      } else {
        runtime.disposeThunk(runtime_token, thunk_token);
        disposed = true;
      }
    }
  }

  /**
   * Varargs hand argv on as an Object[]; a call with no arguments passes an empty array.
   */
  public void invoke(Runtime runtime, Object... argv) {
    if (validateRuntime(runtime, "skip invoke for " + toString())) {
      if (disposed) {
        Log.e(TAG, "Cannot invoke " + toString() + ", already disposed", new Throwable());
        return;
      }

      long startTimeMillis = Calendar.getInstance().getTimeInMillis();
      runtime.invokeThunk(runtime_token, thunk_token, argv);
      long endTimeMillis = Calendar.getInstance().getTimeInMillis();
      long duration = endTimeMillis - startTimeMillis;
    }
  }

  @Override
  public String toString() {
    if (resource == null) {
      return super.toString();
    }

    return "Thunk@" + resource + ":" + line + ":" + col;
  }
}
