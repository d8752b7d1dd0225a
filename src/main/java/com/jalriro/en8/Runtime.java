/*
 * Wraps one native JavaScript engine instance, held as an opaque token returned by en8Create and
 * passed to static native methods. The token is also the lifecycle flag: a null token means
 * dispose has run, and each guarded call then logs and skips instead of reaching native code. A
 * script failure comes back from native code as a string whose first line is the error and whose
 * other lines are stack frames. logJNIErrorMessage turns that string into a Throwable with parsed
 * frames and reports it as non-fatal. Thunk calls disposeThunk and invokeThunk with the runtime
 * token it was created under.
 */
package com.jalriro.en8;

import android.util.Log;

import com.jalriro.util.JalriroError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Runtime {
  private static final String TAG = "en8.Runtime";
  /**
   * Boxed so that null can mark a disposed runtime; it is set from en8Create in the constructor
   * and cleared in this class only by dispose.
   */
  protected Long runtime_token;

  static {
    try {
      System.loadLibrary("en8");
    } catch (UnsatisfiedLinkError e) {
      Engine.loadLibraryCopy(e); // Robolectric: already loaded in another sandbox's class loader
    }
  }

  /**
   * A null script_name, which runScript passes for scripts without a path, is reported under a
   * fixed placeholder name.
   */
  public static void logJNIErrorMessage(String script_name, String message) {
    if (script_name == null) {
      script_name = "Anonymous Function";
    }
    Throwable t = getJSThrowable(message);
    JalriroError.nonfatal(TAG, script_name + ": " + message, t);
  }

  private static Throwable getJSThrowable(String message) {
    String[] lines = message.split("\n");

    // Holds one frame for each line after the first. A single-line message, including an empty
    // one, yields an empty stack rather than a negative array size, because split always returns
    // at least one element.
    StackTraceElement[] stack = new StackTraceElement[lines.length - 1];
    for (int i = 1; i < lines.length; ++i) {
      stack[i - 1] = getJSStackTraceElement(lines[i]);
    }

    Throwable t = new Throwable("JS Error: " + lines[0]);
    t.setStackTrace(stack);
    return t;
  }

  private static StackTraceElement getJSStackTraceElement(String line) {
    StackTraceElement element;
    // For a line like "    at render (/js/main.js:42:7)", group 1 is "render", group 2 is the last
    // path segment "main.js", and groups 3 and 4 are 42 and 7. A line without a parenthesised
    // location, such as "at <anonymous>", does not match.
    Pattern p = Pattern.compile("\\s*at\\s*(\\S+)\\s*\\(.*?([^/:]+):(\\d+):(\\d+)\\)");
    Matcher m = p.matcher(line);
    if (!m.matches()) {
      element = unparseableElement(line);
    } else {
      try {
        String method = m.group(1);
        String file = m.group(2);
        String lineNum = m.group(3);

        if (method == null || file == null || lineNum == null) {
          element = unparseableElement(line);
        } else {
          // The declaring class is left empty, and the column in group 4 is dropped because
          // StackTraceElement has no column field.
          element =
              new StackTraceElement("", method, file, Integer.parseInt(lineNum));
        }
      } catch (IllegalArgumentException e) {
        element = unparseableElement(line);
      }
    }

    return element;
  }

  private static StackTraceElement unparseableElement(String line) {
    return new StackTraceElement("JsUnparseable", line, "None", 0);
  }

  /**
   * Static so that Thunk can call it with the tokens it stored at creation. There is no isRunning
   * check here, so callers validate first, as Thunk.validateRuntime does.
   */
  protected static void disposeThunk(long runtime_token, long thunk_token) {
    en8DisposeThunk(runtime_token, thunk_token);
  }

  protected static void invokeThunk(long runtime_token, long thunk_token, Object[] argv) {
    en8InvokeThunk(runtime_token, thunk_token, argv);
  }

  public Runtime(Object env, boolean debug_mode) {
    // The native long is auto-boxed into the Long field, which makes isRunning true from here
    // until dispose.
    this.runtime_token = en8Create(env, debug_mode);
  }

  public boolean isRunning() {
    return runtime_token != null;
  }

  public void lowMemory() {
    if (isRunning()) {
      en8LowMemory(runtime_token);
    } else {
      Log.i(TAG, "skip Runtime::lowMemory");
    }
  }

  public void dispose() {
    if (isRunning()) {
      en8Dispose(runtime_token);
      // Clearing the token after the native dispose makes a second dispose, and every later
      // guarded call, a logged no-op instead of a call with a freed token.
      runtime_token = null;
    } else {
      Log.i(TAG, "skip Runtime::dispose");
    }
  }

  public void runScript(String scriptPath, String scriptText) {
    if (isRunning()) {
      String fullPath = null;
      if (scriptPath != null) {
        // The native side gets the path with a fixed assets directory prefixed, while the error
        // log keeps the short scriptPath. A null scriptPath stays null for both.
        fullPath = "/home/builder/project/android/app/src/androidClaimsRelease/assets/js/" + scriptPath;
      }
      // A non-null return is error text in the form getJSThrowable parses; null means no error was
      // reported.
      String error = en8RunScript(runtime_token, fullPath, scriptText);
      if (error != null) {
        logJNIErrorMessage(scriptPath, error);
      }
    } else {
      Log.e(TAG, "skip Runtime::runScript => " + scriptPath);
    }
  }

  public void cpuProfileStart() {
    Log.e(TAG, "stub Runtime::cpuProfileStart");
  }

  public void cpuProfileEnd(String name, String uploadUrl) {
    Log.e(TAG, "stub Runtime::cpuProfileEnd");
  }

  public void printHeapStats() {
    Log.e(TAG, "stub Runtime::printHeapStats");
  }

  public void processDebugMessages() {
    // Like the other calls this one is guarded by isRunning, so after dispose it skips and logs.
    if (isRunning()) {
      en8ProcessDebugMessages(runtime_token);
    } else {
      Log.i(TAG, "skip Runtime::processDebugMessages");
    }
  }

  private static native String en8RunScript(long runtime_token, String script_name, String script);
  private static native long en8Create(Object environment, boolean debug_enabled);
  private static native void en8DisposeThunk(long runtime_token, long thunk_token);
  private static native void en8Dispose(long runtime_token);
  private static native void en8LowMemory(long runtime_token);
  private static native void en8InvokeThunk(long runtime_token, long thunk_token, Object[] argv);
  private static native void en8ProcessDebugMessages(long runtime_token);
}
