package com.jalriro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalriro.jsenv.EventLoop;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as its start joins it, for tests: Jalriro comes up, EventLoop runs the app's scripts, then a
 * test runs a script of its own through EventLoop.runScript, acts on the views as a user would, and
 * reads back what the script recorded. In scripts, rec(a, b, ...) appends [a, b, ...] to the record,
 * which lives in localStorage under "rec".
 */
public final class RunningApp {
	/**
	 * This goes before every script that run() sends, so rec exists at once. The record lives in
	 * localStorage, so it survives between scripts and Java can read it.
	 */
	private static final String PRELUDE = "window.rec = function() {"
		+ " var all = JSON.parse(localStorage.getItem('rec') || '[]');"
		+ " all.push(Array.prototype.slice.call(arguments));"
		+ " localStorage.setItem('rec', JSON.stringify(all)); };\n";

	public final ActivityController<Jalriro> controller;
	public final Jalriro activity;

	private RunningApp() {
		// A test that failed before stopping its app leaves the loop of that app behind.
		if (EventLoop.getActivity() != null) {
			try {
				EventLoop.create(null).dispose();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		controller = Robolectric.buildActivity(Jalriro.class).setup();
		activity = controller.get();
		controller.windowFocusChanged(true);
	}

	/** Starts the app and waits until its scripts have run and the splash has gone. */
	public static RunningApp start() {
		RunningApp app = new RunningApp();
		// The loop must belong to this activity before the splash check means anything.
		app.until(() -> EventLoop.getActivity() == app.activity);
		app.until(() -> app.activity.findViewById(R.id.splash).getVisibility() == View.GONE);
		app.settle();
		return app;
	}

	public EventLoop loop() {
		try {
			return EventLoop.create(activity);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs a script as the app's own scripts run, then lets the script thread and the UI settle. */
	public RunningApp run(String script) {
		// The null script name and the prelude are the same for every test script.
		loop().runScript(null, PRELUDE + script);
		settle();
		return this;
	}

	/** What the scripts recorded with rec(...), one array a call. */
	public JSONArray recorded() {
		// Settles first so rec calls still queued on the script thread are counted.
		settle();
		String all = loop().localStorage.getItem("rec");
		try {
			// No "rec" entry means nothing was recorded yet, which reads as an empty array.
			return new JSONArray(all == null ? "[]" : all);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the scripts have recorded at least count calls, and returns them. */
	public JSONArray awaitRecorded(int count) {
		// Each poll goes through recorded(), which settles, so script work keeps moving while this
		// waits.
		until(() -> recorded().length() >= count);
		return recorded();
	}

	/** Lets queued script work and UI work run, until neither has any left. */
	public void settle() {
		// Three rounds let work that one side posts to the other also run, up to three hops.
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(1);
			// The latch task queues behind script work already posted, so its countdown marks that
			// work as run.
			EventLoop.runOnJsThread(done::countDown, 0);
			// until idles the main looper while it waits, so script work that waits on the UI can
			// finish.
			until(() -> done.getCount() == 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Idles the UI, moving its clock on, until the condition holds; fails after thirty seconds. */
	public void until(BooleanSupplier condition) {
		// The thirty seconds are real time; the main looper's clock is a separate one that idleFor
		// moves on.
		long end = System.nanoTime() + 30_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// idleFor moves the paused main looper's clock 20 ms so its delayed tasks fire; the
			// sleep gives the script thread real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Opens the page that the script expression creates, with its events sent to the record, after
	 * the setters given, and waits until the view with the given id shows.
	 */
	public <T extends View> T open(String create, String setters, int shown) {
		// Every event becomes one record entry holding all the handler's arguments.
		return open(create, "function () { rec.apply(null, arguments); }", setters, shown);
	}

	/** Opens a page as above, with its events sent to the handler given. */
	public <T extends View> T open(String create, String handler, String setters, int shown) {
		run("var page = " + create + "; page.setEventTrigger(" + handler + ");" + setters
			+ " Page.navigator.setChild(page, 'none', null, null, '');");
		until(() -> {
			View view = activity.findViewById(shown);
			return view != null && view.isShown();
		});
		settle();
		return view(shown);
	}

	/** The shown text view of the window whose text is exactly this, or null. */
	public TextView find(String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// findViewsWithText matches any text that contains the search, ignoring case, so exact
			// equality is checked here.
			if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
				return (TextView) view;
			}
		}
		return null;
	}

	/** The shown text view whose text is exactly this; fails when none shows. */
	public TextView text(String text) {
		TextView view = find(text);
		if (view == null) {
			throw new AssertionError("no text " + text);
		}
		return view;
	}

	/** Taps the text as a user would: the nearest clickable view around it, or its list row. */
	public void tap(String text) {
		tap(text(text));
	}

	public void tap(View inner) {
		for (View view = inner; ; view = (View) view.getParent()) {
			ViewParent parent = view.getParent();
			// A clickable view wins over a list row, so a button inside a row takes the tap
			// itself.
			if (view.hasOnClickListeners()) {
				view.performClick();
				break;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				// The position comes from the row view, so the item id matches what the adapter
				// holds there.
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		settle();
	}

	/** A finger down at (x0, y0) of the window that moves in steps to (x1, y1) and lifts there. */
	public void stroke(float x0, float y0, float x1, float y1) {
		View window = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		long t = down;
		window.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Four moves 16 ms apart; from (0, 0) to (100, 40) they pass (25, 10), (50, 20), (75, 30)
		// and (100, 40).
		for (int step = 1; step <= 4; step++) {
			t += 16;
			window.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
				x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, t + 16, MotionEvent.ACTION_UP, x1, y1, 0));
		// This only idles the UI; touch() settles afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the middle of the view through the window, where the view on top there takes it. */
	public void touch(View view) {
		// Settling first makes the view's laid-out location current before it is read.
		settle();
		View window = activity.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		// A point off the window or on a hidden view would reach some other view, so the method
		// fails instead.
		if (!view.isShown() || x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
			throw new AssertionError("not on the screen: " + view);
		}
		// A stroke that starts and ends at one point acts as a tap.
		stroke(x, y, x, y);
		settle();
	}

	/** The window as it draws now. */
	public Bitmap screen() {
		View window = activity.getWindow().getDecorView();
		// Before layout the window is 0 wide and createBitmap throws.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		return screen;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		T view = (T) activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		return view;
	}

	public RunningApp click(int id) {
		view(id).performClick();
		settle();
		return this;
	}

	public void stop() {
		// The lifecycle is walked in order down to destroy.
		controller.pause().stop().destroy();
	}
}
