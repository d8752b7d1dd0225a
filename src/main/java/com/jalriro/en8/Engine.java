package com.jalriro.en8;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.debug.DebuggableScript;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The script engine under liben8: each native method of Runtime is a C entry point that hands its
 * call to the static method of the same name here, which runs it on Rhino in interpreted mode.
 * Tokens map back to the Engine (runtime_token) and to the JS functions held by Thunks
 * (thunk_token).
 */
public class Engine {
  private static final String TAG = "en8.Engine";
  // Source name of scripts run without a name; their Thunks get a null resource.
  private static final String ANONYMOUS = "<anonymous>";

  private static final ContextFactory FACTORY =
      new ContextFactory() {
        @Override
        protected Context makeContext() {
          Context cx = super.makeContext();
          cx.setOptimizationLevel(-1); // interpreted: no generated classes
          cx.setLanguageVersion(Context.VERSION_ES6);
          return cx;
        }
      };
  private static final AtomicLong next_runtime = new AtomicLong(1);
  private static final Map<Long, Engine> engines = new ConcurrentHashMap<Long, Engine>();
  private static final Map<Class<?>, Members> members = new ConcurrentHashMap<Class<?>, Members>();

  private final long runtime_token;
  private final Global global;
  // Live JS functions by thunk token; a token is removed when its Thunk is disposed.
  private final Map<Long, Function> thunks = new HashMap<Long, Function>();
  // Thunk objects made here (identity keys), so a Thunk coming back to JS finds its function.
  private final Map<Thunk, Long> thunk_tokens = new WeakHashMap<Thunk, Long>();
  private long next_thunk = 1;

  private Engine(long runtime_token, Object env) {
    this.runtime_token = runtime_token;
    Context cx = FACTORY.enterContext();
    try {
      global = new Global();
      cx.initSafeStandardObjects(global);
      global.env = wrap(env);
    } finally {
      Context.exit();
    }
  }

  static long create(Object env, boolean debug) {
    Engine engine = new Engine(next_runtime.getAndIncrement(), env);
    engines.put(engine.runtime_token, engine);
    return engine.runtime_token;
  }

  /** Returns null, or the error text: the message, then one "    at fn (file:line:col)" line a frame. */
  static String runScript(long runtime_token, String name, String source) {
    Engine engine = engines.get(runtime_token);
    Context cx = FACTORY.enterContext();
    try {
      Script script;
      try {
        script = cx.compileString(source, name != null ? name : ANONYMOUS, 1, null);
      } catch (EvaluatorException e) {
        return "SyntaxError: " + e.details() + frames(e);
      }
      script.exec(cx, engine.global);
      cx.processMicrotasks();
      return null;
    } catch (RuntimeException e) {
      return errorText(e);
    } finally {
      Context.exit();
    }
  }

  /** A thrown error is logged here with the function's script name: Java has no path for it. */
  static void invokeThunk(long runtime_token, long thunk_token, Object[] argv) {
    Engine engine = engines.get(runtime_token);
    Function fn = engine.thunks.get(thunk_token);
    if (fn == null) {
      Log.e(TAG, "invoke of a released thunk " + thunk_token);
      return;
    }
    Context cx = FACTORY.enterContext();
    try {
      Object[] args = new Object[argv.length];
      for (int i = 0; i < argv.length; ++i) {
        args[i] = engine.toJS(cx, argv[i]);
      }
      fn.call(cx, engine.global, engine.global, args);
      cx.processMicrotasks();
    } catch (RuntimeException e) {
      Runtime.logJNIErrorMessage(resource(fn), errorText(e));
    } finally {
      Context.exit();
    }
  }

  /**
   * Only drops the token: a function that is running right now stays reachable from the running
   * call, so disposing it from inside itself is safe.
   */
  static void disposeThunk(long runtime_token, long thunk_token) {
    engines.get(runtime_token).thunks.remove(thunk_token);
  }

  static void dispose(long runtime_token) {
    Engine engine = engines.remove(runtime_token);
    engine.thunks.clear();
    engine.thunk_tokens.clear();
  }

  static void lowMemory(long runtime_token) {
    System.gc();
  }

  static void processDebugMessages(long runtime_token) {
    // No debugger: Runtime is always created with debug off.
  }

  /**
   * Robolectric starts a class loader per sandbox, and a library can be loaded in one class loader
   * only: a later sandbox loads a temporary copy of it instead. Any other failure is rethrown.
   */
  static void loadLibraryCopy(UnsatisfiedLinkError error) {
    if (error.getMessage() == null || !error.getMessage().contains("another classloader")) {
      throw error;
    }
    String name = System.mapLibraryName("en8");
    for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
      File lib = new File(dir, name);
      if (lib.isFile()) {
        try {
          Path copy = Files.createTempFile("en8-", "-" + name);
          copy.toFile().deleteOnExit();
          Files.copy(lib.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
          System.load(copy.toString());
          return;
        } catch (java.io.IOException e) {
          throw new UnsatisfiedLinkError(e.toString());
        }
      }
    }
    throw error;
  }

  private static String errorText(RuntimeException e) {
    if (e instanceof RhinoException) {
      return ((RhinoException) e).details() + frames((RhinoException) e);
    }
    return e.toString();
  }

  /** V8-style frames, always with a function name so that Runtime can parse each one. */
  private static String frames(RhinoException e) {
    StringBuilder text = new StringBuilder();
    ScriptStackElement[] stack = e.getScriptStack();
    if (stack.length == 0 && e.sourceName() != null) {
      stack = new ScriptStackElement[] {new ScriptStackElement(e.sourceName(), null, e.lineNumber())};
    }
    for (ScriptStackElement frame : stack) {
      text.append("\n    at ")
          .append(frame.functionName != null && !frame.functionName.isEmpty() ? frame.functionName : ANONYMOUS)
          .append(" (").append(frame.fileName).append(':').append(frame.lineNumber).append(":0)");
    }
    return text.toString();
  }

  private static String resource(Function fn) {
    if (fn instanceof NativeFunction) {
      DebuggableScript view = ((NativeFunction) fn).getDebuggableView();
      if (view != null && !ANONYMOUS.equals(view.getSourceName())) {
        return view.getSourceName();
      }
    }
    return null;
  }

  private static long line(Function fn) {
    int line = 0;
    if (fn instanceof NativeFunction && ((NativeFunction) fn).getDebuggableView() != null) {
      for (int l : ((NativeFunction) fn).getDebuggableView().getLineNumbers()) {
        line = (line == 0 || l < line) ? l : line;
      }
    }
    return line;
  }

  /** A new Thunk and token every time a function crosses to Java: each Thunk is disposed on its own. */
  private Thunk thunk(Function fn) {
    long token = next_thunk++;
    thunks.put(token, fn);
    Thunk thunk = new Thunk(runtime_token, token, resource(fn), line(fn), 0);
    thunk_tokens.put(thunk, token);
    return thunk;
  }

  /**
   * JS to Java when the target type is known: strings, numbers, booleans (missing or null become
   * null, false or 0); everything else as toJava(Object).
   */
  private Object toJava(Object value, Class<?> type) throws JSONException {
    boolean none = value == null || value == Scriptable.NOT_FOUND || Undefined.isUndefined(value);
    if (type == boolean.class || type == Boolean.class) {
      return none && type == Boolean.class ? null : Context.toBoolean(value);
    }
    if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
      if (none && !type.isPrimitive()) {
        return null;
      }
      double d = none ? 0 : Context.toNumber(value);
      if (type == long.class || type == Long.class) return (long) d;
      if (type == int.class || type == Integer.class) return (int) d;
      if (type == float.class || type == Float.class) return (float) d;
      if (type == short.class || type == Short.class) return (short) d;
      if (type == byte.class || type == Byte.class) return (byte) d;
      if (type == char.class) return (char) d;
      return d;
    }
    if (type == String.class) {
      return none ? null : Context.toString(value);
    }
    return toJava(value);
  }

  /**
   * JS to Java: objects and arrays become fresh, deep JSONObject/JSONArray (integral numbers as Long,
   * others as Double, null members left out), functions become Thunks, Java handles unwrap.
   */
  private Object toJava(Object value) throws JSONException {
    if (value == null || value == Scriptable.NOT_FOUND || Undefined.isUndefined(value)) {
      return null;
    }
    if (value instanceof CharSequence) {
      return value.toString();
    }
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      return (double) (long) d == d ? (Object) (long) d : (Object) d;
    }
    if (value instanceof Boolean) {
      return value;
    }
    if (value instanceof Wrapper) {
      return ((Wrapper) value).unwrap();
    }
    if (value instanceof Function) {
      return thunk((Function) value);
    }
    if (value instanceof NativeArray) {
      NativeArray array = (NativeArray) value;
      JSONArray json = new JSONArray();
      for (int i = 0; i < array.getLength(); ++i) {
        json.put(toJava(array.get(i, array)));
      }
      return json;
    }
    if (value instanceof Scriptable) {
      Scriptable object = (Scriptable) value;
      JSONObject json = new JSONObject();
      for (Object id : object.getIds()) {
        Object member =
            id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
        json.put(id.toString(), toJava(member));
      }
      return json;
    }
    return value;
  }

  /**
   * Java to JS: strings, numbers and booleans as JS values, JSON deep-copied to plain JS
   * (JSONObject.NULL as null), a Thunk as its function while it is live, else null; any other
   * object wrapped.
   */
  private Object toJS(Context cx, Object value) {
    if (value == null || value == JSONObject.NULL) {
      return null;
    }
    if (value instanceof String || value instanceof Boolean || value instanceof Scriptable) {
      return value;
    }
    if (value instanceof CharSequence || value instanceof Character) {
      return value.toString();
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Thunk) {
      Long token = thunk_tokens.get(value);
      return token != null ? thunks.get(token) : null;
    }
    if (value instanceof JSONObject) {
      JSONObject json = (JSONObject) value;
      Scriptable object = cx.newObject(global);
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
        String key = keys.next();
        object.put(key, object, toJS(cx, json.opt(key)));
      }
      return object;
    }
    if (value instanceof JSONArray) {
      JSONArray json = (JSONArray) value;
      Object[] items = new Object[json.length()];
      for (int i = 0; i < items.length; ++i) {
        items[i] = toJS(cx, json.opt(i));
      }
      return cx.newArray(global, items);
    }
    return wrap(value);
  }

  private JavaHandle wrap(Object value) {
    return value instanceof Class ? new JavaClass(this, (Class<?>) value) : new JavaHandle(this, value);
  }

  /** A Java exception thrown into the script as a JS Error. */
  private static RuntimeException jsError(Throwable t) {
    if (t instanceof InvocationTargetException) {
      t = t.getCause();
    }
    if (t instanceof RhinoException) {
      return (RhinoException) t;
    }
    return ScriptRuntime.constructError("Error", t.toString());
  }

  /**
   * Picks by arity: the exact count, else the nearest larger (missing trailing arguments), else the
   * nearest smaller; among equals, the first whose parameter types fit the arguments.
   */
  private static <T extends Executable> T pick(List<T> candidates, Object[] args) {
    T best = null;
    for (T candidate : candidates) {
      int rank = rank(candidate, args);
      if (best == null || rank < rank(best, args)
          || (rank == rank(best, args) && fits(candidate, args) && !fits(best, args))) {
        best = candidate;
      }
    }
    return best;
  }

  private static int rank(Executable e, Object[] args) {
    int n = e.getParameterCount();
    return n >= args.length ? n - args.length : 1000 + args.length - n;
  }

  private static boolean fits(Executable e, Object[] args) {
    Class<?>[] types = e.getParameterTypes();
    for (int i = 0; i < types.length && i < args.length; ++i) {
      Object a = args[i];
      Class<?> t = types[i];
      boolean fit;
      if (a == null || Undefined.isUndefined(a)) fit = !t.isPrimitive();
      else if (a instanceof CharSequence) fit = t == String.class || t == Object.class;
      else if (a instanceof Number) fit = t.isPrimitive() && t != boolean.class || Number.class.isAssignableFrom(t);
      else if (a instanceof Boolean) fit = t == boolean.class || t == Boolean.class;
      else if (a instanceof Wrapper) fit = t.isInstance(((Wrapper) a).unwrap());
      else if (a instanceof Function) fit = t == Thunk.class;
      else if (a instanceof NativeArray) fit = t == JSONArray.class;
      else fit = t == JSONObject.class;
      if (!fit) return false;
    }
    return true;
  }

  private Object[] arguments(Executable e, Object[] args) throws JSONException {
    Class<?>[] types = e.getParameterTypes();
    Object[] params = new Object[types.length];
    for (int i = 0; i < types.length; ++i) {
      params[i] = toJava(i < args.length ? args[i] : null, types[i]);
    }
    return params;
  }

  /** Public fields (static ones too) and methods of a class, by name. */
  private static final class Members {
    final Map<String, Field> fields = new HashMap<String, Field>();
    final Map<String, List<Method>> methods = new HashMap<String, List<Method>>();

    Members(Class<?> cls) {
      for (Field f : cls.getFields()) {
        if (!fields.containsKey(f.getName())) {
          fields.put(f.getName(), access(f));
        }
      }
      for (Method m : cls.getMethods()) {
        if (!m.isBridge()) {
          List<Method> list = methods.get(m.getName());
          if (list == null) {
            methods.put(m.getName(), list = new ArrayList<Method>());
          }
          list.add(access(m));
        }
      }
    }

    // A public member of a class that is not public needs access to be callable from here.
    private static <M extends java.lang.reflect.AccessibleObject & Member> M access(M m) {
      if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
        m.trySetAccessible();
      }
      return m;
    }

    static Members of(Class<?> cls) {
      Members m = members.get(cls);
      if (m == null) {
        members.put(cls, m = new Members(cls));
      }
      return m;
    }
  }

  /** The global scope: the standard objects, then the public fields and methods of env. */
  private static final class Global extends ScriptableObject {
    JavaHandle env;

    @Override
    public String getClassName() {
      return "global";
    }

    @Override
    public Object get(String name, Scriptable start) {
      Object value = super.get(name, start);
      return value != NOT_FOUND || env == null ? value : env.get(name, env);
    }

    @Override
    public boolean has(String name, Scriptable start) {
      return super.has(name, start) || (env != null && env.has(name, env));
    }

    // Assigning a writable public field of env (e.g. jalriro_server) sets the field.
    @Override
    public void put(String name, Scriptable start, Object value) {
      Field field = env == null ? null : Members.of(env.target.getClass()).fields.get(name);
      if (field != null && !Modifier.isFinal(field.getModifiers()) && !super.has(name, start)) {
        env.put(name, env, value);
      } else {
        super.put(name, start, value);
      }
    }
  }

  /** A Java object seen from JS: its public fields by name and its methods, called by name. */
  private static class JavaHandle extends ScriptableObject implements Wrapper {
    final Engine engine;
    final Object target;

    JavaHandle(Engine engine, Object target) {
      super(engine.global, ScriptableObject.getObjectPrototype(engine.global));
      this.engine = engine;
      this.target = target;
    }

    @Override
    public Object unwrap() {
      return target;
    }

    @Override
    public String getClassName() {
      return target.getClass().getName();
    }

    // The class whose members a script sees: the class itself for a class handle.
    private Class<?> type() {
      return this instanceof JavaClass ? (Class<?>) target : target.getClass();
    }

    // A public nested class of a class handle, by simple name, or null.
    private Class<?> nested(String name) {
      if (this instanceof JavaClass) {
        for (Class<?> c : ((Class<?>) target).getClasses()) {
          if (c.getSimpleName().equals(name)) return c;
        }
      }
      return null;
    }

    @Override
    public Object get(String name, Scriptable start) {
      Members m = Members.of(type());
      Field field = m.fields.get(name);
      if (field != null) {
        try {
          return engine.toJS(Context.getCurrentContext(), field.get(target));
        } catch (IllegalAccessException e) {
          throw jsError(e);
        }
      }
      if (m.methods.containsKey(name)) {
        return new JavaMethod(this, name);
      }
      Class<?> inner = nested(name);
      if (inner != null) {
        return engine.wrap(inner);
      }
      return NOT_FOUND;
    }

    @Override
    public boolean has(String name, Scriptable start) {
      Members m = Members.of(type());
      return m.fields.containsKey(name) || m.methods.containsKey(name) || nested(name) != null;
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
      Field field = Members.of(target.getClass()).fields.get(name);
      if (field == null || Modifier.isFinal(field.getModifiers())) {
        throw ScriptRuntime.typeError("Cannot set " + name + " on " + getClassName());
      }
      try {
        field.set(target, engine.toJava(value, field.getType()));
      } catch (IllegalAccessException | JSONException | IllegalArgumentException e) {
        throw jsError(e);
      }
    }

    @Override
    public Object getDefaultValue(Class<?> hint) {
      return hint == ScriptRuntime.BooleanClass ? Boolean.TRUE : target.toString();
    }

    @Override
    public boolean hasInstance(Scriptable instance) {
      return target instanceof Class
          && instance instanceof Wrapper
          && ((Class<?>) target).isInstance(((Wrapper) instance).unwrap());
    }
  }

  /** A Class handle is also a constructor: new Page.Camera() calls the public constructor. */
  private static final class JavaClass extends JavaHandle implements Function {
    JavaClass(Engine engine, Class<?> cls) {
      super(engine, cls);
    }

    @Override
    public String getTypeOf() {
      return "function";
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
      return construct(cx, scope, args);
    }

    @Override
    public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
      List<Constructor<?>> ctors = Arrays.asList(((Class<?>) target).getConstructors());
      Constructor<?> ctor = pick(ctors, args);
      if (ctor == null) {
        throw ScriptRuntime.typeError(getClassName() + " has no public constructor");
      }
      try {
        return (Scriptable) engine.toJS(cx, ctor.newInstance(engine.arguments(ctor, args)));
      } catch (ReflectiveOperationException | JSONException | IllegalArgumentException e) {
        throw jsError(e);
      }
    }
  }

  /** A method of a Java object, resolved by name then by the arity of each call. */
  private static final class JavaMethod extends org.mozilla.javascript.BaseFunction {
    private final JavaHandle handle;
    private final String name;

    JavaMethod(JavaHandle handle, String name) {
      super(handle.engine.global, ScriptableObject.getFunctionPrototype(handle.engine.global));
      this.handle = handle;
      this.name = name;
    }

    @Override
    public String getFunctionName() {
      return name;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
      Method method = pick(Members.of(handle.type()).methods.get(name), args);
      try {
        Object result = method.invoke(handle.target, handle.engine.arguments(method, args));
        return method.getReturnType() == void.class ? Undefined.instance : handle.engine.toJS(cx, result);
      } catch (ReflectiveOperationException | JSONException | IllegalArgumentException e) {
        throw jsError(e);
      }
    }

    @Override
    public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
      throw ScriptRuntime.typeError(name + " is not a constructor");
    }
  }
}
