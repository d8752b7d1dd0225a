/*
 * Drives a full-screen camera page whose text, colours and options are set through CameraPage and
 * whose screen and camera logic live in the nested CameraPageFragment. Each setter hands its
 * change to EventLoop.runOnUiThread, which then updates the fragment's view holders or flags. When
 * the fragment resumes it opens a camera with CameraOpenTask, and the camera_opened callback sets
 * focus, flash, JPEG and zoom/exposure controls on the returned CameraHandle. Taken or picked
 * images go through CameraPictureTask or CameraExternalImageTask, and the results, like back,
 * button and gallery taps, are reported as named events through page.trigger. openCamera always
 * releases the current camera and cancels any pending open task before starting a new one, so at
 * most one handle is held.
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
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.camera.CameraExternalImageTask;
import com.jalriro.page.camera.CameraHandle;
import com.jalriro.page.camera.CameraOpenTask;
import com.jalriro.page.camera.CameraPictureTask;
import com.jalriro.page.camera.FlashDialog;
import com.jalriro.page.camera.FlashMode;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton;
import com.jalriro.ui.EnImageButton;
import com.jalriro.ui.EnSurfaceView;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.OrientationManager;
import com.jalriro.util.UiOrientation;
import com.jalriro.util.UiOrientation.OrientableView;
import com.jalriro.util.UiOrientation.OrientableViewRotation;
import com.jalriro.util.UiOrientation.OrientationPreference;
import com.jalriro.util.viewholder.HandleHolder;
import com.jalriro.util.viewholder.ViewHolder;
import com.jalriro.util.viewholder.ViewHolder.OnViewSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Script-facing side of the camera page; it owns one fragment and forwards every setting to it.
 */
public class CameraPage extends BasePage {
	/**
	 * Request code passed with the gallery picker intent from openGallery.
	 */
	static final int REQ_CODE_PICK_IMAGE = 1;

	/**
	 * Maps the colour names accepted by setBack and setButton to button colours; the back button
	 * gets the left_transparent variant and the main button the plain one.
	 */
	enum CameraButtonColor {
		black {
			@Override
			EnButton.ButtonColor getBackColor() {
				return EnButton.ButtonColor.left_transparent_black;
			}

			@Override
			EnButton.ButtonColor getColor() {
				return EnButton.ButtonColor.black;
			}
		},
		primary {
			@Override
			EnButton.ButtonColor getBackColor() {
				return EnButton.ButtonColor.left_transparent_primary;
			}

			@Override
			EnButton.ButtonColor getColor() {
				return EnButton.ButtonColor.primary;
			}
		};

		abstract EnButton.ButtonColor getBackColor();
		abstract EnButton.ButtonColor getColor();
	}

	/**
	 * Created together with the page; the constructor links it back so the fragment can raise
	 * events through page.trigger.
	 */
	private CameraPageFragment fragment = new CameraPageFragment();

	public CameraPage() {
		super();
		fragment.page = this;
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	/**
	 * color must be exactly "black" or "primary", because CameraButtonColor.valueOf throws
	 * IllegalArgumentException for any other name.
	 */
	public void setBack(final String back, final String color) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.back.withView(new OnViewSet<EnButton>() {
					@Override public void onViewSet(final EnButton view) {
						view.setButtonColor(CameraButtonColor.valueOf(color).getBackColor());
						ViewHolder.setTextHelper(view, back);
					}
				});
			}
		});
	}

	/**
	 * Works like setBack, but uses the plain colour from getColor for the main action button.
	 */
	public void setButton(final String button, final String color) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.button.withView(new OnViewSet<EnButton>() {
					@Override public void onViewSet(final EnButton view) {
						view.setButtonColor(CameraButtonColor.valueOf(color).getColor());
						ViewHolder.setTextHelper(view, button);
					}
				});
			}
		});
	}

	public void setMessage(final String message) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.message.withView(new OnViewSet<EnTextView>() {
					@Override public void onViewSet(final EnTextView view) {
						ViewHolder.setTextHelper(view, message);
					}
				});
			}
		});
	}

	/**
	 * Writes into the same message view as setMessage, but only when the device reports more than
	 * one camera, so on a single-camera device the current message is kept.
	 */
	public void setFrontCameraMessage(final String message) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (Camera.getNumberOfCameras() > 1)
					fragment.message.withView(new OnViewSet<EnTextView>() {
						@Override public void onViewSet(final EnTextView view) {
							ViewHolder.setTextHelper(view, message);
						}
					});

			}
		});
	}

	public void setTitle(final String title) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.title.withView(new OnViewSet<EnTextView>() {
					@Override public void onViewSet(final EnTextView view) {
						ViewHolder.setTextHelper(view, title);
					}
				});
			}
		});
	}

	/**
	 * null selects OrientationPreference.right; the value is read only when onCreateView builds
	 * UiOrientation, so it takes effect for views created after this runs.
	 */
	public void setStickyOrientation(final String orientation) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.orientation_preference =
					orientation == null ? OrientationPreference.right : OrientationPreference.valueOf(orientation);
			}
		});
	}

	/**
	 * Only stored here; onCameraOpened reads the flag when it sets up the next camera that opens.
	 */
	public void setZeroShutterLag(final boolean zsl) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				Log.i("DEBUG", "ZSL: " + zsl);
				fragment.use_zsl = zsl;
			}
		});
	}

	/**
	 * Stored flag handed to each CameraPictureTask when a picture is taken.
	 */
	public void setSavePhotos(final boolean save) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.save_photos = save;
			}
		});
	}

	/**
	 * Shows or removes the gallery button; GONE also frees its layout space.
	 */
	public void setAllowGallery(final boolean allow) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.gallery_button.withView(new OnViewSet<EnButton>() {
					@Override public void onViewSet(EnButton view) {
						view.setVisibility(allow ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
	}

	/**
	 * options must be non-null; the result comes back to fragment.onActivityResult with
	 * REQ_CODE_PICK_IMAGE.
	 */
	public void openGallery(JSONObject options) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		// EXTRA_ALLOW_MULTIPLE exists only from API 18, so on older systems the picker always
		// returns a single image.
		if (options.optBoolean("multiple", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		photoPickerIntent.setType("image/*");
		fragment.startActivityForResult(photoPickerIntent, REQ_CODE_PICK_IMAGE);
	}

	/**
	 * Holds the camera, the preview surface and the overlay controls, and turns their user actions
	 * into page events.
	 */
	public static class CameraPageFragment extends BaseFragment {
		private static final String TAG = "CameraPageFragment";
		public static final int JPEG_QUALITY = 50;
		/**
		 * Static, so the chosen flash mode is shared by every fragment instance; null means the
		 * next opened camera picks its default.
		 */
		static FlashMode current_flash = null;
		CameraPage page;
		/**
		 * Time in milliseconds when the snap button was last pressed, used only to log how long
		 * capture and saving took.
		 */
		long benchmark = 0;
		boolean use_zsl = false, save_photos = true;

		CameraHandle camera_handle = null;
		final HandleHolder<EnSurfaceView> surface = new HandleHolder<>();
		CameraOpenTask camera_open_task = null;

		/**
		 * Runs when CameraOpenTask finishes; handle may be null when no camera could be opened,
		 * and then only the flip button is hidden and an error is logged.
		 */
		final CameraOpenTask.OnCameraOpened camera_opened =
			new CameraOpenTask.OnCameraOpened() {
				@Override
				@SuppressLint({"InlinedApi", "NewApi"})
				public void onCameraOpened(CameraHandle handle) {
					// A camera that opens after onPause would otherwise stay held; releasing it
					// here keeps the camera free while the page is not resumed.
					if (!isResumed()) {
						handle.release();
						return;
					}
					camera_handle = handle;
					// Called before the null check so the flip button is hidden when opening
					// failed and shows the right facing icon otherwise.
					updateFlip();

					if (camera_handle == null) {
						Log.e(TAG, "Could not open camera");
					} else {
						Camera.Parameters params = camera_handle.getParameters();
						if (params != null) {
							// The Nexus 4 model is given auto focus only; other devices get
							// continuous-picture first, with auto as the fallback candidate.
							CameraHandle.setFocusModeParameter(params,
								Build.MODEL.equals("Nexus 4")
									? new String[]{Camera.Parameters.FOCUS_MODE_AUTO}
									: new String[]{Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
													Camera.Parameters.FOCUS_MODE_AUTO});
							// The key and value strings are passed as they stand to
							// CameraHandle.setHiddenParameter; it runs only when
							// setZeroShutterLag(true) was called earlier.
							if (use_zsl)
								CameraHandle.setHiddenParameter(
									params, "zsl-values", "zsl", "on");

							List<java.lang.String> supported_flash_modes = params.getSupportedFlashModes();
							// When no mode is stored (first open or after a flip), AUTO is chosen
							// if supported; otherwise the camera's current mode is mapped through
							// FlashMode.from.
							if (current_flash == null)
								current_flash = (supported_flash_modes != null && supported_flash_modes.contains(Camera.Parameters.FLASH_MODE_AUTO))
									? FlashMode.AUTO
									: FlashMode.from(params.getFlashMode());
							updateFlashMode(current_flash);
							// NONE is left out of setFlashMode, so a camera without flash keeps
							// its parameters unchanged.
							if (current_flash != FlashMode.NONE)
								params.setFlashMode(current_flash.getMode());

							// Every capture is a JPEG at quality 50 out of 100, the range
							// Camera.Parameters uses.
							params.setPictureFormat(ImageFormat.JPEG);
							params.setJpegQuality(JPEG_QUALITY);

							camera_handle.setParameters(params);
						}
						if (orientationManager != null)
							camera_handle.updateCameraOrientation(orientationManager.getOrientation());
						updateZoom();
						if (orientationManager != null)
							camera_handle.updateCameraOrientation(orientationManager.getOrientation());
						// Matches the preview rotation to the activity's current display rotation
						// before the handle is attached to the surface.
						camera_handle.setDisplayOrientation(camera_handle.getDisplayOrientation(getActivity()));
						surface.withHandle(new HandleHolder.OnHandleSet<EnSurfaceView>() {
							@Override
							public void onHandleSet(EnSurfaceView handle) {
								handle.setCameraHandle(camera_handle);
							}
						});

						// The touch listener is installed only when the camera reports zoom
						// ratios; without it taps on the preview do not trigger focus either.
						if (params != null) {
							final boolean zoomEnabled = params.isZoomSupported();
							final List<Integer> zoom_ratios = params.getZoomRatios();
							if (zoom_ratios != null) {
								surface.getHandle().setOnTouchListener(new View.OnTouchListener() {
									float current_zoom = 100f;
									// Highest ratio in the list, used as the upper clamp; 100 is
									// the lower clamp because ratios are in hundredths, so 100 is
									// 1x.
									final int max_zoom = zoom_ratios.get(zoom_ratios.size() - 1);
									double prev_dist = 0;
									boolean zooming = false;

									public boolean handleZoom(MotionEvent event) {
										boolean handled;
										if (event.getPointerCount() >= 2 && camera_handle != null) {
											Camera.Parameters params = camera_handle.getParameters();
											if (params == null)
												handled = false;
											else {
												// Reads the zoom from the camera when a pinch
												// starts, so the pinch scales from the zoom actually
												// applied; zoom_ratios is indexed by zoom step,
												// where 100 means 1x.
												float xdist = Math.abs(event.getX(0) - event.getX(1));
												float ydist = Math.abs(event.getY(0) - event.getY(1));
												double dist = Math.sqrt(xdist * xdist + ydist * ydist);
												if (prev_dist == 0) {
													current_zoom = zoom_ratios.get(params.getZoom());
													prev_dist = dist;
												}

												// The zoom scales with the change in finger
												// distance: going from 200 px to 300 px gives factor
												// 1.5, so a zoom of 100 becomes 150 before clamping.
												double factor = dist / prev_dist;
												prev_dist = dist;

												current_zoom *= factor;
												// Keeps the target zoom between 1x and the camera's
												// maximum ratio.
												current_zoom = Math.max(100, Math.min(current_zoom, (float)max_zoom));

												// Converts the target ratio into a zoom step index,
												// which is what setZoom expects.
												int zoom = findClosest(0, zoom_ratios.size() - 1, current_zoom);

												params.setZoom(zoom);
												camera_handle.setParameters(params);
												handled = true;
											}
										} else
											handled = false;
										return handled;
									}

									// Binary search over the ascending zoom_ratios for the index
									// whose ratio is nearest to current_zoom. With ratios 100,
									// 150, 200, 250 and target 180, the range narrows from 0..3 to
									// 1..3 to 1..2, then 180 is 20 from 200 and 30 from 150, so it
									// returns 2; an exact tie returns the lower index.
									public int findClosest(int start, int end, double current_zoom) {
										if (end - start == 0)
											return start;
										else if (end - start == 1) {
											// find closest
											return (current_zoom - zoom_ratios.get(start)) > (zoom_ratios.get(end) - current_zoom) ? end : start;
										} else {
											// mid stays inside the range and both halves include
											// it, so the range shrinks until only one or two
											// indexes are left.
											int mid = (end - start) / 2 + start;

											if (current_zoom >= zoom_ratios.get(mid))
												return findClosest(mid, end, current_zoom);
											else
												return findClosest(start, mid, current_zoom);
										}
									}

									// A first finger down always starts a focus and consumes the
									// touch; pinch events count only when the camera supports
									// zoom.
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										final boolean handled;
										// Masking strips the pointer index bits, so
										// ACTION_POINTER_DOWN and ACTION_POINTER_UP match for any
										// finger.
										final int action = event.getAction() & MotionEvent.ACTION_MASK;

										if (action == MotionEvent.ACTION_DOWN) {
											if (camera_handle != null)
												camera_handle.focus();
											handled = true;
										} else if (zoomEnabled) {
											if (action == MotionEvent.ACTION_POINTER_DOWN) {
												// Clearing prev_dist makes the next move re-read the
												// camera's zoom and use a factor of 1, so a new
												// pinch never jumps.
												prev_dist = 0;
												zooming = true;
												handled = true;
											} else if (action == MotionEvent.ACTION_POINTER_UP) {
												zooming = false;
												handled = true;
											} else if (zooming && action == MotionEvent.ACTION_MOVE) {
												handled = handleZoom(event);
											} else
												handled = false;
										} else {
											handled = false;
										}

										return handled;
									}
								});
							}
						}
					}
				}
			};

		/**
		 * Keeps the JPEG orientation of the camera and the rotation of the overlay buttons in step
		 * with the device orientation.
		 */
		OrientationManager.OrientationChangeListener orientationChangeListener =
			new OrientationManager.OrientationChangeListener() {
				@Override
				public void onOrientationChanged(int orientation, int previousOrientation) {
					if (camera_handle != null)
						camera_handle.updateCameraOrientation(orientation);
					if (ui_orientation != null)
						ui_orientation.setOrientation(previousOrientation, orientation);
				}
			};

		UiOrientation ui_orientation = null;
		OrientationPreference orientation_preference = null;
		OrientationManager orientationManager = null;

		/**
		 * Flash and flip start INVISIBLE and are shown only once a camera is open and its flash
		 * mode or facing is known.
		 */
		final ViewHolder<EnImageButton> flash = new ViewHolder<>(View.INVISIBLE);
		final ViewHolder<EnImageButton> flip = new ViewHolder<>(View.INVISIBLE);
		final HandleHolder<Pair<View, SeekBar>> exposure = new HandleHolder<>();
		final ViewHolder<EnTextView> message = new ViewHolder<>();
		final ViewHolder<EnTextView> title = new ViewHolder<>();
		final ViewHolder<EnButton> back = new ViewHolder<>();
		final ViewHolder<EnButton> button = new ViewHolder<>();
		final ViewHolder<EnButton> gallery_button = new ViewHolder<>();

		/**
		 * An empty click listener makes a view consume taps, so they do not reach the preview
		 * below and start a focus.
		 */
		View.OnClickListener squelch = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// squelch!
			}
		};

		/**
		 * Builds the layout, wires each control to its holder and prepares three layout sets
		 * (left, bottom, right) that UiOrientation switches between as the device turns.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Created per view, so onDestroyView can drop it and onResume/onPause only act when a
			// view exists.
			orientationManager = new OrientationManager(inflater.getContext(), orientationChangeListener);
			final View root = inflater.inflate(R.layout.page_camera, container, false);
			surface.setHandle((EnSurfaceView)root.findViewById(R.id.page_camera_preview));
			// The preview starts GONE and is shown 400 ms later through the surface holder.
			surface.getHandle().setVisibility(View.GONE);
			surface.getHandle().postDelayed(new Runnable() {
				@Override
				public void run() {
					surface.withHandle(new HandleHolder.OnHandleSet<EnSurfaceView>() {
						@Override
						public void onHandleSet(EnSurfaceView handle) {
							handle.setVisibility(View.VISIBLE);
						}
					});
				}
			}, 400);

			root.findViewById(R.id.page_camera_button_background).setOnClickListener(squelch);

			back.setView((EnButton)root.findViewById(R.id.page_camera_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});

			flash.setView((EnImageButton)root.findViewById(R.id.page_camera_flash))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFlash();
					}
				});

			flip.setView((EnImageButton)root.findViewById(R.id.page_camera_flip))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFlip();
					}
				});

			// Does nothing while no camera is held; the JPEG arrives in picture_callback.
			final EnImageButton snap = (EnImageButton)root.findViewById(R.id.page_camera_snap);
			snap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (camera_handle != null) {
						benchmark = Calendar.getInstance().getTimeInMillis();
						Log.i(TAG, "start taking picture!");
						camera_handle.takePicture(picture_callback);
					}
				}
			});

			final View exposureRoot = root.findViewById(R.id.page_camera_exposure);
			exposureRoot.setOnClickListener(squelch);
			exposureSeek = (SeekBar)exposureRoot.findViewById(R.id.page_camera_exposure_seek);
			exposureSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (camera_handle != null && fromUser) {
						Camera.Parameters params = camera_handle.getParameters();
						if (params != null) {
							// Maps the seek position back to an exposure step: with min -2 and max
							// 2 the bar runs 0..4, so progress 3 gives -2 + 3 = 1, clamped to [-2,
							// 2].
							int exposure = Math.max(params.getMinExposureCompensation(), Math.min(params.getMinExposureCompensation() + progress, params.getMaxExposureCompensation()));
							params.setExposureCompensation(exposure);
							camera_handle.setParameters(params);
						}
					}
				}
			});
			exposure.setHandle(new Pair<View, SeekBar>(exposureRoot, exposureSeek));

			// Sets up the exposure bar from the camera, but only when one is already held;
			// otherwise onCameraOpened does it later.
			updateZoom();

			message.setView((EnTextView)root.findViewById(R.id.page_camera_message))
				.setOnClickListener(squelch);

			title.setView((EnTextView)root.findViewById(R.id.page_camera_title))
			    .setOnClickListener(squelch);

			button.setView((EnButton)root.findViewById(R.id.page_camera_button))
			    .setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					    // Raises "button" when no camera is held or none is mid-capture, so a tap
					    // during a capture is dropped.
					    if (camera_handle == null || camera_handle.getState() != CameraHandle.CameraState.TAKING_PICTURE)
					        page.trigger("button");
				    }
			    });

			gallery_button.setView((EnButton)root.findViewById(R.id.page_camera_gallery_button))
			    .setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					    // Unlike the main button, "gallery" is raised only while a camera is held
					    // and not capturing.
					    if (camera_handle != null && camera_handle.getState() != CameraHandle.CameraState.TAKING_PICTURE)
					        page.trigger("gallery");
				    }
			    });

			Resources res = root.getResources();
			int small_button_size = res.getDimensionPixelSize(R.dimen.cameraSmallButtonSize);
			int small_button_margin = res.getDimensionPixelSize(R.dimen.cameraSmallButtonMargin);

			int large_button_size = res.getDimensionPixelSize(R.dimen.cameraLargeButtonSize);
			int large_button_margin = res.getDimensionPixelSize(R.dimen.cameraLargeButtonMargin);

			int large_skip = res.getDimensionPixelSize(R.dimen.skipLarge);

			// Right-edge set: snap centred vertically on the right, flash above it and flip below
			// it, title along the bottom.
			RelativeLayout.LayoutParams snap_right_lp =
				new RelativeLayout.LayoutParams(large_button_size, large_button_size);
			snap_right_lp.setMargins(0, 0, large_button_margin, 0);
			snap_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			snap_right_lp.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams flash_right_lp =
				new RelativeLayout.LayoutParams(small_button_size, small_button_size);
			flash_right_lp.setMargins(0, large_skip, small_button_margin, large_skip);
			flash_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			flash_right_lp.addRule(RelativeLayout.ABOVE, snap.getId());

			RelativeLayout.LayoutParams flip_right_lp =
				new RelativeLayout.LayoutParams(small_button_size, small_button_size);
			flip_right_lp.setMargins(0, large_skip, small_button_margin, large_skip);
			flip_right_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			flip_right_lp.addRule(RelativeLayout.BELOW, snap.getId());

			RelativeLayout.LayoutParams title_right_lp =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			title_right_lp.setMargins(large_skip, 0, large_skip, large_skip);
			title_right_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			RelativeLayout.LayoutParams snap_bottom_lp =
				new RelativeLayout.LayoutParams(large_button_size, large_button_size);
			snap_bottom_lp.setMargins(0, 0, 0, large_button_margin);
			snap_bottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			snap_bottom_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			RelativeLayout.LayoutParams flash_bottom_lp =
				new RelativeLayout.LayoutParams(small_button_size, small_button_size);
			flash_bottom_lp.setMargins(large_skip, 0, large_skip, small_button_margin);
			flash_bottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			flash_bottom_lp.addRule(RelativeLayout.RIGHT_OF, snap.getId());

			RelativeLayout.LayoutParams flip_bottom_lp =
				new RelativeLayout.LayoutParams(small_button_size, small_button_size);
			flip_bottom_lp.setMargins(large_skip, 0, large_skip, small_button_margin);
			flip_bottom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			flip_bottom_lp.addRule(RelativeLayout.LEFT_OF, snap.getId());

			RelativeLayout.LayoutParams title_bottom_lp =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			title_bottom_lp.setMargins(large_skip, 0, large_skip, large_skip);
			title_bottom_lp.addRule(RelativeLayout.ABOVE, snap.getId());

			RelativeLayout.LayoutParams snap_left_lp =
				new RelativeLayout.LayoutParams(large_button_size, large_button_size);
			snap_left_lp.setMargins(large_button_margin, 0, 0, 0);
			snap_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			snap_left_lp.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams flash_left_lp =
				new RelativeLayout.LayoutParams(small_button_size, small_button_size);
			flash_left_lp.setMargins(small_button_margin, large_skip, 0, large_skip);
			flash_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			flash_left_lp.addRule(RelativeLayout.ABOVE, snap.getId());

			RelativeLayout.LayoutParams flip_left_lp =
				new RelativeLayout.LayoutParams(small_button_size, small_button_size);
			flip_left_lp.setMargins(small_button_margin, large_skip, 0, large_skip);
			flip_left_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			flip_left_lp.addRule(RelativeLayout.BELOW, snap.getId());

			RelativeLayout.LayoutParams title_left_lp =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			title_left_lp.setMargins(large_skip, 0, large_skip, large_skip);
			title_left_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Buttons rotate with the device, while the title only moves between positions and
			// never rotates.
			ui_orientation = new UiOrientation(
				getActivity(),
				orientation_preference,
				new OrientableView(flip.getView(), flip_left_lp, flip_bottom_lp, flip_right_lp, OrientableViewRotation.MATCH_ORIENTATION),
				new OrientableView(flash.getView(), flash_left_lp, flash_bottom_lp, flash_right_lp, OrientableViewRotation.MATCH_ORIENTATION),
				new OrientableView(snap, snap_left_lp, snap_bottom_lp, snap_right_lp, OrientableViewRotation.MATCH_ORIENTATION),
				new OrientableView(title.getView(), title_left_lp, title_bottom_lp, title_right_lp, OrientableViewRotation.NO_ROTATE));

			// Applies the current orientation at once, passing it as both previous and current
			// since no earlier state exists.
			if (orientationManager != null) {
				int orientation = orientationManager.getOrientation();
				ui_orientation.setOrientation(orientation, orientation);
			}
			return root;
		}

		/**
		 * Drops the orientation helpers and clears the view holders so nothing refers to the
		 * destroyed views.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			orientationManager = null;
			ui_orientation = null;

			surface.destroy();
			back.destroy();
			flash.destroy();
			button.destroy();
			exposure.destroy();
			message.destroy();
			title.destroy();
		}

		/**
		 * The camera must be released on pause so other apps can use it; a pending open is
		 * cancelled as well.
		 */
		@Override
		public void onPause() {
			super.onPause();
			if (orientationManager != null)
				orientationManager.disable();
			releaseCamera();
			if (camera_open_task != null) {
				camera_open_task.cancel(true);
				camera_open_task = null;
			}
		}

		/**
		 * Opens the default camera (null preference) unless one is still held from before.
		 */
		@Override
		public void onResume() {
			super.onResume();
			if (orientationManager != null)
				orientationManager.enable();
			if (camera_handle == null)
				openCamera(null);
		}

		/**
		 * Fixes the activity in portrait while the page shows; device turns are handled by
		 * rotating the overlay instead.
		 */
		@Override
		public void onAppear(Jalriro activity) {
			super.onAppear(activity);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		/**
		 * Restores free rotation and hides the preview when the page goes away.
		 */
		@Override
		public void onDisappear(Jalriro activity, FragmentTransaction txn) {
			super.onDisappear(activity, txn);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			if (surface.getHandle() != null)
				surface.getHandle().setVisibility(View.GONE);
		}

		/**
		 * Always reports the back press as handled, but raises "back" only when no capture is in
		 * progress.
		 */
		@Override
		public boolean onBack() {
			if (camera_handle == null || camera_handle.getState() != CameraHandle.CameraState.TAKING_PICTURE)
				page.trigger("back");
			return true;
		}

		/**
		 * Despite the name it configures the exposure bar: hidden when min and max compensation
		 * are both 0, otherwise sized to max - min with progress set to current - min, for example
		 * range -2..2 with current 0 gives max 4 and progress 2.
		 */
		private void updateZoom() {
			if (camera_handle != null) {
				final Camera.Parameters params = camera_handle.getParameters();
				if (params != null) {
					exposure.withHandle(new HandleHolder.OnHandleSet<Pair<View, SeekBar>>() {
						@Override
						public void onHandleSet(Pair<View, SeekBar> handle) {
							if (params.getMaxExposureCompensation() == 0 &&
								params.getMinExposureCompensation() == 0) {
								handle.second.setVisibility(View.GONE);
							} else {
								handle.second.setMax(
									params.getMaxExposureCompensation() - params.getMinExposureCompensation());
								handle.second.setProgress(
									params.getExposureCompensation() - params.getMinExposureCompensation());
							}
						}
					});
				}
			}
		}

		/**
		 * Lists the camera's supported flash modes as FlashMode values and shows a FlashDialog for
		 * them; nothing happens while capturing or when the camera lists no modes.
		 */
		public void onFlash() {
			if (camera_handle != null && camera_handle.getState() != CameraHandle.CameraState.TAKING_PICTURE) {
				Camera.Parameters params = camera_handle.getParameters();
				if (params != null) {
					List<String> str_modes = params.getSupportedFlashModes();
					if (str_modes != null) {
						FlashMode[] modes = new FlashMode[str_modes.size()];
						{
							int index = 0;
							for (String mode : str_modes)
								modes[index++] = FlashMode.from(mode);
						}
						FlashDialog dialog = new FlashDialog();
						dialog.setOptions(this, modes);
						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.add(dialog, null);
						// Allowing state loss lets the dialog be added even after the activity has
						// saved its state.
						ft.commitAllowingStateLoss();
					}
				}
			}
		}

		/**
		 * The stored mode and the icon always change; the camera itself is updated only when held
		 * and not capturing.
		 */
		public void changeFlash(FlashMode mode) {
			updateFlashMode(mode);
			if (camera_handle != null && camera_handle.getState() != CameraHandle.CameraState.TAKING_PICTURE) {
				Camera.Parameters params = camera_handle.getParameters();
				if (params != null) {
					params.setFlashMode(mode.getMode());
					camera_handle.setParameters(params);
				}
			}
		}

		/**
		 * Stores the mode in the shared static field and shows its icon; a null mode hides the
		 * flash button.
		 */
		private void updateFlashMode(final FlashMode mode) {
			this.current_flash = mode;
			flash.withView(new OnViewSet<EnImageButton>() {
				@Override
				public void onViewSet(EnImageButton view) {
					if (mode != null) {
						view.setVisibility(EnImageButton.VISIBLE);
						view.setImageResource(mode.getDrawableID());
					} else
						view.setVisibility(EnImageButton.INVISIBLE);
				}
			});
		}

		/**
		 * Clears the flash mode so the other camera picks its own default, then opens the camera
		 * facing the other way.
		 */
		public void onFlip() {
			if (camera_handle != null && camera_handle.getState() != CameraHandle.CameraState.TAKING_PICTURE) {
				this.current_flash = null;
				openCamera(camera_handle.info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
					? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK);
			}
		}

		/**
		 * Shows the icon for the current camera's facing, or hides the button while no camera is
		 * held.
		 */
		private void updateFlip() {
			flip.withView(new OnViewSet<EnImageButton>() {
				@Override
				public void onViewSet(EnImageButton view) {
					if (camera_handle != null) {
						view.setVisibility(EnImageButton.VISIBLE);
						view.setImageResource(
								camera_handle.info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
								? R.drawable.camera_flip_front
								: R.drawable.camera_flip_back);
					} else
						view.setVisibility(EnImageButton.INVISIBLE);
				}
			});
		}

		/**
		 * Any successful result with data is passed to CameraExternalImageTask, and its files come
		 * back through picture_saved_callback like a taken photo.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			if (resultCode == Activity.RESULT_OK && intent != null)
				new CameraExternalImageTask(getActivity(), resultCode, intent, picture_saved_callback)
					.execute();
		}

		/**
		 * preference is a CameraInfo facing constant, or null to let CameraOpenTask choose; the
		 * result arrives in camera_opened.
		 */
		private void openCamera(Integer preference) {
			releaseCamera();
			this.camera_open_task = new CameraOpenTask(preference, camera_opened);
			this.camera_open_task.execute();
		}

		/**
		 * Detaches the handle from the surface before releasing it, and cancels any open still in
		 * progress.
		 */
		private void releaseCamera() {
			if (surface.getHandle() != null)
				surface.getHandle().setCameraHandle(null);
			if (camera_handle != null) {
				camera_handle.release();
				camera_handle = null;
			}
			if (camera_open_task != null) {
				camera_open_task.cancel(true);
				camera_open_task = null;
			}
		}

		/**
		 * Logs the time since the snap press and hands the JPEG bytes to CameraPictureTask,
		 * passing whether photos are kept.
		 */
		Camera.PictureCallback picture_callback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Log.d(TAG, "takePicture " + (Calendar.getInstance().getTimeInMillis() - benchmark) + "ms");
				CameraPictureTask task = new CameraPictureTask(picture_saved_callback, getActivity(), save_photos);
				task.execute(data);
			}
		};

		/**
		 * Turns saved files into file URIs and raises them as page events; a null file counts as a
		 * failure.
		 */
		CameraPictureTask.PictureSavedCallback picture_saved_callback = new CameraPictureTask.PictureSavedCallback() {
			@Override
			public void onPictureSaved(File picturefile) {
				Log.d(TAG, "pictureSave " + (Calendar.getInstance().getTimeInMillis() - benchmark) + "ms");

				if (picturefile != null) {
					String uri = Uri.fromFile(picturefile).toString();
					page.trigger("picture-taken", uri);
				} else {
					onError();
				}
			}

			@Override
			public void onMultiplePicturesSaved(ArrayList<File> picturefiles) {
				Log.d(TAG, "pictureSave " + (Calendar.getInstance().getTimeInMillis() - benchmark) + "ms");
				JSONArray uris = new JSONArray();
				for (File f : picturefiles)
					uris.put(Uri.fromFile(f).toString());
				// Every file URI goes into one JSON array, sent as a single event.
				page.trigger("multiple-pictures-taken", uris);
			}

			// Shows a dismiss-only error dialog and restarts the preview so the user can shoot
			// again.
			@Override
			public void onError() {
				new AlertDialog.Builder(getActivity())
					.setTitle(R.string.error_picture_save_title)
					.setMessage(R.string.error_picture_save_message)
					.setNeutralButton(R.string.dismiss, null)
					.show();
				
				if (camera_handle != null)
					camera_handle.startPreview();
			}
		};

		/**
		 * Assigned in onCreateView; the exposure holder keeps it together with its container.
		 */
		SeekBar exposureSeek;
	}
}
