/*
 * Hosts a script-driven app in one Android activity. onCreate runs a Migrate task, then builds an
 * EventLoop from bundled script assets and resolves event_loop with it. Back presses, activity
 * results, configuration changes and matching deep-link URIs are all forwarded through that
 * deferred loop to its page navigator. A splash overlay stays up until the intro has finished and
 * at least one runnable has been posted through postSplash. It then fades out, and header
 * visibility requested in the meantime is applied.
 */
package com.jalriro;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.jalriro.build.JalriroProduct;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.ui.EnIntro;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.Deferred;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.snappydb.SnappydbException;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Jalriro extends FragmentActivity {

	final private static String TAG = "Jalriro";

	/**
	 * Core and maximum size are both 5 and the queue is unbounded, so at most five threads run and
	 * further tasks wait in the queue. Threads get priority 3, below the default of 5.
	 */
	public static ExecutorService createThreadPool() {
		return new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			public Thread newThread(@NonNull Runnable r) {
				Thread thread = new Thread(r);
				thread.setPriority(3);
				return thread;
			}
		});
	}

	/**
	 * A 400 ms linear fade from fully transparent to opaque; each call returns a new instance.
	 */
	public static Animation fadeInAnimation() {
		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setInterpolator(new LinearInterpolator());
		fade.setDuration(400);
		return fade;
	}

	/**
	 * Resolved by the migrate callback in onCreate; every forwarding method below reaches the loop
	 * through done on this deferred.
	 */
	private Deferred<EventLoop> event_loop 
		= new Deferred<EventLoop>();

	/**
	 * Runnables waiting for the splash to end; hideSplash runs them just before starting the fade.
	 */
	private ArrayList<Runnable> postsplash_queue
		= new ArrayList<Runnable>();
	/**
	 * Cleared by startSplash so the splash starts on the first window focus only.
	 */
	private boolean show_splash = true;
	private boolean slideroll_done = false;
	private boolean zoom_done = false;
	/**
	 * Created in startSplash but started only by hideSplash; reset to null when it ends or is
	 * cancelled.
	 */
	private Animator fade = null;
	/**
	 * Header visibility requested before the fade ends, applied once zoom_done is set.
	 */
	private int initial_header_visibility = View.GONE;

	public boolean in_foreground = false;
	/**
	 * Starts true and stays so until onCreate; the migrate callback checks it so no loop is built
	 * for an activity destroyed during migration.
	 */
	boolean is_destroyed = true;

	private static Brand brand = null;
	public void setBrand(Brand brand) {
		this.brand = brand;
	}
	public static Brand getBrand() {
		return brand;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		is_destroyed = false;

		// Selects the UTC-only time zone provider for Joda-Time.
		System.setProperty("org.joda.time.DateTimeZone.Provider",
			"org.joda.time.tz.UTCProvider");

		super.onCreate(savedInstanceState);
		
		// Crash reporting is built either way but disabled when BuildConfig.enableCrashlytics is
		// false.
		Crashlytics crashlytics = new Crashlytics.Builder()
			.core(new CrashlyticsCore.Builder()
				.disabled(!BuildConfig.enableCrashlytics)
				.build())
			.build();

		Fabric.with(this, crashlytics);

		brand = new Brand(this);

		setContentView(R.layout.jalriro);

		Deferred<Void> migrate = new Deferred<Void>();
		migrate.done(new Deferred.Callback<Void>() {
			public void call(Void b) {
				try {
					if (!is_destroyed) {
						// Runs the assets in this fixed order on one new loop, then resolves
						// event_loop with it.
						event_loop.resolve(EventLoop.create(Jalriro.this)
							.runAsset("deferred.js")
							.runAsset("underscore.js")
							.runAsset("backbone.js")
							.runAsset("sprintf.js")
							.runAsset("jalriro_build.js")
							.runAsset("jalriro.js"));
					}
				} catch (SnappydbException e) {
					// A storage failure while creating the loop is reported and the activity
					// closes instead of running without a loop.
					Crashlytics.logException(e);
					finish();
				}
			}
		});

		Migrate task = new Migrate(this, migrate);
		task.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so the next onResume handles its URI.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		in_foreground = true;
		
		if (JalriroProduct.URI_SCHEME == null) return;
		final Intent intent = getIntent();
		// The intent is cleared once read, so a URI is delivered once and not again on later
		// resumes.
		setIntent(null);
		if (intent == null) return;
		final Uri uri = intent.getData();
		if (uri == null) return;
		// Only URIs whose scheme equals JalriroProduct.URI_SCHEME reach the navigator; others are
		// dropped.
		if (!uri.getScheme().equals(JalriroProduct.URI_SCHEME)) return;

		event_loop.done(new Deferred.Callback<EventLoop>() {
			public void call(EventLoop event_loop) {
				event_loop.Page.navigator.onUri(uri);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && show_splash) {
			startSplash();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		in_foreground = false;
		if (fade != null) {
			// Cancelling runs the listener's end logic, so the splash is hidden and zoom_done set
			// at once.
			fade.cancel();
		}
		
		// Hide the soft keyboard when pausing.
		InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
		View focused = getCurrentFocus();
		if (focused != null)
		  imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onDestroy() {
		is_destroyed = true;
		event_loop.done(new Deferred.Callback<EventLoop>() {
			public void call(EventLoop event_loop) {
				event_loop.dispose();
			}
		});
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory");
		super.onLowMemory();
		// get returns null until the loop exists, hence the check; Picture is told either way.
		EventLoop loop = event_loop.get();
		if (loop != null) {
			loop.lowMemory();
		}
		Picture.lowMemory();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		event_loop.done(new Deferred.Callback<EventLoop>() {
			public void call(EventLoop event_loop) {
				event_loop.Page.navigator.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	@Override
	public void onBackPressed() {
		event_loop.done(new Deferred.Callback<EventLoop>() {
			public void call(EventLoop event_loop) {
				event_loop.Page.navigator.back();
			}
		});
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		event_loop.done(new Deferred.Callback<EventLoop>() {
			public void call(EventLoop event_loop) {
				event_loop.Page.navigator.onConfigurationChanged(newConfig);
			}
		});
	}

	/**
	 * Before the splash fade has ended the header is left untouched and the value is saved for
	 * onAnimationEnd.
	 */
	public void setHeaderVisibility(int visibility) {
		if (zoom_done) {
			View header = findViewById(R.id.navigator_header);
			if (header != null) {
				header.setVisibility(visibility);
			}
		} else {
			this.initial_header_visibility = visibility;
		}
	}

	private void startSplash() {
		show_splash = false;
		final FrameLayout splashContainer = (FrameLayout)findViewById(R.id.splash);
		
		EnIntro slideRoll = new EnIntro();
		// doneSlideRoll is called when the intro finishes, which is one of the conditions for
		// starting the fade.
		slideRoll.play(this, new EnIntro.OnIntroFinishedListener() {
			public void onIntroFinished() {
				doneSlideRoll();
			}
		});

		fade = ObjectAnimator.ofFloat(splashContainer, "alpha", 1.0f, 0.0f);
		fade.setDuration(1000);
		fade.addListener(new Animator.AnimatorListener() {
			public void onAnimationCancel(Animator animation) {
				// Cancel takes the same path as end, so the splash never stays visible over a
				// paused activity.
				onAnimationEnd(animation);
			}
			public void onAnimationEnd(Animator animation) {
				fade = null;
				splashContainer.setVisibility(View.GONE);
				zoom_done = true;
				setHeaderVisibility(initial_header_visibility);
			}
			public void onAnimationRepeat(Animator animation) {}
			public void onAnimationStart(Animator animation) {}
		});
	}

	public void doneSlideRoll() {
		slideroll_done = true;
		hideSplash();
	}

	private void hideSplash() {
		// The fade starts only when all three hold: something has been posted, the intro is done,
		// and the fade exists and has not yet ended. Called from both doneSlideRoll and
		// postSplash, so whichever comes last starts it.
		if (!postsplash_queue.isEmpty() && slideroll_done && fade != null) {
			for (Runnable r: postsplash_queue) {
				r.run();
			}
			postsplash_queue.clear();
			fade.start();
		}
	}

	/**
	 * After the fade has ended the runnable runs right away; before that it is queued, and the
	 * splash may now be hidden.
	 */
	public void postSplash(Runnable r) {
		if (zoom_done) {
			r.run();
		} else {
			postsplash_queue.add(r);
			hideSplash();
		}
	}

	private static void logDeviceInfo() {
		Log.i(TAG, "board: " + Build.BOARD);
		Log.i(TAG, "bootloader: " + Build.BOOTLOADER);
		Log.i(TAG, "brand: " + Build.BRAND);
		Log.i(TAG, "cpu abi: " + Build.CPU_ABI);
		Log.i(TAG, "cpu abi2: " + Build.CPU_ABI2);
		Log.i(TAG, "device: " + Build.DEVICE);
		Log.i(TAG, "display: " + Build.DISPLAY);
		Log.i(TAG, "fingerprint: " + Build.FINGERPRINT);
		Log.i(TAG, "hardware: " + Build.HARDWARE);
		Log.i(TAG, "host: " + Build.HOST);
		Log.i(TAG, "id: " + Build.ID);
		Log.i(TAG, "manufacturer: " + Build.MANUFACTURER);
		Log.i(TAG, "model: " + Build.MODEL);
		Log.i(TAG, "product: " + Build.PRODUCT);
		Log.i(TAG, "radio: " + Build.RADIO);
		Log.i(TAG, "serial: " + Build.SERIAL);
		Log.i(TAG, "tags: " + Build.TAGS);
		Log.i(TAG, "time: " + Build.TIME);
		Log.i(TAG, "type: " + Build.TYPE);
		Log.i(TAG, "user: " + Build.USER);
		Log.i(TAG, "codename: " + Build.VERSION.CODENAME);
		Log.i(TAG, "incremental: " + Build.VERSION.INCREMENTAL);
		Log.i(TAG, "release: " + Build.VERSION.RELEASE);
		Log.i(TAG, "sdk: " + Build.VERSION.SDK);
		Log.i(TAG, "sdk int: " + Build.VERSION.SDK_INT);
		
	}
}
