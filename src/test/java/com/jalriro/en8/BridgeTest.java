package com.jalriro.en8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalriro.RunningApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The rules of the Java-JS bridge (bridge.md section 1), through Runtime and liben8. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
  /** The env of a test runtime: scripts hand values to take() and get JSON from give(). */
  public static class Env {
    public final List<Object> taken = new ArrayList<Object>();
    public Runtime runtime;

    public void take(Object value) {
      taken.add(value);
    }

    public void takeJSON(JSONObject json) {
      taken.add(json);
    }

    public JSONObject give() throws Exception {
      return new JSONObject()
          .put("long", 7L)
          .put("double", 1.5)
          .put("null", JSONObject.NULL)
          .put("list", new JSONArray().put("a").put(new JSONObject().put("x", 1)))
          .put("callback", taken.get(0));
    }

    public void disposeFirst() {
      ((Thunk) taken.get(0)).dispose(runtime);
    }
  }

  private Env env;
  private Runtime runtime;

  @Before
  public void setUp() {
    ShadowLog.clear();
    env = new Env();
    runtime = new Runtime(env, false);
    env.runtime = runtime;
  }

  @After
  public void tearDown() {
    runtime.dispose();
  }

  @Test
  public void objectsCrossAsDeepJSONCopies() throws Exception {
    runtime.runScript(null,
        "var o = {i: 3, d: 2.5, s: 'x', n: null, u: undefined, deep: {a: [1, 2.5, 'y', true]}};"
            + "takeJSON(o); takeJSON(o);");
    JSONObject first = (JSONObject) env.taken.get(0);
    assertEquals(Long.valueOf(3), first.get("i"));
    assertEquals(Double.valueOf(2.5), first.get("d"));
    assertFalse(first.has("n"));
    assertFalse(first.has("u"));
    JSONArray a = first.getJSONObject("deep").getJSONArray("a");
    assertEquals(Long.valueOf(1), a.get(0));
    assertEquals(Double.valueOf(2.5), a.get(1));
    assertEquals(Boolean.TRUE, a.get(3));
    assertTrue(first != env.taken.get(1));
    assertTrue(first.getJSONObject("deep") != ((JSONObject) env.taken.get(1)).getJSONObject("deep"));
  }

  @Test
  public void functionInsideJSONArrivesAsThunkAndGoesBack() throws Exception {
    runtime.runScript("cb.js", "take({callback: function (v) {\n  take('called with ' + v);\n}});");
    Thunk thunk = (Thunk) ((JSONObject) env.taken.get(0)).get("callback");
    assertTrue(thunk.toString(), thunk.toString().endsWith("assets/js/cb.js:1:0"));
    thunk.invoke(runtime, "hello");
    assertEquals("called with hello", env.taken.get(1));

    // Java JSON back to JS: Long and Double as numbers, NULL as null, a live Thunk as its function
    env.taken.set(0, thunk);
    runtime.runScript(null,
        "var g = give(); take([typeof g.long, g.long + g.double, g['null'] === null, g.list[1].x]);"
            + "g.callback(42);");
    assertEquals("[\"number\",8.5,true,1]", env.taken.get(2).toString());
    assertEquals("called with 42", env.taken.get(3));
  }

  @Test
  public void scriptErrorIsLoggedWithScriptNameAndStack() {
    runtime.runScript("boom.js", "function outer() {\n  inner();\n}\nfunction inner() {\n  throw new Error('boom');\n}\nouter();");
    ShadowLog.LogItem item = ShadowLog.getLogsForTag("en8.Runtime").get(0);
    assertTrue(item.msg, item.msg.startsWith("boom.js: Error: boom\n    at inner ("));
    StackTraceElement[] stack = item.throwable.getStackTrace();
    assertEquals("inner", stack[0].getMethodName());
    assertEquals("boom.js", stack[0].getFileName());
    assertEquals(5, stack[0].getLineNumber());
    assertEquals("outer", stack[1].getMethodName());
    assertEquals(2, stack[1].getLineNumber());

    // an error in a thunk is logged by the runtime itself, under the thunk's script
    runtime.runScript("late.js", "take(function () { null.x; });");
    ((Thunk) env.taken.get(0)).invoke(runtime);
    item = ShadowLog.getLogsForTag("en8.Runtime").get(1);
    assertTrue(item.msg, item.msg.contains("assets/js/late.js: TypeError: "));
    assertEquals("late.js", item.throwable.getStackTrace()[0].getFileName());
  }

  @Test
  public void thunkDisposedWhileItRuns() {
    runtime.runScript(null, "take(function () { disposeFirst(); take('still running'); });");
    Thunk thunk = (Thunk) env.taken.get(0);
    thunk.invoke(runtime);
    assertEquals("still running", env.taken.get(1));
    thunk.invoke(runtime); // disposed: Thunk logs and skips
    assertEquals(2, env.taken.size());
    assertTrue(ShadowLog.getLogsForTag("en8.Runtime").isEmpty());
  }

  @Test
  public void timersRunThroughTheEventLoop() throws Exception {
    RunningApp app = RunningApp.start();
    app.run("var once = setTimeout(function () { rec('timeout', typeof once); }, 10);"
        + "clearTimeout(setTimeout(function () { rec('cleared timeout'); }, 5));"
        + "var n = 0, every = setInterval(function () {"
        + "  rec('tick', ++n); if (n === 3) { clearInterval(every); }"
        + "}, 5);"
        + "var m = 0, fast = setInterval(function () { rec('fast', ++m); if (m === 2) { clearInterval(fast); } }, 0);"
        + "setTimeout(function () { rec('late'); }, 20000);");
    app.awaitRecorded(6);
    Thread.sleep(50);
    List<String> got = new ArrayList<String>();
    JSONArray recorded = app.recorded();
    for (int i = 0; i < recorded.length(); ++i) {
      got.add(recorded.get(i).toString());
    }
    assertEquals(6, got.size());
    assertTrue(got.toString(), got.contains("[\"timeout\",\"number\"]"));
    assertTrue(got.toString(), got.contains("[\"tick\",3]"));
    assertTrue(got.toString(), got.contains("[\"fast\",2]"));
    // The app stops at once, without waiting for the late timeout.
    long start = System.nanoTime();
    app.stop();
    assertTrue(System.nanoTime() - start < 10_000_000_000L);
  }
}
