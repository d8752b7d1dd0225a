package com.jalriro.navigator;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.modal.BaseModal;
import com.jalriro.model.Audio;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.Trigger;
import com.jalriro.util.Deferred;
import com.jalriro.util.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a manager for all of the non-page UI.  It sits on top of the main
 * activity in order to provide a useful API to the UI technically rooted
 * in the main activity.
 */
public class Navigator implements Trigger {
	private static final String TAG = "Navigator";

	/** thunk for event handler */
	Thunk event_thunk = null;

	/** Deferred Thunk for getting updated url's */
	Deferred<Thunk> uri_handler = new Deferred<>();

	/** Activity owning this navigator */
	final Jalriro activity;

	/** Fragment which is managing the views */
	final NavigatorFragment fragment;

	/** Picture prefetcher for the navigator */
	final PicturePrefetch prefetcher;

	/** progress dialog holder */
	NavigatorProgressDialog progress_dialog = null;

	/** the current modal controller */
	BaseModal current_modal = null;

	/** Constructor */
	public Navigator(final Jalriro activity) {

		// activity
		this.activity = activity;

		// create this manager's fragment
		fragment = new NavigatorFragment();
		fragment.parent = this;

		// create prefetcher
		prefetcher = new PicturePrefetch(activity, this);

		// use the new fragment
		FragmentManager mgr = activity.getSupportFragmentManager();
		FragmentTransaction txn = mgr.beginTransaction();
		txn.replace(R.id.navigator, fragment);
		txn.commitAllowingStateLoss();
	}

	//
	//
	// event loop

	/** Trigger callback */
	@Override
	public void trigger(Object... args) {
		// Events run in EXCLUSIVE mode, unlike the INCLUSIVE runs used for one-shot callbacks. The
		// event thunk is not disposed, because it is reused for every event. Nothing here checks
		// event_thunk for null, so events fired before setEventTrigger pass a null thunk to the
		// event loop.
		EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, event_thunk, args);
	}

	/** Back press event from the activity */
	public void back() {
		// if the drawer is open, close it.
		if (fragment.drawer != null && fragment.drawer.onBack()) {
			return;
		}

		// if the page is capable of handling backpress, let it
		if (fragment.current_page != null) {
			if (fragment.current_page.getFragment().onBack()) {
				return;
			}
		}

		// otherwise dispatch "back"
		trigger("back");
	}

	/** URI handler from the main activity */
	public void onUri(final Uri uri) {
		// URIs that arrive before setUriHandler are queued on the Deferred and replayed once the
		// handler is resolved, so an early deep link is not lost. The handler thunk is never
		// disposed here, because every later URI reuses it.
		uri_handler.done(
				new Deferred.Callback<Thunk>() {
					@Override
					public void call(Thunk callback) {
						// get path
						String path = (uri.getPath() == null || uri.getPath().isEmpty()) ? "" : uri.getPath().substring(1); // ignore leading /

						// build record of query paramaters
						JSONObject args = new JSONObject();
						try {
							// Parameters are parsed from the whole URI string. A repeated key
							// overwrites the earlier value in the JSONObject, so the last
							// occurrence wins.
							UrlQuerySanitizer clean = new UrlQuerySanitizer(uri.toString());
							for (UrlQuerySanitizer.ParameterValuePair pair : clean.getParameterList()) {
								args.put(pair.mParameter, pair.mValue);
							}
						}
						catch (JSONException e) {
							// On a JSON error the loop stops, but the handler still runs with
							// whatever keys were already added.
							Log.e(TAG, "bad query parameters: " + uri.toString(), e);
						}

						// run javascript handler
						EventLoop.runThunk(
								EventLoop.ThunkMode.INCLUSIVE,
								callback,
								path,
								args);
					}
				});
	}

	/** Callback for completing activity */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	/** Callback for changing phone orientation */
	public void onConfigurationChanged(final Configuration config) {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						if (fragment.current_page != null) {
							fragment.current_page.getFragment().onConfigurationChanged(config);
						}
					}
				});
	}

	/** Callback for exiting Jalriro to the homescreen */
	public void exit() {
		EventLoop.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				});
	}

	//
	//
	// callback handlers

	/**
	 * Once we have a callback for handling events, our should have all of our
	 * required callbacks for interacting with the javascript thread.  After
	 * this point, it is assumed that other thunks can be used directly.
	 */
	public void setEventTrigger(Thunk thunk) {
		event_thunk = thunk;
	}

	/**
	 * Stash the uri handler
	 */
	public void setUriHandler(Thunk thunk) {
		// resolve returns false once the Deferred is already resolved. Only the first handler is
		// kept, and each later one is disposed so its thunk is not leaked.
		if (!uri_handler.resolve(thunk)) {
			Log.e(TAG, "uri handler already set");
			EventLoop.disposeThunk(thunk);
		}
	}

	//
	//
	// page setters

	/** Swap the child fragment using the provided parameters */
	public void setChild(
			final BasePage page,
			final String transition,
			final JSONObject header,
			final Thunk completion,
			String stack) {

		// record the navigator stack, capped at 1024 characters
		Crashlytics.setString("Navigator Stack", stack.substring(0, (stack.length() <= 1024 ? stack.length() : 1024)));

		// convenience variables
		final boolean header_visible = (header != null);

		// update the page on the UI thread
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						// The swap is posted behind the splash, so the page never changes
						// underneath it.
						activity.postSplash(new Runnable() {
							@Override
							public void run() {
								FragmentTransaction txn = fragment.getChildFragmentManager().beginTransaction();

								// dispatch disappear on old fragment if necessary
								if (fragment.current_page != null) {
									// The old page's disappear work is added to the same
									// transaction as the new page's transition, so both commit
									// together.
									fragment.current_page.getFragment().onDisappear(activity, txn);
								}

								// hook up new page
								BaseFragment to = page.getFragment();

								// rebind
								to.onAppear(activity);

								// start transition
								Transition.valueOf(transition).perform(txn, to);
								txn.commitAllowingStateLoss();

								// done event
								EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, completion);
								EventLoop.disposeThunk(completion);

								// stash new page
								fragment.current_page = page;

								// update the navigator's header, syncbar, and activity header
								fragment.setHeaderVisible(header_visible);
								if (header != null) {
									// optString and optBoolean fall back to "" and false when the
									// keys are missing.
									fragment.header.setTitle(header.optString("title"));
									fragment.header.setShowLogo(header.optBoolean("logo"));
								}
								if (header_visible) {
									activity.setHeaderVisibility(View.VISIBLE);
								}
								else {
									activity.setHeaderVisibility(View.GONE);
								}
							}
						});
					}
				}
		);
	}

	//
	//
	// overlay fragments

	/** Set the drawer's specification and enable it */
	public void setDrawer(final JSONObject drawer) {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						fragment.drawer.setSpec(drawer);
					}
				});
	}

	/** Set header button specification*/
	public void setHeaderButtons(final JSONArray buttons) {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						fragment.header.setButtons(buttons);
					}
				});
	}

	/** Create a prompt with the given title, body text, and set of buttons */
	public void showDialog(
			final String title,
			final String message,
			final String negative_label,
			final Thunk negative_callback,
			final String neutral_label,
			final Thunk neutral_callback,
			final String positive_label,
			final Thunk positive_callback) {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						NavigatorDialog dialog = new NavigatorDialog();
						dialog.setData(
								title, message,
								negative_label, negative_callback,
								neutral_label, neutral_callback,
								positive_label, positive_callback);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/**
	 * Display a dialog with a single input field.
	 */
	public void showSingleInputDialog(String title, JSONObject text, JSONObject buttons) {
		final String Title = title;
		final JSONObject Text = text;
		final JSONObject Buttons = buttons;
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						NavigatorSingleInputDialog dialog = new NavigatorSingleInputDialog();
						dialog.setData(Title, Text, Buttons);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/**
	 *  Display a Multiple Choice Dialog
	 */
	public void showMultipleChoiceDialog(String title, JSONArray choices, Thunk thunk, JSONObject buttons) {
		final String Title = title;
		final JSONArray Choices = choices;
		final Thunk Thunk = thunk;
		final JSONObject Buttons = buttons;
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						NavigatorMultipleChoiceDialog dialog = new NavigatorMultipleChoiceDialog();
						dialog.setData(Title, Choices, Thunk, Buttons);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/**
	 *  Display a Multiple Choice Dialog in which only one or none option can be selected
	 */
	public void showMultipleChoiceRadioDialog(String title, JSONArray choices, Thunk thunk, JSONObject buttons) {
		final String Title = title;
		final JSONArray Choices = choices;
		final Thunk Thunk = thunk;
		final JSONObject Buttons = buttons;
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						NavigatorMultipleChoiceRadioDialog dialog = new NavigatorMultipleChoiceRadioDialog();
						dialog.setData(Title, Choices, Thunk, Buttons);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/**
	 * Display a Multiple Choice Dialog in which the choice items are Jalriro data while multiple choice dialog's choice items are strings
	 */
	public void showMultipleSelectDialog(String title, JSONArray choices, JSONObject buttons) {
		final String Title = title;
		final JSONArray Choices = choices;
		final JSONObject Buttons = buttons;
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						NavigatorMultipleSelectDialog dialog = new NavigatorMultipleSelectDialog();
						dialog.setData(Title, Choices, Buttons);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/** Start recording a new audio memo */
	public void recordAudio(
			final Thunk done,
			final Thunk cancel,
			final Thunk error) {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						AudioRecorderDialog dialog = new AudioRecorderDialog();
						dialog.setCallbacks(done, cancel, error);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/**
	 * start playing an audio memo
	 */
	public void playAudio(
			final JSONObject json,
			final JSONObject button) {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						AudioPlayerDialog dialog = new AudioPlayerDialog();
						dialog.setData(new Audio(json), button);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/** Show a progress dialog */
	public void showProgressDialog(
			final String title,
			final String message,
			final Thunk onDismiss,
			final boolean allow_skip) {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						// clear old progress dialog
						if (progress_dialog != null) {
							// Only one progress dialog is tracked at a time. The old one is
							// dismissed first so it is not orphaned without a reference.
							progress_dialog.dismissAllowingStateLoss();
							progress_dialog = null;
						}

						// setup new progress dialog
						progress_dialog = new NavigatorProgressDialog();
						progress_dialog.setData(title, message, onDismiss, allow_skip);
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(progress_dialog, null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/**
	 * Hide a currently open progress dialog.  Do nothing if one does not exist.
	 */
	public void hideProgressDialog() {
		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						if (progress_dialog != null) {
							progress_dialog.dismissAllowingStateLoss();
							progress_dialog = null;
						}
					}
				});
	}

	//
	//
	//modal

	/** show the given page model controller */
	public void showModalController(final BaseModal modal) {
		// The swap of current_modal happens on the calling thread, before posting. This lets
		// hideModalController see the new modal even before the UI work has run.
		final BaseModal old_modal = current_modal;
		current_modal = modal;

		activity.runOnUiThread(
				new Runnable() {
					public void run() {
						// close old modal controller
						if (old_modal != null) {
							old_modal.getFragment().dismissAllowingStateLoss();
						}

						// open new modal controller
						FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
						ft.add(modal.getFragment(), (String)null);
						ft.commitAllowingStateLoss();
					}
				});
	}

	/** close a modal if one is open */
	public void hideModalController() {
		// current_modal is not cleared, so a second hide call dismisses the same fragment again.
		final BaseModal modal = current_modal;
		if (modal != null) {
			activity.runOnUiThread(
					new Runnable() {
						public void run() {
							modal.getFragment().dismissAllowingStateLoss();
						}
					});
		}
	}

	//
	//
	// app drawer

	public void showDrawer() {
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						fragment.drawer.show();
					}
				});
	}

	public void hideDrawer() {
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						fragment.drawer.hide();
					}
				});
	}

	/** handler for opening an email in a native dialog */
	public void showEmailDialog(String destination) {
		final Uri email = Uri.parse(destination);
		Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO);
		sendEmailIntent.setData(email);
		activity.startActivity(sendEmailIntent);
	}

	/** go to the app store page to review the application */
	public void goToAppStoreForReview() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This package id is fixed here. It is the listing opened for review, whatever this app's
		// own package is.
		intent.setData(Uri.parse("market://details?id=com.jalriro.claims"));
		activity.startActivity(intent);
	}

	public void openExternalURL(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(browserIntent);
	}

	//
	//
	// misc

	/** prefetch the given set of pictures */
	public void prefetchPictures(final JSONArray pictures) {
		prefetcher.jsPrefetch(pictures);
	}

	//
	//
	// syncbar

	/** manage the text being updated in the syncbar */
	public void updateSyncNotification(final String message, final boolean show_spinner) {
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {

						// forward call to syncbar
						fragment.syncbar.setText(message, show_spinner);
					}
				});
	}

	//
	//
	// javascript api interface

	/** update the network access state */
	public void setNetworkAccess(final JSONObject mode) {
		EventLoop.network_access.update(mode);
	}

	/**
	 * Get a permanent url for the given picture.  The picture is copied into the application's
	 * internal files directory so that it maintains a constant url as long as the application
	 * is installed.
	 */
	public void getPermanentURI(final JSONObject picture_json, final Thunk callback, final Thunk failure_callback) {
		final Picture picture = new Picture(picture_json);
		final File files_dir = activity.getFilesDir();

		// define callback
		final Deferred.Callback<String> do_callback = new Deferred.Callback<String>() {
			@Override
			public void call(String arg) {
				EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback, arg);
				EventLoop.disposeThunk(callback);
			}
		};
		final Deferred.Callback<String> do_fail_callback = new Deferred.Callback<String>() {
			@Override
			public void call(String arg) {
				if(failure_callback != null){
					EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, failure_callback, arg);
					EventLoop.disposeThunk(failure_callback);
				}
			}
		};


		// if the file's local location is in internal storage, return it immediately
		File picture_file = picture.getLocalFile(activity);
		// This is a path-prefix test. Anything already under the app's files directory is treated
		// as permanent and returned without copying.
		if (picture_file.getAbsolutePath().startsWith(files_dir.getAbsolutePath())) {
			do_callback.call(Uri.fromFile(picture_file).toString());
		}

		// otherwise perform a copy and then run original callback
		else {
			Picture.threadpool.submit(new Runnable() {
				@Override
				public void run() {
					// download picture file
					picture.download(activity);

					// create the new file
					try {
						// createTempFile gives each copy a unique name, so repeated calls never
						// overwrite an earlier permanent file. Because these files live in
						// filesDir, they persist until removed.
						File out = File.createTempFile(
								"permanent",
								".jpg",
								files_dir);

						// copy the file
						FileInputStream fis = new FileInputStream(picture.getLocalFile(activity));
						FileOutputStream fos = new FileOutputStream(out);
						IO.copy(fis, fos);

						// run callback
						do_callback.call(Uri.fromFile(out).toString());

						// close files to avoid fd leak
						fos.close();
						fis.close();
					}
					catch (IOException e) {
						// Every IOException, not only a missing file, is reported to the failure
						// callback with the same file-not-found message.
						do_fail_callback.call(activity.getResources().getString(R.string.page_camera_error_message_filenotfoundexception));
						Log.e(TAG, "could not copy file to permanent location", e);
					}
				}
			});
		}
	}

	//
	//
	// navigator fragment

	public static class NavigatorFragment extends Fragment {
		// variables
		Navigator parent;
		BasePage current_page = null;

		// views
		Header header;
		Syncbar syncbar;
		NavigatorDrawer drawer;


		// keyboard listener
		KeyboardListener keyboard_listener;

		//
		// lifecycle

		/** method for creating views in the fragment */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			// setup views
			View root = inflater.inflate(R.layout.navigator, container, false);

			// enable the options menu for this fragment
			setHasOptionsMenu(true);

			// header
			header = new Header(
					root.findViewById(R.id.navigator_header),
					new Header.HeaderCallback() {
						@Override
						public void onBackClicked() {
							parent.back();
						}

						@Override
						public void onOverflowClicked() {
							drawer.toggle();
						}
					});

			// syncbar
			syncbar = new Syncbar(
					root.findViewById(R.id.navigator_syncbar),
					new View.OnClickListener() {
						public void onClick(View v) {
							parent.trigger("syncing-tap");
						}
					});

			// drawer
			drawer = new NavigatorDrawer(
					(DrawerLayout) root.findViewById(R.id.navigator_drawer),
					(LinearLayout) root.findViewById(R.id.navigator_drawer_pullout),
					new NavigatorDrawer.DrawerCallback() {
						@Override
						public void onDrawerItemClick(String event) {
							parent.trigger("drawer", event);
						}

						@Override
						public void onDrawerLockStateChange(boolean locked) {
							// While the drawer is locked, the overflow button is hidden so it
							// cannot toggle the drawer.
							header.setShowOverflow(!locked);
						}
					});

			// keyboard listener
			keyboard_listener = new KeyboardListener(
					parent.activity,
					container,
					new KeyboardListener.OnKeyboardStateChanged() {
						@Override
						public void onKeyboardHide() {
							syncbar.setKeyboardVisible(false);
						}

						@Override
						public void onKeyboardShow() {
							syncbar.setKeyboardVisible(true);
						}
					});

			return root;
		}

		/** method for destroying resources before fragment is destroyed */
		@Override
		public void onDestroyView() {
			// delegate
			super.onDestroyView();

			// end keyboard listener
			keyboard_listener.detach();
		}

		//
		//
		// internal api

		public void setHeaderVisible(boolean header_visible) {
			// The syncbar follows the header, so pages without a header show neither.
			header.setHidden(!header_visible);
			syncbar.setHidden(!header_visible);
		}

		//
		//
		// android dispatch

		/** forward onActivityResult to the page so that it can get ALL info from e.g., document picker */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (current_page != null) {
				current_page.getFragment().onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Each resume, including the first one after creation, sends "foreground" to the event
			// handler.
			parent.trigger("foreground");
		}
	}
}
