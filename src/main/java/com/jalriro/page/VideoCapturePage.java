/*
 * Runs the video capture screen: a page object that scripts talk to through events, and a fragment
 * that owns the camera preview, recording controls and gallery import. The fragment opens the
 * camera in a background task on resume and releases it on pause. It applies camera parameters
 * once the open completes and keeps the camera and button layout in step with device rotation.
 * Each result reaches the page's listeners as an event: a finished recording or imported video as
 * "video-taken", several imports as "multiple-videos-taken", plus "gallery", "back" and
 * "begin-save". Imported videos are copied by a separate background task whose callback raises
 * those same events.
 */
package com.jalriro.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.camera.CameraHandle;
import com.jalriro.page.camera.CameraOpenTask;
import com.jalriro.page.camera.FlashMode;
import com.jalriro.page.camera.VideoRecorderHandle;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.video.VideoExternalTask;
import com.jalriro.ui.EnButton;
import com.jalriro.ui.EnImageButton;
import com.jalriro.ui.EnSurfaceView;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.OrientationManager;
import com.jalriro.util.UiOrientation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCapturePage extends BasePage {

	/** Reference to the page's fragment */
	VideoCaptureFragment fragment = new VideoCaptureFragment();
	/**
	 * Request code for the gallery picker; onActivityResult compares only the low 16 bits of the
	 * returned code against it.
	 */
	static final int REQ_CODE_PICK_VIDEO = 1;

	/**
	 * The fragment needs this back-reference because every event it raises is sent through the
	 * page's trigger method.
	 */
	public VideoCapturePage() {
		this.fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment() {
		return this.fragment;
	}

	/**
	 * Reads "multiple" from spec, defaulting to false when the key is absent. Multiple selection
	 * is only requested on API 18 and later; older devices get a single-item picker even when spec
	 * asks for more.
	 */
	public void openGallery(JSONObject spec) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		final boolean allowMultipleFiles = spec.optBoolean("multiple", false);
		if (allowMultipleFiles && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		i.setType("video/*");

		// Started through the fragment, not the activity, so the result is delivered to
		// VideoCaptureFragment.onActivityResult.
		this.fragment.startActivityForResult(i, REQ_CODE_PICK_VIDEO);
	}

	/**
	 * The assignment is posted to the UI thread so it never races with onCreateView, the only
	 * place the preference is read. A value set after the view exists has no effect until the view
	 * is created again. A null name selects the right-hand layout; a name that is not an enum
	 * constant makes valueOf throw on the UI thread.
	 */
	public void setStickyOrientation(final String orientation) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VideoCapturePage.this.fragment.orientation_preference = (orientation == null
						? UiOrientation.OrientationPreference.right
						: UiOrientation.OrientationPreference.valueOf(orientation));
			}
		});
	}

	/** Fragment for recording videos */
	public static class VideoCaptureFragment extends BaseFragment {

		/** Reference to the parent page */
		VideoCapturePage parent;

		/** View for the camera preview */
		EnSurfaceView surface = null;

		/** Reference to the back button */
		EnButton back = null;
		/**
		 * Hidden while recording and shown again when recording ends, through the recorder state
		 * listener.
		 */
		EnButton gallery;

		/** Reference to the flash button */
		EnImageButton flash = null;

		/** Reference to the flip button */
		EnImageButton flip = null;

		/** Reference to the recording button */
		EnImageButton snap = null;

		/** Reference to the indicator views */
		LinearLayout indicator = null;
		/**
		 * Text of the form "elapsed / maximum", filled by the recorder's duration callback.
		 */
		EnTextView indicator_duration = null;
		/**
		 * Blinks with an alpha animation while a recording is in progress.
		 */
		View indicator_circle = null;

		/** What flash mode is the camera in? */
		FlashMode flash_mode = FlashMode.OFF;

		/** Current camera and UI orientation */
		UiOrientation ui_orientation = null;
		/**
		 * Read once, when ui_orientation is built in onCreateView; null is passed through to
		 * UiOrientation as is.
		 */
		UiOrientation.OrientationPreference orientation_preference = null;

		/** The camera handle, if it's open */
		CameraHandle camera_handle = null;
		/**
		 * Non-null from a successful snap press until stop is pressed, the recorder reports
		 * onStop, or releaseCamera force-stops it. The snap button uses its nullness to decide
		 * between starting and stopping a recording.
		 */
		VideoRecorderHandle recorder_handle = null;
		/**
		 * Pending open started by openCamera, kept so that releaseCamera can cancel it.
		 */
		CameraOpenTask camera_open_task = null;
		/**
		 * Completion of CameraOpenTask. The handle may arrive after the fragment has been paused;
		 * it is released then, not stored, so the camera is not held while the page is off screen.
		 */
		CameraOpenTask.OnCameraOpened camera_opened = new CameraOpenTask.OnCameraOpened() {
			@SuppressLint("NewApi")
			@Override
			public void onCameraOpened(CameraHandle handle) {
				if (!VideoCaptureFragment.this.isResumed()) {
					// We are not on screen anymore. Release the camera.
					if (handle != null) {
						handle.release();
					}
				}
				else {
					VideoCaptureFragment.this.camera_handle = handle;
					// Called before the null check, so a failed open hides the flip button rather
					// than leaving a stale icon.
					VideoCaptureFragment.this.updateFlip();

					if (VideoCaptureFragment.this.camera_handle == null) {
						Log.e(TAG, "Could not open camera");
					}
					else {

						// Set up the camera's parameters
						Camera.Parameters params = VideoCaptureFragment.this.camera_handle.getParameters();
						if (params != null) {
							List<String> supported_focus_modes = params.getSupportedFocusModes();
							if (supported_focus_modes != null) {
								// Prefers continuous video focus and falls back to auto focus. If
								// neither is supported, the focus mode is left unchanged.
								if (supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
									params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
								} else if (supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
									params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								}
							}
							if (params.isVideoStabilizationSupported()) {
								params.setVideoStabilization(true);
							}
							// Reapplies the current flash mode to a freshly opened camera. The
							// flip button sets flash_mode to OFF before reopening, so a flipped
							// camera starts with the flash off.
							params.setFlashMode(VideoCaptureFragment.this.flash_mode.getMode());
							VideoCaptureFragment.this.updateFlashMode();

							params.setPictureFormat(ImageFormat.JPEG);
							params.setJpegQuality(50);
							VideoCaptureFragment.this.camera_handle.setParameters(params);
						}

						// Update the camera orientation and attach the camera
						// to the preview surface
						if (VideoCaptureFragment.this.orientationManager != null) {
							// Orientation is set before the handle is attached to the surface, so
							// the preview starts with the correct rotation.
							VideoCaptureFragment.this.camera_handle
							.updateCameraOrientation(VideoCaptureFragment.this.orientationManager.getOrientation());
						}

						VideoCaptureFragment.this.camera_handle
						.setDisplayOrientation(VideoCaptureFragment.this.camera_handle
								.getDisplayOrientation(VideoCaptureFragment.this.getActivity()));
						VideoCaptureFragment.this.surface.setCameraHandle(VideoCaptureFragment.this.camera_handle);
					}
				}
			}
		};

		/** UI orientation manager */
		OrientationManager orientationManager = null;
		/**
		 * Called by OrientationManager with the new and previous orientation; the camera gets only
		 * the new value, and UiOrientation gets both so it can move the buttons from one layout to
		 * the other.
		 */
		OrientationManager.OrientationChangeListener orientationChangeListener = new OrientationManager.OrientationChangeListener() {
			@Override
			public void onOrientationChanged(final int orientation, final int previousOrientation) {
				if (VideoCaptureFragment.this.camera_handle != null) {
					VideoCaptureFragment.this.camera_handle.updateCameraOrientation(orientation);
				}
				if (VideoCaptureFragment.this.ui_orientation != null) {
					VideoCaptureFragment.this.ui_orientation.setOrientation(previousOrientation, orientation);
				}
			}
		};

		/** Callback for videos saved from the gallery */
		VideoExternalTask.VideoSavedCallBack savedCallBack = new VideoExternalTask.VideoSavedCallBack() {
			@Override
			public void onVideoSaved(File video) {
				// A null file counts as a failed save and is routed to onError, so script
				// listeners never receive a "video-taken" event with an empty URI.
				if (video != null) {
					final String URI = Uri.fromFile(video).toString();
					VideoCaptureFragment.this.parent.trigger("video-taken", URI);
				}
				else {
					this.onError();
				}
			}

			@Override
			public void onMultipleVideosSaved(ArrayList<File> videos) {
				JSONArray URIs = new JSONArray();
				for (File video : videos) {
					URIs.put(Uri.fromFile(video).toString());
				}
				VideoCaptureFragment.this.parent.trigger("multiple-videos-taken", URIs);
			}

			@Override
			public void onError() {
					// The dialog has only a dismiss button; afterwards the preview is restarted if
					// a camera is still open.
					new AlertDialog.Builder(VideoCaptureFragment.this.getActivity())
							.setTitle(R.string.error_video_save_title)
							.setMessage(R.string.error_video_save_message)
							.setNeutralButton(R.string.dismiss, null)
							.show();
					if (VideoCaptureFragment.this.camera_handle != null) {
						VideoCaptureFragment.this.camera_handle.startPreview();
					}
			}
		};

		private static final String TAG = "VideoCaptureFragment"; /* For Logging */

		/**
		 * One fade from opaque to transparent; with REVERSE and INFINITE repeat, a full blink
		 * cycle of the indicator takes 2000 ms.
		 */
		private static final int BLINK_DURATION = 1000; /* milliseconds */

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Prep the UI Orientation manager
			this.orientationManager = new OrientationManager(inflater.getContext(),
					this.orientationChangeListener);

			// Inflate the layout
			View root = inflater.inflate(R.layout.page_video_capture, container, false);

			// Get references to various views
			this.surface = (EnSurfaceView) root.findViewById(R.id.page_video_capture_preview);
			// The preview starts hidden and is shown 400 ms later. The null check covers the case
			// where onDestroyView has cleared surface before the delayed task runs.
			this.surface.setVisibility(View.GONE);
			this.surface.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (VideoCaptureFragment.this.surface != null) {
						VideoCaptureFragment.this.surface.setVisibility(View.VISIBLE);
					}
				}
			}, 400);
			// No-op listener so that taps on the button background are
			// consumed there.
			root.findViewById(R.id.page_video_capture_button_background).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// The back button shares the hardware back path, so both obey the same TAKING_PICTURE
			// check in onBack.
			this.back = (EnButton) root.findViewById(R.id.page_video_capture_back);
			this.back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoCaptureFragment.this.onBack();
				}
			});

			this.gallery = (EnButton) root.findViewById(R.id.page_video_capture_gallery_button);
			this.gallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The gallery event is raised only while a camera is open and not recording; a
					// tap before the camera opens does nothing.
					if (VideoCaptureFragment.this.camera_handle != null
							&& VideoCaptureFragment.this.camera_handle.getState() != CameraHandle.CameraState.RECORDING_VIDEO) {
						VideoCaptureFragment.this.parent.trigger("gallery");
					}
				}
			});

			this.indicator = (LinearLayout)root.findViewById(R.id.page_video_capture_indicator);
			this.indicator_duration =
					(EnTextView)this.indicator.findViewById(R.id.page_video_capture_indicator_duration);
			this.indicator_circle = this.indicator.findViewById(R.id.page_video_capture_indicator_circle);

			this.snap = (EnImageButton) root.findViewById(R.id.page_video_capture_snap);
			this.snap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (VideoCaptureFragment.this.camera_handle != null && VideoCaptureFragment.this.snap != null) {
						// A null recorder_handle means no recording was started here, so this tap
						// starts one; otherwise it stops the current one.
						if (VideoCaptureFragment.this.recorder_handle == null) { // start recording
							VideoCaptureFragment.this.recorder_handle =
									VideoCaptureFragment.this.camera_handle.recordVideo(VideoCaptureFragment
											.this.getActivity(),
											new VideoRecorderHandle.OnStateChangeListener() {
										@Override
										public void onStateChanged(VideoRecorderHandle.RecorderState state) {
											// All three views are checked because the listener can
											// fire after onDestroyView has cleared them.
											if (VideoCaptureFragment.this.snap != null
													&& VideoCaptureFragment.this.indicator != null
													&& VideoCaptureFragment.this.indicator_circle != null) {
												if (state == VideoRecorderHandle.RecorderState.RECORDING) {
													VideoCaptureFragment.this.snap.setImageResource(
															R.drawable.camera_video_stop);
													AlphaAnimation anim = new AlphaAnimation(1,0);
													anim.setDuration(BLINK_DURATION);
													anim.setRepeatCount(Animation.INFINITE);
													anim.setRepeatMode(Animation.REVERSE);
													VideoCaptureFragment.this.indicator_circle.clearAnimation();
													VideoCaptureFragment.this.indicator_circle.setAnimation(anim);
													VideoCaptureFragment.this.indicator.setVisibility(View.VISIBLE);
													// The gallery button is hidden during recording; its
													// own click check also refuses while the camera is
													// in RECORDING_VIDEO state.
													VideoCaptureFragment.this.gallery.setVisibility(View.GONE);
												} else {
													VideoCaptureFragment.this.snap.setImageResource(
															R.drawable.camera_video_record);
													VideoCaptureFragment.this.indicator_circle.clearAnimation();
													VideoCaptureFragment.this.indicator.setVisibility(View.GONE);
													VideoCaptureFragment.this.gallery.setVisibility(View.VISIBLE);
												}
											}
										}

										@Override
										public void onDuration(long curr_msec, long max_msec) {
											if (VideoCaptureFragment.this.indicator_duration != null) {
												VideoCaptureFragment.this.indicator_duration.setText(
														String.format("%s / %s",
														formatMilliseconds(curr_msec), formatMilliseconds(max_msec)));
											}
										}

										@Override
										public void onStop(File output) {
											// Clearing the handle here lets the next snap press
											// start a new recording even when the recorder stops
											// without a button press.
											VideoCaptureFragment.this.recorder_handle = null;
											if (output != null) {
												VideoCaptureFragment.this.parent.trigger("video-taken",
														Uri.fromFile(output).toString());
											} else {
												Log.e(TAG, "got null recording");
											}
										}

										String formatMilliseconds(long msec) {
											// Rounds to the nearest whole second before splitting
											// into minutes and seconds. For example, 61500 ms
											// gives 61.5, which rounds to 62, shown as "1:02".
											// 59600 ms rounds up to 60 and is shown as "1:00".
											int total_seconds = Math.round((((float)msec) / 1000));
											int min = total_seconds / 60;
											int sec = total_seconds % 60;
											return String.format("%d:%02d", min, sec);
										}
									});
							// recordVideo may return null, in which case nothing is started and
							// the next tap tries again.
							if (VideoCaptureFragment.this.recorder_handle != null) {
								// The indicator's Handler ties the recorder's callbacks to the
								// looper of the thread that owns the indicator view.
								VideoCaptureFragment.this.recorder_handle.start(
										VideoCaptureFragment.this.indicator.getHandler());
							}
						} else { // stop recording
							// The handle is dropped right away, so a second tap starts a new
							// recording instead of stopping this one again.
							VideoCaptureFragment.this.recorder_handle.triggerStop();
							VideoCaptureFragment.this.recorder_handle = null;
						}
					}
				}
			});

			this.flash = (EnImageButton) root.findViewById(R.id.page_video_capture_flash);
			this.flash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (VideoCaptureFragment.this.camera_handle != null) {
						Camera.Parameters params = VideoCaptureFragment.this.camera_handle.getParameters();
						if (params != null) {

							List<String> supported_flash_modes = params.getSupportedFlashModes();

							// Toggles between OFF and TORCH. TORCH is chosen only from OFF and
							// only when the camera lists it as supported; any other current mode,
							// or a camera without torch, ends at OFF.
							if (VideoCaptureFragment.this.flash_mode == FlashMode.OFF && supported_flash_modes != null
									&& supported_flash_modes.contains(FlashMode.TORCH.getMode())) {
								VideoCaptureFragment.this.flash_mode = FlashMode.TORCH;
							}
							else {
								VideoCaptureFragment.this.flash_mode = FlashMode.OFF;
							}

							params.setFlashMode(VideoCaptureFragment.this.flash_mode.getMode());
							VideoCaptureFragment.this.camera_handle.setParameters(params);
							// The icon is updated after the parameters are applied, so it always
							// shows the mode just sent to the camera.
							VideoCaptureFragment.this.updateFlashMode();
						}
					}
				}
			});

			this.flip = (EnImageButton) root.findViewById(R.id.page_video_capture_flip);
			this.flip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flipping is allowed only while previewing, so an active recording or capture
					// is never cut off by reopening the camera.
					if (VideoCaptureFragment.this.camera_handle != null
							&& VideoCaptureFragment.this.camera_handle.getState() == CameraHandle.CameraState.PREVIEWING) {
						// Reset the flash mode to off when flipping cameras
						VideoCaptureFragment.this.flash_mode = FlashMode.OFF;
						// Requests the opposite facing from the current camera; openCamera first
						// releases the current camera and any pending open.
						VideoCaptureFragment.this.openCamera(VideoCaptureFragment.this.camera_handle.info.facing
								== Camera.CameraInfo.CAMERA_FACING_BACK
								? Camera.CameraInfo.CAMERA_FACING_FRONT
								: Camera.CameraInfo.CAMERA_FACING_BACK);
					}
				}
			});

			// Determine layout parameters for the buttons in the various
			// orientations
			Resources res = root.getResources();

			// Each button gets one set of layout parameters for each of the three placements
			// (left, bottom and right edge of the screen).
			int small_button_size = res.getDimensionPixelSize(R.dimen.cameraSmallButtonSize);
			int small_button_margin = res.getDimensionPixelSize(R.dimen.cameraSmallButtonMargin);

			int large_button_size = res.getDimensionPixelSize(R.dimen.cameraLargeButtonSize);
			int large_button_margin = res.getDimensionPixelSize(R.dimen.cameraLargeButtonMargin);

			int large_skip = res.getDimensionPixelSize(R.dimen.skipLarge);

			// Right edge: the snap button is centred vertically, with flash above it and flip
			// below it.
			RelativeLayout.LayoutParams snap_right_lp = new RelativeLayout.LayoutParams(large_button_size,
					large_button_size);
			snap_right_lp.setMargins(0, 0, large_button_margin, 0);
			snap_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			snap_right_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			RelativeLayout.LayoutParams flash_right_lp = new RelativeLayout.LayoutParams(small_button_size,
					small_button_size);
			flash_right_lp.setMargins(0, large_skip, small_button_margin, large_skip);
			flash_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			flash_right_lp.addRule(RelativeLayout.ABOVE, this.snap.getId());

			RelativeLayout.LayoutParams flip_right_lp = new RelativeLayout.LayoutParams(small_button_size,
					small_button_size);
			flip_right_lp.setMargins(0, large_skip, small_button_margin, large_skip);
			flip_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			flip_right_lp.addRule(RelativeLayout.BELOW, this.snap.getId());

			// Bottom edge: the snap button is centred horizontally, with flash to its right and
			// flip to its left.
			RelativeLayout.LayoutParams snap_bottom_lp = new RelativeLayout.LayoutParams(large_button_size,
					large_button_size);
			snap_bottom_lp.setMargins(0, 0, 0, large_button_margin);
			snap_bottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			snap_bottom_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			RelativeLayout.LayoutParams flash_bottom_lp = new RelativeLayout.LayoutParams(small_button_size,
					small_button_size);
			flash_bottom_lp.setMargins(large_skip, 0, large_skip, small_button_margin);
			flash_bottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			flash_bottom_lp.addRule(RelativeLayout.RIGHT_OF, this.snap.getId());

			RelativeLayout.LayoutParams flip_bottom_lp = new RelativeLayout.LayoutParams(small_button_size,
					small_button_size);
			flip_bottom_lp.setMargins(large_skip, 0, large_skip, small_button_margin);
			flip_bottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			flip_bottom_lp.addRule(RelativeLayout.LEFT_OF, this.snap.getId());

			// Left edge: mirrors the right-edge placement, with margins on the left side.
			RelativeLayout.LayoutParams snap_left_lp = new RelativeLayout.LayoutParams(large_button_size,
					large_button_size);
			snap_left_lp.setMargins(large_button_margin, 0, 0, 0);
			snap_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			snap_left_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			RelativeLayout.LayoutParams flash_left_lp = new RelativeLayout.LayoutParams(small_button_size,
					small_button_size);
			flash_left_lp.setMargins(small_button_margin, large_skip, 0, large_skip);
			flash_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			flash_left_lp.addRule(RelativeLayout.ABOVE, this.snap.getId());

			RelativeLayout.LayoutParams flip_left_lp = new RelativeLayout.LayoutParams(small_button_size,
					small_button_size);
			flip_left_lp.setMargins(small_button_margin, large_skip, 0, large_skip);
			flip_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			flip_left_lp.addRule(RelativeLayout.BELOW, this.snap.getId());

			// Each OrientableView takes its parameters in the order left, bottom, right; all three
			// buttons rotate to match the device orientation.
			this.ui_orientation = new UiOrientation(this.getActivity(), this.orientation_preference,
					new UiOrientation.OrientableView(this.flip, flip_left_lp, flip_bottom_lp, flip_right_lp,
							UiOrientation.OrientableViewRotation.MATCH_ORIENTATION),
					new UiOrientation.OrientableView(this.flash, flash_left_lp, flash_bottom_lp, flash_right_lp,
							UiOrientation.OrientableViewRotation.MATCH_ORIENTATION),
					new UiOrientation.OrientableView(this.snap, snap_left_lp, snap_bottom_lp, snap_right_lp,
							UiOrientation.OrientableViewRotation.MATCH_ORIENTATION));

			if (this.orientationManager != null) {
				int orientation = this.orientationManager.getOrientation();
				// The same value is passed as previous and current, so the buttons take their
				// initial placement without a transition from another orientation.
				this.ui_orientation.setOrientation(orientation, orientation);
			}

			return root;
		}

		@Override
		public void onResume() {
			super.onResume();

			if (this.orientationManager != null) {
				this.orientationManager.enable();
			}

			// A handle that survived (none does after onPause) is reused; otherwise a new open is
			// started with no facing preference.
			if (this.camera_handle == null) {
				this.openCamera(null);
			}
		}

		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			// Only the low 16 bits are compared, because support-library fragments encode their
			// own index in the upper bits of the request code.
			if ((0xFFFF & requestCode) == REQ_CODE_PICK_VIDEO) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Save the video in a background task and trigger the begin save event
					this.parent.trigger("begin-save");
					new VideoExternalTask(this.getActivity(), resultCode, data, this.savedCallBack).execute();
				}
			}
		}

		@Override
		public void onAppear(Jalriro app) {
			super.onAppear(app);
			// Locks the activity to portrait while this page is shown; the buttons are rearranged
			// by UiOrientation instead of the activity rotating.
			app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		/**
		 * Every open releases the previous camera first, so at most one camera handle and one open
		 * task are held at a time.
		 */
		private void openCamera(final Integer preference) {
			this.releaseCamera();
			this.camera_open_task = new CameraOpenTask(preference, this.camera_opened);
			this.camera_open_task.execute();
		}

		/**
		 * Order matters: the recording is force-stopped before the camera it uses is released, and
		 * the surface is detached before release so it no longer references a released camera.
		 */
		private void releaseCamera() {
			if (this.recorder_handle != null) {
				this.recorder_handle.forceStop();
				this.recorder_handle = null;
			}
			if (this.surface != null) {
				this.surface.setCameraHandle(null);
			}
			if (this.camera_handle != null) {
				this.camera_handle.release();
				this.camera_handle = null;
			}
			// Cancelling only stops a pending open if the task honours cancellation; a handle
			// delivered afterwards is still released by the isResumed check in camera_opened.
			if (this.camera_open_task != null) {
				this.camera_open_task.cancel(true);
				this.camera_open_task = null;
			}
		}

		@Override
		public void onDisappear(Jalriro app, FragmentTransaction transaction) {
			super.onDisappear(app, transaction);
			// Restores free rotation for the pages that follow and hides the preview.
			app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			if (this.surface != null) {
				this.surface.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPause() {
			super.onPause();

			if (this.orientationManager != null) {
				this.orientationManager.disable();
			}
			// The camera is released on every pause, so onResume always has to open it again.
			this.releaseCamera();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			// Dropping these references makes the null checks in the delayed and recorder
			// callbacks skip work once the view is gone.
			this.orientationManager = null;
			this.surface = null;
			this.back = null;
			this.snap = null;
			this.ui_orientation = null;
			this.indicator = null;
			this.indicator_duration = null;
			this.indicator_circle = null;
		}

		@Override
		public boolean onBack() {
			// Back is blocked only while a picture is being taken. The method always returns true,
			// so the back press is consumed even when no event is raised.
			if (this.camera_handle == null ||
					this.camera_handle.getState() != CameraHandle.CameraState.TAKING_PICTURE) {
				this.parent.trigger("back");
			}
			return true;
		}

		private void updateFlashMode() {
			if (this.flash != null) {
				this.flash.setImageResource(this.flash_mode.getDrawableID());
			}
		}

		/**
		 * Shows an icon for the current facing while a camera is open. Without a camera the button
		 * is made INVISIBLE, which keeps its space in the layout so the other buttons do not
		 * shift.
		 */
		private void updateFlip() {
			if (this.flip != null) {
				if (this.camera_handle != null) {
					this.flip.setVisibility(View.VISIBLE);
					this.flip.setImageResource(this.camera_handle.info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
							? R.drawable.camera_flip_front
							: R.drawable.camera_flip_back);
				}
				else {
					this.flip.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
